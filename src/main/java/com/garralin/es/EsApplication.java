package com.garralin.es;

import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.config.IndexDefaultConfig;
import com.garralin.es.helper.EsEntityHelper;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Scans com.garralin, so that the beans of the base and OCR libraries are found too.
 */
@SpringBootApplication(scanBasePackages = "com.garralin")
@EnableScheduling
public class EsApplication {

    public static void main(String[] args) {
        SpringApplication.run(EsApplication.class, args);
    }

    /**
     * Index defaults and data sources first, then the types whose config sets update-on-start.
     */
    @Bean
    public ApplicationRunner init(IndexDefaultConfig indexDefaultConfig, DatasourceConfig datasourceConfig, EsEntityHelper esEntityHelper) {
        return args -> {
            indexDefaultConfig.init();
            datasourceConfig.init();
            esEntityHelper.init();
        };
    }
}
