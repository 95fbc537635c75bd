/*
 * Runs the consumer on a daemon thread and keeps producing to a fresh topic until a metric record
 * appears in System.out, which is captured to watch for it.
 */
package com.pelrovo.kafka.consumer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.pelrovo.kafka.producer.NewProducer;

/**
 * Runs against the broker of stubs/kafka.sh.
 */
public class NewConsumerTest {

    @Test(timeout = 120000)
    public void printsTheRecordsOfItsTopic() throws Exception {
        // The topic doubles as the group id and is new each run, so no earlier records or
        // committed offsets interfere.
        final String topic = "cum_" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Thread consumer = new Thread(new Runnable() {
                public void run() {
                    try {
                        new NewConsumer(topic, topic).consumeKafka();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A daemon thread lets the JVM exit while the consumer is still running.
            consumer.setDaemon(true);
            consumer.start();
            // It starts at the latest offset: sends until it has joined and shows a record.
            while (!out.toString().contains("{\"metricId\":\"metricId_")) {
                new NewProducer(topic, "1d", 1, 1L, 5L, "ubuntu:9092").generateMetricData();
                Thread.sleep(2000);
            }
        } finally {
            // Restores the real stdout even when the test fails or times out.
            System.setOut(stdout);
        }
    }
}
