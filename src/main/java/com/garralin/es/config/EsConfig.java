/*
 * Holds search tuning values injected from properties, each with a default: highlight tags,
 * minimum-should-match and a refresh wait.
 */
package com.garralin.es.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EsConfig {
    @Value("${pre-tags:<em>}")
    public String preTags;
    @Value("${post-tags:</em>}")
    public String postTags;

    /**
     * Kept as a string so that a percentage such as the default 75% fits.
     */
    @Value("${minimum-should-match:75%}")
    private String msm;

    @Value("${refresh-wait:15}")
    public int refreshWait;

    public String getMsm() {
        return msm;
    }

    public void setMsm(String msm) {
        this.msm = msm;
    }
}
