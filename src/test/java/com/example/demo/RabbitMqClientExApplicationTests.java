/*
 * Integration tests that drive the application's web endpoints through MockMvc inside a full
 * Spring context, so each request runs through the controllers to the broker and back. Every send
 * test builds its request with message(), which fills valid fields and lets a test change only
 * busiDiv and msgType. Expected orgCd values are read from rabbitmq.properties through
 * RabbitMQPropertiesUtil, so the tests follow that file instead of a fixed code. /send2 and /rest
 * are checked as JSON, while /send1 and / are checked through the rendered HTML, view name or
 * model.
 */
package com.example.demo;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.example.util.RabbitMQPropertiesUtil;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
  * <p> 클래스 설명 : 브로커(rabbitmq-server)와 응답 서버 대역(stubs/ReplyServer.java)을 상대로 한 테스트 (stubs/start.sh 먼저 실행) </p>
  */
@SpringBootTest
@AutoConfigureMockMvc
public class RabbitMqClientExApplicationTests {
	
	@Autowired
	private MockMvc mockMvc;
	
	/**
	  * <p> 메소드 설명 : 메시지 요청 구성 (busiDiv, msgType 외 항목은 정상 값) </p>
	  */
	private MockHttpServletRequestBuilder message(String url, String busiDiv, String msgType) {
		// seqNo goes out as "42", but the tests expect "00000042" back, so it is zero-padded to
		// eight digits before the frame is built.
		return get(url)
			.param("qname", "MessageSendQ100001")
			.param("occrDiv", "S")
			.param("busiDiv", busiDiv)
			.param("msgType", msgType)
			.param("seqNo", "42")
			.param("resCd", "0000")
			.param("records", "records sent");
	}
	
	@Test
	public void restAnswersParsedSampleReply() throws Exception {
		mockMvc.perform(get("/rest"))
			.andExpect(jsonPath("$.orgCd").value(RabbitMQPropertiesUtil.getValues("orgCd")))
			.andExpect(jsonPath("$.resMsg").value("Response message in JSONObject format"));
	}
	
	@Test
	public void send2AnswersParsedReply() throws Exception {
		// Each field sent is expected back unchanged in the parsed reply, except that records
		// comes back under resMsg.
		mockMvc.perform(message("/send2", "0001", "0010"))
			.andExpect(jsonPath("$.orgCd").value(RabbitMQPropertiesUtil.getValues("orgCd")))
			.andExpect(jsonPath("$.occrDiv").value("S"))
			.andExpect(jsonPath("$.busiDiv").value("0001"))
			.andExpect(jsonPath("$.msgType").value("0010"))
			.andExpect(jsonPath("$.seqNo").value("00000042"))
			.andExpect(jsonPath("$.resCd").value("0000"))
			.andExpect(jsonPath("$.resMsg").value("records sent"));
	}
	
	@Test
	public void send2AnswersCheckMessageWithoutSending() throws Exception {
		// The strict comparison (true) allows no other key, so an empty busiDiv must yield only
		// the check message and no parsed reply fields.
		mockMvc.perform(message("/send2", "", "0010"))
			.andExpect(content().json("{\"isAvailable\":\"Business division entry entry is null\"}", true));
	}
	
	@Test
	public void indexRendersMessageForm() throws Exception {
		// The form must offer every field that message() sends, with the queue name filled in and
		// a button that submits to /send2.
		mockMvc.perform(get("/"))
			.andExpect(status().isOk())
			.andExpect(content().string(allOf(
				containsString("name=\"qname\" value=\"MessageSendQ100001\""),
				containsString("name=\"occrDiv\""), containsString("name=\"busiDiv\""),
				containsString("name=\"msgType\""), containsString("name=\"seqNo\""),
				containsString("name=\"resCd\""), containsString("name=\"records\""),
				containsString("formaction=\"/send2\""))));
	}
	
	@Test
	public void send1RendersParsedReply() throws Exception {
		mockMvc.perform(message("/send1", "0001", "0010"))
			.andExpect(status().isOk())
			.andExpect(view().name("result"))
			.andExpect(content().string(allOf(
				containsString("<td>00000042</td>"),
				containsString("<td>" + RabbitMQPropertiesUtil.getValues("orgCd") + "</td>"),
				containsString("<td>records sent</td>"))));
	}
	
	@Test
	public void send1GivesUpWhenNoReplyComes() throws Exception {
		// The post-processor runs after the builder's parameters are set, so setParameter replaces
		// qname rather than adding a second value, and the request goes to a queue that nothing
		// answers. assertTimeoutPreemptively fails the test if /send1 blocks for more than 60
		// seconds, and the result view must then hold a null responseMsg.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> mockMvc.perform(message("/send1", "0001", "0010").with(req -> {
				req.setParameter("qname", "NoReplyQ");
				return req;
			}))
			.andExpect(view().name("result"))
			.andExpect(model().attribute("responseMsg", nullValue())));
	}
	
	@Test
	public void send1RendersCheckMessage() throws Exception {
		// An empty msgType fails the check, so its message appears in a table cell instead of
		// reply fields.
		mockMvc.perform(message("/send1", "0001", ""))
			.andExpect(status().isOk())
			.andExpect(content().string(containsString("<td>Message type entry is null</td>")));
	}
	
}
