/*
 * Runs a command-line consumer that reads one topic as a given group, prints each record's bytes
 * as a string, and reports progress. consumeKafka builds client properties from the fields and
 * passes them with the topic to KafkaEightFirehoseFactory. A reader thread drains the stream,
 * commits, and adds each round's count to a shared LongAdder. A monitor thread reads that counter
 * every three seconds while the reader is alive. The calling thread joins both threads before
 * printing a final line.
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
    /**
     * Used as bootstrap.servers; only the six-argument constructor or setBrokerList replaces this
     * default.
     */
    private String brokerList = "ubuntu:9092";
    private String groupId;
    public void consumeKafka() throws UnknownHostException {
        // Taken before the reader thread connects, so elapsed time and average speed include
        // connection setup.
        final long start = System.currentTimeMillis();
        // Written only by the reader and read by the monitor, once per round, so the monitor sees
        // totals grow in whole-round steps.
        final LongAdder la = new LongAdder();
        Properties props = new Properties();
        props.put("zookeeper.connect", "127.0.0.1:2181/kafka/cluster_4");
        props.put("zookeeper.connection.timeout.ms", "15000");
        props.put("zookeeper.session.timeout.ms", "15000");
        props.put("zookeeper.sync.time.ms", "5000");
        // Properties rejects null values, so groupId must be set first or this put throws
        // NullPointerException.
        props.put("group.id", groupId);
        props.put("fetch.message.max.bytes", "1048586"); // 每次拉去1M的数据
        props.put("auto.offset.reset", "latest"); // [ latest, earliest ]
        props.put("enable.auto.commit", "false"); // 设置不自动提交

        props.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
        props.put("bootstrap.servers", brokerList);
        props.put("security.protocol", "SASL_PLAINTEXT");
        props.put("sasl.kerberos.service.name", "kfks");
        final KafkaEightFirehoseFactory eight = new KafkaEightFirehoseFactory(props, topicName);
        // Reads all available records, commits, then waits a second before the next round
        final Thread read = new Thread(new Runnable() {
            private KafkaEightFirehoseFactory.KafkaRecordStream stream;
            public void run() {
                try {
                    // On failure the reader returns, the monitor ends at its next isAlive check,
                    // and both joins complete.
                    stream = eight.connect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
                while (true) {
                    long count = 0;
                    while (stream.hasNext()) {
                        System.out.println(new String(stream.next()));
                        ++count;
                    }
                    // Runs once per round, after hasNext turns false, so all records printed in
                    // that round are committed together.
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

        // Prints progress and average throughput every three seconds while the reader runs
        final Thread monitor = new Thread(new Runnable() {
            public void run() {
                while (read.isAlive()) {
                    long current = la.longValue();
                    System.out
                            .println(new StringBuilder("[")
                            .append(current)
                            .append("]条消息已经被消费，当前已经耗时[")
                            .append(TimeUtil.humanTime(System.currentTimeMillis()
                                    - start))
                            .append("]，平均速度[")
                            .append(current / (double) (System.currentTimeMillis() - start)
                                    * 1000).append("条/秒].").toString());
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
            // The reader is joined first; the monitor may run up to three more seconds before it
            // sees that the reader has stopped.
            read.join();
            monitor.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("over...");
    }
    public static void main(String[] args) {
        // Exactly two arguments, topic then group, are accepted; any other count prints usage and
        // exits with -1.
        if(args.length != 2){
            System.out.println("使用方法：\n\tjava -jar kfk_cum.jar topicName groupId");
            System.out.println("举例：\n\tjava -jar kfk_cum.jar topic_5 group_5");
            System.exit(-1);
        }
        try {
            // This constructor leaves brokerList at its default.
            new NewConsumer(args[0],args[1]).consumeKafka();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves topicName and groupId null, so both setters must be called before consumeKafka.
     */
    public NewConsumer(){}
    public NewConsumer(String topicName,String groupId){
        this.topicName = topicName;
        this.groupId = groupId;
    }
    /**
     * groupId is not set here, so setGroupId is still needed before consumeKafka.
     */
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

    public String getGroupId() {
        return groupId;
    }

    /**
     * Setters take effect on the next consumeKafka call, since the properties are built inside
     * that method.
     */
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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
