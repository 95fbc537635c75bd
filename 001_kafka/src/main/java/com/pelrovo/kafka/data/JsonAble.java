/*
 * Declares toJSON and gives every implementer one shared static Gson instance.
 */
package com.pelrovo.kafka.data;

import com.google.gson.Gson;

public interface JsonAble {
	public static final Gson gson = new Gson();
	String toJSON();
}
