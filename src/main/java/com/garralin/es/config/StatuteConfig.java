package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 *	@desp 配置法条库 搜索字段
 */
@Configuration
@ConfigurationProperties(prefix = "statute")
public class StatuteConfig extends EsEntityConfig {

}
