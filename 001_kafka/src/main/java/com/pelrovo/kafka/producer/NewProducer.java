/*
 * Command-line load generator on the KafkaProducer client API, talking to brokers over SASL.
 * generateMetricData submits taskCount tasks to a fixed pool of poolSize threads. Each task owns a
 * KafkaProducer and sends bulkSize random metrics, serialized by Gson and keyed by num1. A shared
 * LongAdder collects the send counts, and a monitor thread prints the total and rate every 3
 * seconds until the pool terminates. A final line then sets taskCount times bulkSize beside the
 * counted total and the elapsed time.
 */
package com.pelrovo.kafka.producer;

import com.google.gson.Gson;
import com.pelrovo.kafka.data.BaseDataGenerator;
import com.pelrovo.kafka.util.TimeUtil;

import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import org.apache.commons.lang3.RandomUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

public class NewProducer {
	private String topicName;
	private String duration;
	private Integer poolSize;
	private Long taskCount;
	private Long bulkSize;
	private String brokerList;

	private class DruidMetric {

		public String metricId;
		public String uuid;
		public Long num1;
		public Long timestamp;

		public String getMetricId() {
			return metricId;
		}

		public String getUuid() {
			return uuid;
		}

		public Long getNum1() {
			return num1;
		}

		public Long getTimestamp() {
			return timestamp;
		}

		public void setMetricId(String metricId) {
			this.metricId = metricId;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setNum1(Long num1) {
			this.num1 = num1;
		}

		public void setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
		}
	}

	public static void main(String[] args) {

		// Six positional arguments are required: topic, duration string, pool size, task count,
		// records per task, broker list. Bad numbers make valueOf throw NumberFormatException,
		// which is not caught.
		if (args.length != 6) {
			System.out.println("使用方法：\n\tjava -jar kfk_pro.jar topicName duration poolSize taskCount bulkSize brokerList");
			System.out.println("示例：\n\tjava -jar kfk_pro.jar topic_1 3d 100 200 500 ubuntu:9092");
			System.exit(-1);
		}
		try {
			new NewProducer(args[0], args[1], Integer.valueOf(args[2]), Long.valueOf(args[3]), Long.valueOf(args[4]), args[5]).generateMetricData();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public void generateMetricData() throws UnknownHostException {

		final long start = System.currentTimeMillis();
		final Gson gson = new Gson();
		final MetricDataGenerator edg = new MetricDataGenerator();
		final LongAdder la = new LongAdder();

		Properties props = new Properties();
		props.put("bootstrap.servers", brokerList);
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		// SimplePartitioner chooses the partition from each key, which is always
		// String.valueOf(num1).
		props.put("partitioner.class", "com.pelrovo.kafka.producer.SimplePartitioner");
		// A write is confirmed only once every in-sync replica has it.
		props.put("acks", "all");

		props.put("security.protocol", "SASL_PLAINTEXT");
		// The service name must match the service part of the brokers' Kerberos principal.
		props.put("sasl.kerberos.service.name", "kfks");

		final ExecutorService pool = Executors.newFixedThreadPool(poolSize);
		long m = taskCount;
		final long n = bulkSize;

		// Every Runnable's initializer runs here on the submitting thread, so taskCount producers
		// exist before the monitor starts. All tasks share props, edg, gson and la.
		for (int i = 0; i < m; i++)
			pool.execute(new Runnable() {

				private KafkaProducer<String, String> producer;

				{
					// Each task builds its own KafkaProducer when submitted and closes it when done,
					// which sends the records still buffered.
					this.producer = new KafkaProducer<String, String>(props);
				}

				@Override
				public void run() {
					long count = 0;
					for (long j = 0; j < n; j++) {
						// calcDuration is evaluated for each record and sets the upper bound of
						// the timestamp range.
						DruidMetric m = edg.generate(TimeUtil.calcDuration(duration));
						ProducerRecord<String, String> data = new ProducerRecord<String, String>(topicName, String.valueOf(m.num1), gson.toJson(m, DruidMetric.class));
						try {
							// send is asynchronous and returns once the record is buffered. So
							// count tracks records handed to the producer, not ones the broker
							// confirmed. Failures reported later through the returned Future never
							// reach this catch.
							this.producer.send(data);
							// The adder grows in steps of 50. For example, 120 accepted records
							// add 50 at the 50th and 100th sends.
							if (++count % 50 == 0) {
								la.add(50);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Adds whatever is left below 50, such as 20 when 120 records were accepted.
					la.add(count % 50);
					this.producer.close();
				}
			});
		final Thread monitor = new Thread(new Runnable() {
			@Override
			public void run() {
				// Keeps reporting until shutdown has been called and every task has closed its
				// producer.
				while (!pool.isTerminated()) {
					long current = la.longValue();
					System.out.println(new StringBuilder("[").append(current).append(
							"]条消息已经被发送，当前已经耗时[").append(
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
		// shutdown lets the queued tasks finish, and Long.MAX_VALUE days makes the wait in effect
		// unbounded.
		pool.shutdown();
		try {
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// end is read before joining the monitor, so the monitor's last sleep of up to 3 seconds
		// is not counted.
		long end = System.currentTimeMillis();
		try {
			monitor.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println(
				new StringBuilder("预计产生[").append(m * n).append(
						"]条消息，实际产生[").append(la.longValue()).append(
						"]条消息，耗时[").append(
						TimeUtil.humanTime(end - start)).append(
						"]，平均速度[").append(
						((double) la.longValue() / (end - start)) * 1000).append(
						"条/秒].").toString());
	}

	public NewProducer(String topicName, String duration, Integer poolSize, Long taskCount, Long bulkSize, String brokerList) {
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

	/**
	 * Turns a source value of type S into a generated value of type T.
	 */
	public interface Generator<T, S> {
		public T generate(S source);
	}

	private class MetricDataGenerator extends BaseDataGenerator implements Generator<DruidMetric, Long> {

		/**
		 * Seeded with the current time, so the metricId sequence changes between runs.
		 */
		private Random random = new Random(System.currentTimeMillis());

		@Override
		public DruidMetric generate(Long duration) {
			DruidMetric e = new DruidMetric();
			e.num1 = RandomUtils.nextLong(0, 65536);
			long now = System.currentTimeMillis();
			e.timestamp = RandomUtils.nextLong(now, now + duration);
			e.metricId = "metricId_" + random.nextInt(128);
			e.uuid = guid();
			return e;
		}
	}
}
