/*
 * Entity for the custom-dict index, in which each document records a word, its part of speech and
 * its frequency. It does not extend BaseBean, so it cannot be an ObjectType and has no objectId or
 * type field.
 */
package com.garralin.es.entity;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * 自定义词典: 单词 词性 词频
 */
@Document(indexName = "custom-dict")
@Setting(settingPath = "settings.json")
public class CustomDictBean {

    @Id
    private String id;

    /**
     * word and type are Keyword fields, stored unanalysed, so a query matches them only on the
     * exact whole value.
     */
    @Field(type = FieldType.Keyword)
    private String word;        //单词

    @Field(type = FieldType.Keyword)
    private String type;        //词性

    /**
     * An Integer rather than an int, so a document without a frequency reads back as null rather
     * than 0.
     */
    @Field(type = FieldType.Integer)
    private Integer frequency;  //词频

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }
}
