package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 确权搜索配置类
 *
 */
@Configuration
@ConfigurationProperties(prefix = "certification")
public class CertificationConfig extends EsEntityConfig {
}
