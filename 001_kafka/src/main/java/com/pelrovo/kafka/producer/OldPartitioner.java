/*
 * Chooses the partition as the String key parsed to int modulo the partition count. For example,
 * "65535" with 4 partitions gives 3.
 */
package com.pelrovo.kafka.producer;

import kafka.producer.Partitioner;
import kafka.utils.VerifiableProperties;

public class OldPartitioner implements Partitioner {

	public OldPartitioner(VerifiableProperties props) {

	}
	@Override
	public int partition(Object key, int numPartitions) {
		return Integer.valueOf((String) key)%numPartitions;
	}
}
