package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 案例公文搜索配置类
 *
 */
@Configuration
@ConfigurationProperties(prefix = "official-doc")
public class OfficialDocConfig extends EsEntityConfig {

}
