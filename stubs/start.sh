#!/usr/bin/env bash
# Starts what the program talks to and that is not part of this project:
# the RabbitMQ broker (Debian's package rabbitmq-server) and stubs/ReplyServer.java,
# a stand-in for the program that answers the requests. Arguments are further queues for the stand-in.
set -e
cd "$(dirname "$0")/.."

port_open() { (exec 3<>/dev/tcp/127.0.0.1/5672) 2>/dev/null; }
answering() { rabbitmqctl list_queues -q name consumers 2>/dev/null | grep -q "^MessageSendQ100001[[:space:]]\+[1-9]"; }

if ! command -v rabbitmq-server >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi

if ! port_open; then
	rabbitmq-server -detached
	for i in $(seq 60); do port_open && break; sleep 1; done
	port_open
fi

if ! answering; then
	mvn -q -B dependency:build-classpath -DincludeArtifactIds=amqp-client,slf4j-api -Dmdep.outputFile=target/stub-classpath.txt
	setsid nohup java -cp "$(cat target/stub-classpath.txt)" stubs/ReplyServer.java "$@" > target/stub.log 2>&1 < /dev/null &
	for i in $(seq 60); do answering && break; sleep 1; done
	answering
fi
