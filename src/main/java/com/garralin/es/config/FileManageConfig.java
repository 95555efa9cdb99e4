package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 文件管理搜索用配置参数
 *
 */
@Configuration
@ConfigurationProperties(prefix = "file-manage")
public class FileManageConfig extends EsEntityConfig {

}
