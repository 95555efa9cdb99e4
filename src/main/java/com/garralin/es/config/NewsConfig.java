/*
 * Spring bean that binds properties prefixed news onto the inherited EsEntityConfig settings.
 */
package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "news")
public class NewsConfig extends EsEntityConfig {

}
