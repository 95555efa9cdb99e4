package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * es搜索用户账号（公民）信息的配置参数表
 *
 */
@Configuration
@ConfigurationProperties(prefix = "account")
public class AccountConfig extends EsEntityConfig {
}
