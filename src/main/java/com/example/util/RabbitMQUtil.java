package com.example.util;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

public class RabbitMQUtil {
	
	public static final String RESPONS_MESSAGE_MAP_TYPE = "MAP";
	
	public static final String RESPONS_MESSAGE_JSON_TYPE = "JSON";
	
	/**
	  * <p> 메소드 설명 : rabbit 연결 설정 </p>
	  *
	  * @param connectionInfo - rabbitmq 설정 정보를 포함하는 map
	  * @return Connection 객체 리턴 (실패 시 null)
	  */
	public static Connection getConnection(Map<String, Object> connectionInfo) {
		Connection connection = null;
		
		try {
			ConnectionFactory factory = new ConnectionFactory();
			factory.setHost((String)connectionInfo.get("host"));
			factory.setPort(Integer.parseInt(connectionInfo.get("port").toString()));
			factory.setUsername((String)connectionInfo.get("username"));
			factory.setPassword((String)connectionInfo.get("password"));
			factory.setVirtualHost((String)connectionInfo.get("virtualHost"));
			
			// rabbit mq 접속
			connection = factory.newConnection();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		
		return connection;
	}
	
	/**
	  * <p> 메소드 설명 : Connection 객체 연결 닫기 </p>
	  *
	  * @param connection - 연결이 닫기를 원하는 대상 객체
	  */
	public static void closeConnection(Connection connection) {
		try {
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	  * <p> 메소드 설명 : Message Setting	</p>
	  *
	  * @param req - Request Parameter 전달
	  * @return Map에 setting된 Message를 return
	  */
	public static Map<String,Object> setMessage(HttpServletRequest req){
		Map<String,Object> returnMap = null;
		
		try {
			returnMap = new HashMap<>();
			
			//rabbitmq 접속 정보 (config 파일 및 요청 파라미터)
	        returnMap.put("host", RabbitMQPropertiesUtil.getValues("host")); // RabbitMQ HOST
	        returnMap.put("port", Integer.parseInt(RabbitMQPropertiesUtil.getValues("port").toString())); // RabbitMQ PORT
	        returnMap.put("qname", req.getParameter("qname")); // rabbit 큐
	        returnMap.put("username", RabbitMQPropertiesUtil.getValues("username")); // RabbitMQ site id
	        returnMap.put("password", RabbitMQPropertiesUtil.getValues("password")); // RabbitMQ site 비밀번호
	        returnMap.put("virtualHost", RabbitMQPropertiesUtil.getValues("virtualHost")); // RabbitMQ virtual host
	        
	        //메시지 전문에 들어가는 항목
	        returnMap.put("orgCd", RabbitMQPropertiesUtil.getValues("orgCd")); // 기관코드
	        returnMap.put("occrDiv", req.getParameter("occrDiv")); // 구분코드
	        returnMap.put("busiDiv", req.getParameter("busiDiv")); // 업무구분코드
			returnMap.put("msgType", req.getParameter("msgType")); // 요청응답구분코드
			returnMap.put("seqNo", lPad(req.getParameter("seqNo"), Integer.parseInt(RabbitMQPropertiesUtil.getValues("seqNoLength").toString()), '0')); // 일련번호
			returnMap.put("resCd", req.getParameter("resCd")); // 응답코드
			returnMap.put("records", req.getParameter("records")); // 메시지 본문
			
			//MESSAGE
			returnMap.put("msg", combineMessage(returnMap)); // 메시지 전문
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return returnMap;
	}
	
	/**
	  * <p> 메소드 설명 : 큐 메시지 보내기 </p>
	  *
	  * @param msgInfoMap - rabbitmq 메시지 정보를 포함하는 map
	  * @param returnType - message 응답 타입
	  * @return Object - 응답 메시지 (실패 시 null)
	  */
	public static Object sendMessage(Map<String, Object> msgInfoMap, String returnType) {
		Connection connection = null;
		Channel channel = null;
		
		Object returnObj = null;
		
		try {
			connection = RabbitMQUtil.getConnection(msgInfoMap);
			channel = connection.createChannel();
			
			//고유한번호 하나 만들고
			final String corrId = UUID.randomUUID().toString();
			
			//리턴 큐 생성
			String replyQueueName = channel.queueDeclare().getQueue();
			
			//응답을 받기 위한 correlationId / replyTo 설정
			AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
			  .correlationId(corrId)
			  .replyTo(replyQueueName)
			  .build();
			
			//송신
			channel.basicPublish("", (String)msgInfoMap.get("qname"), props, msgInfoMap.get("msg").toString().getBytes("UTF-8"));
			
			//수신
			final BlockingQueue<String> response = new ArrayBlockingQueue<String>(1);
			String replyConsumerTag = channel.basicConsume(replyQueueName, true, new DefaultConsumer(channel) {
			  @Override
			  public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
			    if (corrId.equals(properties.getCorrelationId())) {
			    	response.offer(new String(body, "UTF-8"));
			    }
			  }
			});
			
			String responseMsg = response.poll(Long.parseLong(RabbitMQPropertiesUtil.getValues("replyTimeout")), TimeUnit.SECONDS); // 응답 대기 (replyTimeout 초)
			if (responseMsg == null) {
				throw new TimeoutException("no reply for " + corrId);
			}
			
			System.out.println("respMsg : " + responseMsg);
			
			channel.basicCancel(replyConsumerTag);
			
			// 반환값 set하기
			returnObj = getResponseMsg(responseMsg, returnType);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			//cleanup
			try {
				try {
					if (channel != null) {
						channel.close();
					}
				} finally {
					if (connection != null) {
						connection.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		
		return returnObj;
	}
	
	
	/**
	  * <p> 메소드 설명 : 메시지 전문 구성 </p>
	  *
	  * @param msgInfoMap - rabbitmq 메시지 정보를 포함하는 map
	  * @return String 구성된 메시지 전문
	  */
	public static String combineMessage(Map<String,Object> msgInfoMap) {
		String returnMsg = "";
		
		try {
			String orgCd = (String) msgInfoMap.get("orgCd"); // 기관코드
			String occrDiv = (String) msgInfoMap.get("occrDiv"); // 구분코드
			String busiDiv = (String) msgInfoMap.get("busiDiv"); // 업무구분코드
			String msgType = (String) msgInfoMap.get("msgType"); // 요청응답구분코드
			String seqNo = (String) msgInfoMap.get("seqNo"); // 일련번호
			// 전송일시
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String currentDt = dayTime.format(new Date());
			
			String resCd = (String) msgInfoMap.get("resCd"); // 응답코드
			String records = (String) msgInfoMap.get("records"); // 메시지 본문 (전문 끝에 그대로 붙임)
			
			//메시지 전문 생성
			String msgHeader = orgCd + occrDiv + busiDiv + msgType + seqNo + currentDt + resCd + records;
			
			// 메시지 전문 섹션 길이 set
			int msgLengthFormat = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgLength").toString());
			
			String msgLength = String.format("%0"+msgLengthFormat+"X", msgHeader.length()); // 메시지 전문 길이 사이즈 구해서 hex 로 넣음			
			
			returnMsg = msgLength + msgHeader;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return returnMsg;
	}
	
	/**
	 * <p> Function : 문자열 왼쪽을 지정 문자로 채워 len 길이로 맞춤 </p>
	 * 
	 * @param str
	 * @param len
	 * @param car
	 * @return
	 *
	 */
	public static String lPad(String str, Integer len, char car) {
		if (str == null) {
			return null;
		}
		return (String.format("%" + len + "s","").replace(" ", String.valueOf(car)) + str)
				.substring(str.length(),len+str.length());
	}
	
	/**
	 * <p> Function : 문자열 오른쪽을 지정 문자로 채워 len 길이로 맞춤 </p>
	 * 
	 * @param str
	 * @param len
	 * @param car
	 * @return
	 *
	 */
	public static String rPad(String str, Integer len, char car) {
	    return (str + String.format("%" + len + "s","").replace(" ", String.valueOf(car)))
	    		.substring(0,len);
	}
	
	
	/**
	  * <p> 메소드 설명 : 메시지 전문 유효성 체크 </p>
	  *
	  * @param msgInfoMap - rabbitmq 메시지 정보를 포함하는 map
	  * @return String - message 유효성체크 결과값
	  */
	public static String isAvailable(Map<String,Object> msgInfoMap) {
		
		if(msgInfoMap.isEmpty()) {
			return "message header is empty";
		}
		
		try {
			int orgCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("orgCdLength").toString()); // 기관코드 자리
			int occrDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("occrDivLength").toString()); // 구분코드 자리
			int busiDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("busiDivLength").toString()); // 업무구분코드 자리
			int msgTypeLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgTypeLength").toString()); // 요청응답구분코드 자리
			int seqNoLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("seqNoLength").toString()); // 일련번호 자리
			int resCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("resCdLength").toString()); // 응답코드 자리
			
			if(msgInfoMap.get("orgCd") == null || "".equals(msgInfoMap.get("orgCd").toString())) {
				return "Organ code entry is null";
			}else {
				if( msgInfoMap.get("orgCd").toString().length()  != orgCdLength ) {
					return "The length of the Organ code entry is not valid";
				}
			}
			if(msgInfoMap.get("busiDiv") == null || "".equals(msgInfoMap.get("busiDiv").toString())) {
				return "Business division entry entry is null";
			}else {
				if( msgInfoMap.get("busiDiv").toString().length() != busiDivLength ) {
					return "The length of the business division entry is not valid";
				}
			}
			if(msgInfoMap.get("msgType") == null || "".equals(msgInfoMap.get("msgType").toString())) {
				return "Message type entry is null";
			}else {
				if( msgInfoMap.get("msgType").toString().length() != msgTypeLength ) {
					return "The length of the Message type entry is not valid";
				}
			}
			if(msgInfoMap.get("occrDiv") == null || "".equals(msgInfoMap.get("occrDiv").toString())) {
				return "Occur division entry is null";
			}else {
				if( msgInfoMap.get("occrDiv").toString().length() != occrDivLength ) {
					return "The length of the Occur division entry is not valid";
				}
			}
			if(msgInfoMap.get("seqNo") == null || "".equals(msgInfoMap.get("seqNo").toString())) {
				return "Sequence number entry is null";
			}else {
				if( msgInfoMap.get("seqNo").toString().length() != seqNoLength ) {
					return "The length of the sequence number entry is not valid";
				}
			}
			if(msgInfoMap.get("resCd") == null || "".equals(msgInfoMap.get("resCd").toString())) {
				return "response code entry is null";
			}else {
				if( msgInfoMap.get("resCd").toString().length() != resCdLength ) {
					return "The length of the response code entry is not valid";
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return "OK";
		}
		
		return "OK";
	}
	
	
	/**
	  * <p> 메소드 설명 : 큐 응답 메시지를 응답 타입에 맞게 변환 </p>
	  *
	  * @param responseMsg - rabbitmq 수신 메시지
	  * @param returnType - message 응답 타입
	  * @return Object - 변환된 응답 메시지
	  */
	public static Object getResponseMsg(String responseMsg, String returnType) {
		Object returnObj = new Object();
		
		switch (returnType) {
			case RabbitMQUtil.RESPONS_MESSAGE_MAP_TYPE :
				returnObj = getResponseMsgToMap(responseMsg);
				break;
						
			case RabbitMQUtil.RESPONS_MESSAGE_JSON_TYPE :
				returnObj = getResponseMsgToJson(responseMsg);
				break;
		}
		
		return returnObj;
	}
	
	/**
	  * <p> 메소드 설명 : QUEUE 데이터 응답값을 MAP 형태로 바꿈 </p>
	  *
	  * @param respMsg - rabbitmq 수신 메시지
	  * @return Map 구성된 메시지 전문
	  */
	public static Map<String,Object> getResponseMsgToMap(String respMsg) {
		Map<String,Object> returnMap = new HashMap<>();
		
		try {
			int msgLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgLength").toString()); // msgLength 자리
			int orgCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("orgCdLength").toString()); // 기관코드 자리
			int occrDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("occrDivLength").toString()); // 구분코드 자리
			int busiDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("busiDivLength").toString()); // 업무구분코드 자리
			int msgTypeLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgTypeLength").toString()); // 요청응답구분코드 자리
			int seqNoLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("seqNoLength").toString()); // 일련번호 자리
			int sendDateLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("sendDateLength").toString()); // 전송일자 자리
			int resCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("resCdLength").toString()); // 응답코드 자리
			
			int subStrNumber = 0; // 문자열 substring 번호
			
			// 기관코드 set
			returnMap.put("orgCd", respMsg.substring(msgLength, msgLength + orgCdLength));
			// 구분코드 set
			subStrNumber = msgLength + orgCdLength;
			returnMap.put("occrDiv", respMsg.substring(subStrNumber, subStrNumber + occrDivLength));
			// 업무구분코드 set
			subStrNumber = subStrNumber + occrDivLength;
			returnMap.put("busiDiv", respMsg.substring(subStrNumber, subStrNumber + busiDivLength));
			// 요청응답구분코드 set
			subStrNumber = subStrNumber + busiDivLength;
			returnMap.put("msgType", respMsg.substring(subStrNumber, subStrNumber + msgTypeLength));
			// 일련번호 set
			subStrNumber = subStrNumber + msgTypeLength;
			returnMap.put("seqNo", respMsg.substring(subStrNumber, subStrNumber + seqNoLength));
			// 전송일시 set
			subStrNumber = subStrNumber + seqNoLength;
			returnMap.put("resDate", respMsg.substring(subStrNumber, subStrNumber + sendDateLength));
			// 응답코드 set
			subStrNumber = subStrNumber + sendDateLength;
			returnMap.put("resCd", respMsg.substring(subStrNumber, subStrNumber + resCdLength));
			// 응답메시지 set
			subStrNumber = subStrNumber + resCdLength;
			returnMap.put("resMsg", respMsg.substring(subStrNumber));
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return returnMap;
	}
	
