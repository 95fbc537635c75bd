#!/usr/bin/env bash
# The local Kafka that the programs talk to, from the real packages of stubs/pom.xml: a Kerberos KDC
# (MiniKdc), ZooKeeper on localhost:2181 and a Kafka 1.1.1 broker (server.properties). Each logs to
# stubs/run/*.log. Usage: stubs/kafka.sh start|stop
set -eu
cd "$(dirname "$0")/.."
run=stubs/run

stop() {
	for name in kafka zookeeper kdc; do
		[ -f $run/$name.pid ] || continue
		pid=$(cat $run/$name.pid)
		kill $pid 2>/dev/null || true
		for i in $(seq 300); do kill -0 $pid 2>/dev/null || break; sleep 0.2; done
		kill -9 $pid 2>/dev/null || true
		rm -f $run/$name.pid
	done
}

# Waits until the command succeeds, up to 60 s, while the process of the named pid file lives.
await() {
	name=$1; shift
	for i in $(seq 300); do
		if "$@" 2>/dev/null; then return; fi
		kill -0 "$(cat $run/$name.pid)" 2>/dev/null || break
		sleep 0.2
	done
	echo "$name did not start: see $run/$name.log" >&2
	stop
	exit 1
}

start() {
	stop
	rm -rf $run
	mkdir -p $run
	mvn -q -B -Dstyle.color=never -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile=run/cp.txt
	cp=$(cat $run/cp.txt)
	java -cp "$cp" org.apache.hadoop.minikdc.MiniKdc $run stubs/kdc.properties $run/kafka.keytab kfks/ubuntu client >$run/kdc.log 2>&1 &
	echo $! >$run/kdc.pid
	await kdc test -s $run/krb5.conf -a -s $run/kafka.keytab
	java -Dzookeeper.jmx.log4j.disable=true -Dlog4j.configuration=file:stubs/log4j.properties -cp "$cp" \
		org.apache.zookeeper.server.ZooKeeperServerMain 2181 $run/zookeeper >$run/zookeeper.log 2>&1 &
	echo $! >$run/zookeeper.pid
	await zookeeper bash -c 'echo >/dev/tcp/127.0.0.1/2181'
	java -Djdk.net.hosts.file=stubs/hosts -Djava.security.krb5.conf=$run/krb5.conf -Djava.security.auth.login.config=stubs/kafka_server_jaas.conf \
		-Dlog4j.configuration=file:stubs/log4j.properties -cp "$cp" kafka.Kafka stubs/server.properties >$run/kafka.log 2>&1 &
	echo $! >$run/kafka.pid
	await kafka grep -q 'started (kafka.server.KafkaServer)' $run/kafka.log
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
