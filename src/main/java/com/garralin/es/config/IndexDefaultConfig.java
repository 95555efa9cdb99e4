/*
 * Builds default index settings and mappings from the shard and replica counts. All four public
 * fields stay null until init is called.
 */
package com.garralin.es.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.core.document.Document;
import org.springframework.data.elasticsearch.core.index.Settings;

@Configuration
public class IndexDefaultConfig {

    @Value("${number_of_shards:5}")
    private int shards;
    @Value("${number_of_replicas:1}")
    private int replicas;

    public String settingString = null;
    public String mappingString = null;

    public Settings settings = null;
    public Document mappings = null;

    public void init() {
        // With the defaults this gives 5 shards and 1 replica.
        settingString = String.format("{\"number_of_shards\" :   %d, \"number_of_replicas\" : %d }", shards, replicas);
        // Maps only create_time, as a stored date.
        mappingString = "{\"properties\": {\"create_time\": { \"type\": \"date\",\"store\": true}}}";

        // The JSON strings are parsed into Spring Data Elasticsearch objects, and both forms stay
        // available.
        settings = Settings.parse(settingString);
        mappings = Document.parse(mappingString);
    }
}
