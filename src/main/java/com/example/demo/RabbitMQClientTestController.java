package com.example.demo;

import com.example.util.RabbitMQUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class RabbitMQClientTestController {

	@RequestMapping("/")
	public ModelAndView main(HttpServletRequest req) {
		ModelAndView mav = new ModelAndView();
		
		mav.setViewName("index");
		return mav;
	}
	
	
	@RequestMapping("/send1")
	public ModelAndView sendTest1(HttpServletRequest req) {
		ModelAndView mav = new ModelAndView();
		Map<String, Object> responseMsg = new HashMap<String, Object>();
		
		// 메시지 정보 셋팅
		Map<String, Object> msgInfoMap = RabbitMQUtil.setMessage(req);
		String isAvailable = RabbitMQUtil.isAvailable(msgInfoMap);
		
		if("OK".equals(isAvailable) ) { // 정상이면
			// 큐 메시지 전송
			responseMsg = (Map<String, Object>) RabbitMQUtil.sendMessage(msgInfoMap, RabbitMQUtil.RESPONS_MESSAGE_MAP_TYPE);
		}else {
			// 비정상 응답
			responseMsg.put("isAvailable", isAvailable);
		}
		
		
		mav.setViewName("result");
		mav.addObject("responseMsg", responseMsg);
		return mav;
	}
	
	
	@ResponseBody
	@RequestMapping("/send2")
	public String sendTest2(HttpServletRequest req) {
		JSONObject responseMsg = new JSONObject();
		
		// 메시지 정보 셋팅
		// HttpServletRequest 를 전달하여 메시지 전문을 구성한다.
		Map<String, Object> msgInfoMap = RabbitMQUtil.setMessage(req);
		
		// msgInfo 에 코드 내용 등이 포함되어 있기 때문에 해당 정보를 기반으로 전송 전 데이터 유효성을 검증한다.
		String isAvailable = RabbitMQUtil.isAvailable(msgInfoMap);
		if("OK".equals(isAvailable) ) { // 정상이면
			// 큐 메시지 전송
			responseMsg = (JSONObject) RabbitMQUtil.sendMessage(msgInfoMap, RabbitMQUtil.RESPONS_MESSAGE_JSON_TYPE);
		}else {
			// 비정상 응답
			responseMsg.put("isAvailable", isAvailable);
		}
		
		return responseMsg.toString();
	}
	
}
