package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 *	@desp 配置办件搜索字段
 */
@Configuration
@ConfigurationProperties(prefix = "task")
public class TaskConfig extends EsEntityConfig {

}
