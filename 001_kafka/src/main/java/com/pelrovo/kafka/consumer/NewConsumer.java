/*
 * Runs a consumer benchmark with hard-coded settings on two threads that share a LongAdder. The
 * reader thread drains topic_4 through KafkaRecordStream, prints each value, commits, and adds the
 * batch size to the adder. The monitor thread prints the running total and rate every 3 seconds
 * for as long as the reader is alive. The main thread joins both, so consumeKafka returns only
 * after the reader thread has ended.
 */
package com.pelrovo.kafka.consumer;

import com.pelrovo.kafka.util.TimeUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.concurrent.atomic.LongAdder;

public class NewConsumer {

	private String topicName;
	private String duration;
	private Integer poolSize;
	private Long taskCount;
	private Long bulkSize;
	private String brokerList;

	public static void main(String[] args) {
		try {
			new NewConsumer().consumeKafka();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public void consumeKafka() throws UnknownHostException {

		final long start = System.currentTimeMillis();
		final LongAdder la = new LongAdder();

		Properties props = new Properties();

		//以下配置为旧版本消费者APi的配置
		props.put("zookeeper.connect", "127.0.0.1:2181/kafka/cluster_4");
		props.put("zookeeper.connection.timeout.ms", "15000");
		props.put("zookeeper.session.timeout.ms", "15000");
		props.put("zookeeper.sync.time.ms", "5000");
		props.put("group.id", "group_4");
		props.put("fetch.message.max.bytes", "1048586");//消费者fetch消息限制大小：默认1M
		//earliest 重置到最小的偏移量
		//latest 重置到最大的偏移量
		//other 其它字符串,标识抛出如下异常：
		//org.apache.kafka.clients.consumer.NoOffsetForPartitionException: Undefined offset with no reset policy for partition: test-0
		props.put("auto.offset.reset", "latest");
		// With auto commit off, offsets move only through stream.commit() in the reader loop.
		// After a restart, the group resumes from the last commit.
		props.put("enable.auto.commit", "false");

		// Both deserializers must produce byte[], because KafkaRecordStream.next casts every value
		// to byte[].
		props.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");

		props.put("bootstrap.servers", "ubuntu:9092");
		// SASL over an unencrypted connection. The service name has to match the service part of
		// the brokers' Kerberos principal.
		props.put("security.protocol", "SASL_PLAINTEXT");
		props.put("sasl.kerberos.service.name", "kfks");

		final KafkaEightFirehoseFactory eight = new KafkaEightFirehoseFactory(props, "topic_4");

		final Thread read = new Thread(new Runnable() {
			private KafkaEightFirehoseFactory.KafkaRecordStream stream;

			@Override
			public void run() {

				try {
					stream = eight.connect();
				} catch (IOException e2) {
					e2.printStackTrace();
					return;
				}

				// Nothing breaks out of this loop, so the reader thread ends only when connect
				// fails or an exception escapes.
				for (; ; ) {
					long count = 0;
					// hasNext polls again each time a batch runs out, so this drains until a
					// single 100 ms poll returns nothing.
					while (stream.hasNext()) {
						byte[] val = stream.next();
						// new String decodes with the platform default charset.
						System.out.println(new String(val));
						count++;
					}
					// commitSync commits the offsets returned by the last poll, and every record
					// from that poll has already been printed by the loop above.
					stream.commit();
					la.add(count);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		read.start();

		Thread monitor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (read.isAlive()) {
					long current = la.longValue();
					// The rate is messages per millisecond times 1000. For example, 6000 messages
					// after 3000 ms prints 2000.0. With zero elapsed milliseconds, the double
					// division gives NaN or Infinity rather than throwing.
					System.out.println(new StringBuilder("[").append(current).append(
							"]条消息已经被消费，当前已经耗时[").append(
							TimeUtil.humanTime(System.currentTimeMillis() - start)).append(
							"]，平均速度[").append(
							((double) current / (System.currentTimeMillis() - start)) * 1000).append(
							"条/秒].").toString());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		monitor.start();
		try {
			read.join();
			monitor.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		System.out.println("over...");
	}

	public NewConsumer() {
	}

	public NewConsumer(String topicName, String duration, Integer poolSize, Long taskCount, Long bulkSize, String brokerList) {
		this.topicName = topicName;
		this.duration = duration;
		this.poolSize = poolSize;
		this.taskCount = taskCount;
		this.bulkSize = bulkSize;
		this.brokerList = brokerList;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getDuration() {
		return duration;
	}

	public Integer getPoolSize() {
		return poolSize;
	}

	public Long getTaskCount() {
		return taskCount;
	}

	public Long getBulkSize() {
		return bulkSize;
	}

	public String getBrokerList() {
		return brokerList;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setPoolSize(Integer poolSize) {
		this.poolSize = poolSize;
	}

	public void setTaskCount(Long taskCount) {
		this.taskCount = taskCount;
	}

	public void setBulkSize(Long bulkSize) {
		this.bulkSize = bulkSize;
	}

	public void setBrokerList(String brokerList) {
		this.brokerList = brokerList;
	}
}
