/*
 * Exposes one Kafka topic as an Iterator of raw record values. connect builds a consumer,
 * subscribes it to the feed and passes it to KafkaRecordStream. hasNext and next poll the broker
 * lazily whenever the current batch runs out, and commit stores the offsets of what was last
 * polled.
 */
package com.pelrovo.kafka.consumer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;

public class KafkaEightFirehoseFactory {
	private final Properties consumerProps;
	private final String feed;

	public static class KafkaRecordStream implements Iterator<byte[]> {

		private static KafkaRecordStream stream = null;
		private long timeout = 100;
		private Consumer consumer = null;
		private Iterator<ConsumerRecord> iter = null;

		private KafkaRecordStream(Consumer consumer, long timeout) {
			this.consumer = consumer;
			this.timeout = timeout;
		}

		public synchronized static KafkaRecordStream build(Consumer consumer, long timeout) {
			if (stream == null) {
				return new KafkaRecordStream(consumer, timeout);
			} else {
				return stream;
			}
		}

		/**
		 * Polls only when no batch is held yet or the held batch is exhausted. A failed poll
		 * clears the batch, so hasNext reports false instead of throwing.
		 */
		private void fetch() {

			if (iter == null && consumer != null ||
					iter != null && !iter.hasNext()) {
				try {
					ConsumerRecords records = consumer.poll(timeout);
					if (records != null) {
						this.iter = records.iterator();
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.iter = null;
				}
			}
		}

		@Override
		public synchronized boolean hasNext() {
			fetch();
			if (iter != null) {
				// Because fetch polls again once a batch is used up, this returns false only after
				// a poll brings back no records within the timeout.
				return iter.hasNext();
			} else {
				return false;
			}
		}

		@Override
		public synchronized byte[] next() {
			fetch();
			if (iter != null) {
				// The cast holds only while the consumer's value.deserializer yields byte[]. Call
				// hasNext first, since an exhausted batch followed by an empty poll makes
				// iter.next() throw NoSuchElementException.
				return (byte[]) iter.next().value();
			} else {
				return null;
			}
		}

		public void commit() {
			consumer.commitSync();
		}
	}

	public KafkaEightFirehoseFactory(Properties consumerProps, String feed) {
		this.consumerProps = consumerProps;
		this.feed = feed;
	}

	public KafkaRecordStream connect() throws IOException {
		// Each call opens a new consumer, and 100 ms becomes the poll timeout.
		Consumer consumer = new KafkaConsumer<byte[], byte[]>(this.consumerProps);
		consumer.subscribe(Arrays.asList(this.feed));
		return KafkaRecordStream.build(consumer, 100L);
	}
}
