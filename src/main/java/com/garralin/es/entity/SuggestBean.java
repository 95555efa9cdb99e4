/*
 * Maps suggestion entries to the suggest index, where the plain value sits in a keyword field and
 * three completion fields feed Elasticsearch completion suggesters, with settings from
 * settings.json. Each completion field carries its own inputs, and nothing in the class derives
 * one from another.
 */
package com.garralin.es.entity;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.CompletionField;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.Setting;
import org.springframework.data.elasticsearch.core.completion.Completion;

@Document(indexName = "suggest")
@Setting(settingPath = "settings.json")
public class SuggestBean extends BaseBean {
	@Id
	private String id;
	@Field(type = FieldType.Keyword)
	private String value;
	/**
	 * maxInputLength of 100 caps the indexed length of each input at 100; longer inputs are cut,
	 * so only their leading part can be completed.
	 */
	@CompletionField(maxInputLength = 100)
	private Completion text;
	@CompletionField(maxInputLength = 100)
	private Completion pinyin;
	@CompletionField(maxInputLength = 100)
	private Completion pinyinPrefix;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Completion getText() {
		return text;
	}

	public void setText(Completion text) {
		this.text = text;
	}

	public Completion getPinyin() {
		return pinyin;
	}

	public void setPinyin(Completion pinyin) {
		this.pinyin = pinyin;
	}

	public Completion getPinyinPrefix() {
		return pinyinPrefix;
	}

	public void setPinyinPrefix(Completion pinyinPrefix) {
		this.pinyinPrefix = pinyinPrefix;
	}
}
