/*
 * Picks a partition for each record by reading its key as an integer and taking it modulo the
 * topic's partition count; configure and close do nothing.
 */
package com.pelrovo.kafka.producer;

import java.util.Map;

import org.apache.kafka.clients.producer.Partitioner;
import org.apache.kafka.common.Cluster;

public class SimplePartitioner implements Partitioner {

	@Override
	public void configure(Map<String, ?> configs) {

	}

	/**
	 * For example, key "7" on a topic with 3 partitions goes to partition 1.
	 */
	@Override
	public int partition(String topic, Object key, byte[] keyBytes, Object value, byte[] valueBytes, Cluster cluster) {
		// As OldPartitioner: the key must be a decimal integer string.
		return Integer.valueOf((String) key) % cluster.partitionCountForTopic(topic);
	}

	@Override
	public void close() {

	}
}
