/*
 * Checks the record stream built over Kafka's MockConsumer, which is assigned partition 0 of topic
 * "feed". A polled batch is handed out value by value and then committed, and a failed poll only
 * ends the current pass.
 */
package com.pelrovo.kafka.consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.TopicPartition;
import org.junit.Before;
import org.junit.Test;

public class KafkaRecordStreamTest {
	private final TopicPartition partition = new TopicPartition("feed", 0);
	private final MockConsumer<byte[], byte[]> consumer = new MockConsumer<byte[], byte[]>(OffsetResetStrategy.EARLIEST);
	private KafkaEightFirehoseFactory.KafkaRecordStream stream;

	@Before
	public void assign() {
		consumer.assign(Collections.singletonList(partition));
		// MockConsumer needs a beginning offset for the assigned partition, so that under the
		// EARLIEST reset strategy its first poll starts at 0 and returns the added records.
		consumer.updateBeginningOffsets(Collections.singletonMap(partition, 0L));
		stream = KafkaEightFirehoseFactory.KafkaRecordStream.build(consumer, 0);
	}

	private void add(long offset, String value) {
		consumer.addRecord(new ConsumerRecord<byte[], byte[]>("feed", 0, offset, null, value.getBytes()));
	}

	@Test
	public void handsOutAPolledBatchThenCommitsIt() {
		add(0, "a");
		add(1, "b");
		assertTrue(stream.hasNext());
		assertArrayEquals("a".getBytes(), stream.next());
		assertArrayEquals("b".getBytes(), stream.next());
		assertFalse(stream.hasNext());
		stream.commit();
		// The committed offset is the one after the last handed-out record, so records at 0 and 1
		// give 2.
		assertEquals(2L, consumer.committed(partition).offset());
	}

	@Test
	public void aFailedPollEndsThePassUntilTheNextPoll() {
		consumer.setException(new KafkaException("broker gone"));
		// The next poll throws the set exception, and hasNext reports it as having no records
		// rather than passing it on.
		assertFalse(stream.hasNext());
		add(0, "a");
		assertArrayEquals("a".getBytes(), stream.next());
	}
}
