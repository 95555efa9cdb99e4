/*
 * Entity for the third-party index, which holds records that callers post rather than rows synced
 * from a database. Each record has a searchable name and the app it belongs to. ObjectType
 * THIRD_PARTY has no sync config, and the controller tests show that searches are limited to the
 * app given.
 */
package com.garralin.es.entity;

import com.garralin.es.annotation.MatchField;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * 第三方数据, 按应用(app)区分
 */
@Document(indexName = "third-party")
@Setting(settingPath = "settings.json")
public class ThirdPartyBean extends BaseBean {

    @Id
    private String id;

    /**
     * Analysed with hanlp_index so a search for one word finds names containing it; name.keyword
     * keeps the whole value for exact filters.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String name;  //名称

    /**
     * Keyword, so filtering by app is an exact match: two apps whose ids differ only in a random
     * suffix, as in the tests, never see each other's records.
     */
    @Field(type = FieldType.Keyword)
    private String app;   //所属应用

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
