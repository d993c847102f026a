/*
 * Serves one endpoint that sends a fixed test message to queue MessageSendQ100001 and returns the
 * reply as JSON text. Connection settings and orgCd come from RabbitMQPropertiesUtil and the other
 * header fields are constants. The map is framed, validated, then sent through RabbitMQUtil, and a
 * failed check returns only its reason under isAvailable.
 */
package com.example.demo;

import com.example.util.RabbitMQPropertiesUtil;
import com.example.util.RabbitMQUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RabbitMQRestTestController {
	
	@RequestMapping("/rest")
	public String restTest() {
		Map<String, Object> msgInfoMap = new HashMap<String, Object>();
		JSONObject responseMsg = new JSONObject();
		try {
			msgInfoMap.put("host", RabbitMQPropertiesUtil.getValues("host"));
			msgInfoMap.put("port", Integer.parseInt(RabbitMQPropertiesUtil.getValues("port").toString()));
			msgInfoMap.put("qname", "MessageSendQ100001");
			msgInfoMap.put("username", RabbitMQPropertiesUtil.getValues("username"));
			msgInfoMap.put("password", RabbitMQPropertiesUtil.getValues("password"));
			msgInfoMap.put("virtualHost", RabbitMQPropertiesUtil.getValues("virtualHost"));
			
			msgInfoMap.put("orgCd", RabbitMQPropertiesUtil.getValues("orgCd"));
			msgInfoMap.put("occrDiv", "S");
			msgInfoMap.put("busiDiv", "0001");
			msgInfoMap.put("msgType", "0010");
			msgInfoMap.put("seqNo", "00000001");
			msgInfoMap.put("resCd", "0000");
			msgInfoMap.put("records", "Response message in JSONObject format");
			
			// Must run after every field is put, since combineMessage reads them all and stamps
			// the current time.
			msgInfoMap.put("msg", RabbitMQUtil.combineMessage(msgInfoMap)); // 메시지 전문
			
			// Checks each header field against its configured length, so seqNo "00000001" passes
			// only if seqNoLength is 8.
			String isAvailable = RabbitMQUtil.isAvailable(msgInfoMap);
			if( "OK".equals(isAvailable) ) { // 정상이면
				responseMsg = (JSONObject)RabbitMQUtil.sendMessage(msgInfoMap, RabbitMQUtil.RESPONS_MESSAGE_JSON_TYPE);
			} else {
				// 비정상 응답
				responseMsg.put("isAvailable", isAvailable);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown unchecked because the handler declares no checked exceptions.
			throw new UncheckedIOException(e);
		}
		
		return responseMsg.toString();
	}
	
}
