/*
 * Holds default document field names injected from properties. Each one defaults to an empty
 * string when its key is absent, so a missing key reads as an empty string and not as null. The
 * fields are public and also have getters and setters, so callers can read or overwrite them
 * either way. Nothing here checks that a name is non-empty or refers to a real field in an index.
 */
package com.garralin.es.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FieldDefaultConfig {

	/**
	 * Same empty-string default applies to every field below.
	 */
	@Value("${idField:}")
	public String idField;

	@Value("${nameField:}")
	public String nameField;

	@Value("${contentField:}")
	public String contentField;

	@Value("${urlField:}")
	public String urlField;

	@Value("${timeField:}")
	public String timeField;

	@Value("${typeField:}")
	public String typeField;

	@Value("${appField:}")
	public String appField;

	@Value("${pathField:}")
	public String pathField;

	/**
	 * Stored as one raw string; this class does no splitting or parsing.
	 */
	@Value("${dynamicFields:}")
	public String dynamicFields;

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getNameField() {
		return nameField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	public String getContentField() {
		return contentField;
	}

	public void setContentField(String contentField) {
		this.contentField = contentField;
	}

	public String getUrlField() {
		return urlField;
	}

	public void setUrlField(String urlField) {
		this.urlField = urlField;
	}

	public String getTimeField() {
		return timeField;
	}

	public void setTimeField(String timeField) {
		this.timeField = timeField;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public String getAppField() {
		return appField;
	}

	public void setAppField(String appField) {
		this.appField = appField;
	}

	public String getPathField() {
		return pathField;
	}

	public void setPathField(String pathField) {
		this.pathField = pathField;
	}

	public String getDynamicFields() {
		return dynamicFields;
	}

	public void setDynamicFields(String dynamicFields) {
		this.dynamicFields = dynamicFields;
	}
}
