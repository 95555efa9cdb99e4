/*
 * Entity for the news index that adds only a document id to BaseBean's objectId and type, so a
 * news document holds no searchable text of its own.
 */
package com.garralin.es.entity;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * 新闻
 */
@Document(indexName = "news")
@Setting(settingPath = "settings.json")
public class NewsBean extends BaseBean {

    @Id
    private String id;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