	/**
	  * <p> 메소드 설명 : QUEUE 데이터 응답값을 JSONObject 형태로 바꿈 </p>
	  *
	  * @param respMsg - rabbitmq 수신 메시지
	  * @return JSONObject 구성된 메시지 전문
	  */
	public static JSONObject getResponseMsgToJson(String respMsg) {
		JSONObject jsonObject = null;
		
		try {
			int msgLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgLength").toString()); // msgLength 자리
			int orgCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("orgCdLength").toString()); // 기관코드 자리
			int occrDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("occrDivLength").toString()); // 구분코드 자리
			int busiDivLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("busiDivLength").toString()); // 업무구분코드 자리
			int msgTypeLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("msgTypeLength").toString()); // 요청응답구분코드 자리
			int seqNoLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("seqNoLength").toString()); // 일련번호 자리
			int sendDateLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("sendDateLength").toString()); // 전송일자 자리
			int resCdLength = Integer.parseInt(RabbitMQPropertiesUtil.getValues("resCdLength").toString()); // 응답코드 자리
			
			
			int subStrNumber = 0; // 문자열 substring 번호
			
			jsonObject = new JSONObject();
			
			// 기관코드 set
			jsonObject.put("orgCd", respMsg.substring(msgLength, msgLength + orgCdLength));
			// 구분코드 set
			subStrNumber = msgLength + orgCdLength;
			jsonObject.put("occrDiv", respMsg.substring(subStrNumber, subStrNumber + occrDivLength));
			// 업무구분코드 set
			subStrNumber = subStrNumber + occrDivLength;
			jsonObject.put("busiDiv", respMsg.substring(subStrNumber, subStrNumber + busiDivLength));
			// 요청응답구분코드 set
			subStrNumber = subStrNumber + busiDivLength;
			jsonObject.put("msgType", respMsg.substring(subStrNumber, subStrNumber + msgTypeLength));
			// 일련번호 set
			subStrNumber = subStrNumber + msgTypeLength;
			jsonObject.put("seqNo", respMsg.substring(subStrNumber, subStrNumber + seqNoLength));
			// 전송일시 set
			subStrNumber = subStrNumber + seqNoLength;
			jsonObject.put("resDate", respMsg.substring(subStrNumber, subStrNumber + sendDateLength));
			// 응답코드 set
			subStrNumber = subStrNumber + sendDateLength;
			jsonObject.put("resCd", respMsg.substring(subStrNumber, subStrNumber + resCdLength));
			// 응답메시지 set
			subStrNumber = subStrNumber + resCdLength;
			jsonObject.put("resMsg", respMsg.substring(subStrNumber));
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	
}
