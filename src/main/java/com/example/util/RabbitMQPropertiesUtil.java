package com.example.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RabbitMQPropertiesUtil {
	
	public static final String PROPERTIES_FILE_NAME = "rabbitmq.properties";
	
	private static Properties properties = null;
	
	/**
	  * <p> 메소드 설명 : 설정 파일(rabbitmq.properties)에서 key 에 해당하는 값 조회 </p>
	  *
	  * @param key - 설정 항목 이름
	  * @return String 설정 값 (없으면 null)
	  * @throws IOException 설정 파일을 읽지 못한 경우
	  */
	public static synchronized String getValues(String key) throws IOException {
		if (properties == null) {
			InputStream in = RabbitMQPropertiesUtil.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);
			if (in == null) {
				throw new IOException(PROPERTIES_FILE_NAME + " not found in classpath");
			}
			
			Properties loaded = new Properties();
			try (in) {
				loaded.load(in);
			}
			properties = loaded;
		}
		
		return properties.getProperty(key);
	}
	
}
