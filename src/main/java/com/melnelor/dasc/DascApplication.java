/*
 * Spring Boot configuration root that the example and the tests start with SpringApplication.run.
 */
package com.melnelor.dasc;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DascApplication {
}
