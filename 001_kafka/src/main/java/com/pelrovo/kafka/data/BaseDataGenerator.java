package com.pelrovo.kafka.data;

import java.util.UUID;

/**
 * Base of the data generators: gives each generated record a unique id.
 */
public class BaseDataGenerator {
	/**
	 * A fresh random UUID on every call; ProducersTest fails if two records share one.
	 */
	protected String guid() {
		return UUID.randomUUID().toString();
	}
}
