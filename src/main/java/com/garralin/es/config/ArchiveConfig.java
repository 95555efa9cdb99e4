package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 民事卷宗（案件档案）搜索配置类
 *
 */
@Configuration
@ConfigurationProperties(prefix = "archive")
public class ArchiveConfig  extends EsEntityConfig {

}
