/*
 * Declares toCVS, which returns the implementer's text form as a String.
 */
package com.pelrovo.kafka.data;

public interface CvsAble {
	String toCVS();
}
