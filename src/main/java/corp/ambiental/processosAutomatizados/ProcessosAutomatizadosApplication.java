/*
 * Starts the Spring Boot application, which creates the beans and runs the daily scheduled
 * monitor.
 */
package corp.ambiental.processosAutomatizados;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ProcessosAutomatizadosApplication {

	public static void main(String[] args) {
		SpringApplication.run(ProcessosAutomatizadosApplication.class, args);
	}
}
