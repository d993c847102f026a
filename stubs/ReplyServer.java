/*
 * Stand-in for the server program on the other side of the queue, which is not part of this project.
 * It consumes each request on its queues and answers it, on the request's replyTo queue and with its correlationId,
 * with the request's own frame (hex length, orgCd, occrDiv, busiDiv, msgType, seqNo, date stamp, resCd, body),
 * the layout that RabbitMQUtil.getResponseMsgToMap parses.
 *
 * Run: java -cp <amqp-client and slf4j-api jars> stubs/ReplyServer.java [further queue names]
 */
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReplyServer {
	
	public static void main(String[] args) throws Exception {
		ConnectionFactory factory = new ConnectionFactory(); // localhost:5672, guest/guest
		Channel channel = factory.newConnection().createChannel();
		
		List<String> queues = new ArrayList<>(Arrays.asList(args));
		queues.add(0, "MessageSendQ100001");
		
		for (String queue : queues) {
			channel.queueDeclare(queue, false, false, false, null);
			channel.basicConsume(queue, true, new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
					AMQP.BasicProperties replyProps = new AMQP.BasicProperties.Builder()
						.correlationId(properties.getCorrelationId())
						.build();
					channel.basicPublish("", properties.getReplyTo(), replyProps, body);
					System.out.println(queue + " : " + new String(body, "UTF-8"));
				}
			});
		}
		System.out.println("answering on " + queues);
	}
	
}
