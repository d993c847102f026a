/*
 * Unit tests of RabbitMQUtil's fixed-layout frame: combineMessage builds a frame, and
 * getResponseMsgToMap and getResponseMsgToJson must parse it back into the same fields.
 * isAvailable is checked for empty, null and wrongly sized entries, and setMessage for reading
 * request parameters. sampleMessage returns a fresh map on each call, so a test can change entries
 * without affecting the others.
 */
package com.example.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RabbitMQUtilTest {
	
	/**
	  * <p> 메소드 설명 : RabbitMQRestTestController 와 같은 샘플 메시지 항목 </p>
	  */
	private Map<String, Object> sampleMessage() throws Exception {
		Map<String, Object> msgInfoMap = new HashMap<String, Object>();
		msgInfoMap.put("orgCd", RabbitMQPropertiesUtil.getValues("orgCd"));
		msgInfoMap.put("occrDiv", "S");
		msgInfoMap.put("busiDiv", "0001");
		msgInfoMap.put("msgType", "0010");
		msgInfoMap.put("seqNo", "00000001");
		msgInfoMap.put("resCd", "0000");
		msgInfoMap.put("records", "hello records");
		return msgInfoMap;
	}
	
	@Test
	public void combinedMessageParsesBackIntoSameFields() throws Exception {
		Map<String, Object> msgInfoMap = sampleMessage();
		String msg = RabbitMQUtil.combineMessage(msgInfoMap);
		
		// The first four characters hold the length of the rest of the frame in hexadecimal; a
		// rest of 60 characters, for example, gives "003c".
		String rest = msg.substring(4);
		assertEquals(rest.length(), Integer.parseInt(msg.substring(0, 4), 16));
		
		Map<String, Object> map = RabbitMQUtil.getResponseMsgToMap(msg);
		JSONObject json = RabbitMQUtil.getResponseMsgToJson(msg);
		// records is left out because the parsed reply returns the body under resMsg, which is
		// checked separately.
		for (String key : new String[] {"orgCd", "occrDiv", "busiDiv", "msgType", "seqNo", "resCd"}) {
			assertEquals(msgInfoMap.get(key), map.get(key), key);
			assertEquals(msgInfoMap.get(key), json.get(key), key);
		}
		assertEquals("hello records", map.get("resMsg"));
		assertEquals("hello records", json.get("resMsg"));
		// The parsed frame also carries a 14-character resDate that the input map never had.
		assertEquals(14, map.get("resDate").toString().length());
		assertEquals(map.get("resDate"), json.get("resDate"));
	}
	
	@Test
	public void isAvailableChecksEmptyAndWidth() throws Exception {
		Map<String, Object> msgInfoMap = sampleMessage();
		assertEquals("OK", RabbitMQUtil.isAvailable(msgInfoMap));
		
		msgInfoMap.put("busiDiv", "");
		assertEquals("Business division entry entry is null", RabbitMQUtil.isAvailable(msgInfoMap));
		msgInfoMap.put("busiDiv", null);
		// A null busiDiv gives the same message as an empty one.
		assertEquals("Business division entry entry is null", RabbitMQUtil.isAvailable(msgInfoMap));
		
		msgInfoMap = sampleMessage();
		// "10" is two characters where "0010" passes, so only the width check fails.
		msgInfoMap.put("msgType", "10");
		assertEquals("The length of the Message type entry is not valid", RabbitMQUtil.isAvailable(msgInfoMap));
	}
	
	@Test
	public void setMessagePadsSeqNo() throws Exception {
		Map<String, Object> params = sampleMessage();
		params.put("seqNo", "7");
		MockHttpServletRequest req = new MockHttpServletRequest();
		// addParameter takes strings, so each sample value is passed through toString.
		params.forEach((key, value) -> req.addParameter(key, value.toString()));
		
		Map<String, Object> msgInfoMap = RabbitMQUtil.setMessage(req);
		// A seqNo of "7" comes back as "00000007", and the padded map then passes isAvailable.
		assertEquals("00000007", msgInfoMap.get("seqNo"));
		assertEquals("OK", RabbitMQUtil.isAvailable(msgInfoMap));
	}
	
}
