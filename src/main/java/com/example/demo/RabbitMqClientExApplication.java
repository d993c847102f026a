/*
 * Starts the Spring Boot application, which picks up the controllers in this package.
 */
package com.example.demo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RabbitMqClientExApplication {

	public static void main(String[] args) {
		SpringApplication.run(RabbitMqClientExApplication.class, args);
	}

}
