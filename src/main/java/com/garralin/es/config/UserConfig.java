/*
 * Spring bean that binds properties prefixed user onto the inherited EsEntityConfig settings.
 */
package com.garralin.es.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "user")
public class UserConfig extends EsEntityConfig {

}
