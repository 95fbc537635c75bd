/*
 * Integration checks for both producers against a live broker. Each test writes to a topic named
 * after the current time. It checks that the producer leaves the process's TCP connection count
 * unchanged, then reads the topic back to verify the record count, keys, partitions and field
 * ranges.
 */
package com.pelrovo.kafka.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs against the broker of stubs/kafka.sh.
 */
public class ProducersTest {
	/**
	 * One day in milliseconds: record timestamps may lie up to this far in the future.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void newProducerSendsEveryRecordOverSasl() throws Exception {
		String topic = "new_" + System.currentTimeMillis();
		long start = System.currentTimeMillis();
		// Sockets are counted before the producer runs, so an equal count afterwards shows it
		// closed what it opened.
		int connections = openConnections();
		new NewProducer(topic, "1d", 2, 3L, 10L, "ubuntu:9092").generateMetricData();
		assertEquals(connections, openConnections());
		assertSent(topic, 30, start);
	}

	@Test
	public void oldProducerSendsEveryRecord() throws Exception {
		String topic = "old_" + System.currentTimeMillis();
		long start = System.currentTimeMillis();
		int connections = openConnections();
		new DruidMetricProducer(topic, "1d", 2, 3L, 10L, "localhost:9093").generateMetricData();
		assertEquals(connections, openConnections());
		assertSent(topic, 30, start);
	}

	/** TCP connections this JVM holds open: each producer's, until it is closed. */
	private static int openConnections() throws IOException {
		Set<String> tcp = new HashSet<String>();
		for (String table : new String[] { "/proc/self/net/tcp", "/proc/self/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				// Token 9 of each row is the socket inode, rewritten as the link target a socket
				// descriptor shows, such as socket:[12345]. The header row's entry matches no
				// descriptor.
				tcp.add("socket:[" + line.trim().split("\\s+")[9] + "]");
			}
		}
		int open = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// A descriptor counts only when its link target is one of those socket inodes.
					open += tcp.contains(Files.readSymbolicLink(fd).toString()) ? 1 : 0;
				} catch (IOException e) {
					// the stream's own descriptor is gone once read
				}
			}
		}
		return open;
	}

	private static void assertSent(String topic, int count, long start) {
		Properties props = new Properties();
		props.put("bootstrap.servers", "localhost:9093");
		// A group id equal to the fresh topic name has no committed offsets, so earliest reset
		// reads from the first record.
		props.put("group.id", topic);
		props.put("auto.offset.reset", "earliest");
		props.put("key.deserializer", StringDeserializer.class.getName());
		props.put("value.deserializer", StringDeserializer.class.getName());
		List<ConsumerRecord<String, String>> records = new ArrayList<ConsumerRecord<String, String>>();
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			consumer.subscribe(Collections.singletonList(topic));
			// Polls in 500 ms steps until count records arrive or 60 seconds pass, so a short
			// result fails the next assertion instead of hanging.
			for (long end = System.currentTimeMillis() + 60000; records.size() < count && System.currentTimeMillis() < end; ) {
				for (ConsumerRecord<String, String> record : consumer.poll(500)) {
					records.add(record);
				}
			}
			assertEquals(count, records.size());
			int partitions = consumer.partitionsFor(topic).size();
			assertTrue(partitions > 1);
			Set<String> uuids = new HashSet<String>();
			for (ConsumerRecord<String, String> record : records) {
				JsonObject json = new JsonParser().parse(record.value()).getAsJsonObject();
				long num1 = json.get("num1").getAsLong();
				assertTrue(num1 >= 0 && num1 < 65536);
				assertEquals(String.valueOf(num1), record.key());
				// For example, num1 7 on 3 partitions must land in partition 1.
				assertEquals(num1 % partitions, record.partition());
				int metric = Integer.parseInt(json.get("metricId").getAsString().substring("metricId_".length()));
				assertTrue(metric >= 0 && metric < 128);
				long timestamp = json.get("timestamp").getAsLong();
				assertTrue(timestamp >= start && timestamp <= System.currentTimeMillis() + DAY);
				uuids.add(json.get("uuid").getAsString());
			}
			// As many distinct uuids as records means no id repeats.
			assertEquals(count, uuids.size());
		}
	}
}
