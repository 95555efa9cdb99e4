/*
 * Maps logical fields such as id, name and content to source column names and builds a SQL select
 * from them. An instance is usually read from JSON by fromJsonString; sql then calls queryPart,
 * which walks the declared fields by reflection, turns each set column into a quoted column
 * aliased to the field name without its "Field" suffix, and adds the comma-separated dynamic
 * columns. Column names are quoted as SQL identifiers, while aliases and unquoted names must
 * consist of letters, digits and underscores.
 */
package com.garralin.es.dto;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

public class FieldsMapping {
    private String idField;
    private String nameField;
    private String contentField;
    private String urlField;
    private String timeField;
    private String typeField;
    private String appField;
    private String pathField;
    private String dynamicFields;

    public String getDynamicFields() {
        return dynamicFields;
    }

    public void setDynamicFields(String dynamicFields) {
        this.dynamicFields = dynamicFields;
    }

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

    public static FieldsMapping fromJsonString(String mappings) {
        return JSONUtil.toBean(mappings, FieldsMapping.class);
    }

    /**
     * Throws IllegalStateException when no column is set. Example: idField ID, nameField TITLE and
     * table t give select "ID" as id,"TITLE" as name from "t"; the column order follows
     * getDeclaredFields, which the JDK does not guarantee.
     */
    public String sql(String table) {
        String queryPart = queryPart();
        Assert.state(StrUtil.isNotEmpty(queryPart), "未解析到字段信息");
        return "select " + queryPart + " from " + quote(table);
    }

    /**
     * An embedded double quote is doubled, so my"col becomes "my""col".
     */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The name is trimmed, then rejected with IllegalStateException if it is empty or holds
     * anything besides letters, digits or underscores; isLetterOrDigit also accepts non-ASCII
     * letters.
     */
    private static String plainName(String name) {
        String trimmed = name.trim();
        Assert.state(!trimmed.isEmpty()
                && trimmed.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_'), "字段名不合法: " + name);
        return trimmed;
    }

    public String queryPart() {
        return Arrays.stream(FieldsMapping.class.getDeclaredFields())
                .map(f -> {
                    try {
                        String name = f.getName();
                        Object value = f.get(this);
                        // Unset or blank mappings add nothing to the select list.
                        if (value == null || StrUtil.isBlank(value.toString())) {
                            return null;
                        }
                        String fieldsName = value.toString();
                        // dynamicFields holds a comma list of columns rather than one column, so
                        // it skips the single-column path below.
                        final String flag = "dynamicFields";
                        if (flag.equals(name)) {
                            // When the list has no uppercase letters, each name is emitted bare
                            // after the plainName check, so " a ,b" becomes a,b.
                            if (StrUtil.isLowerCase(fieldsName)) {
                                return Arrays.stream(fieldsName.split(","))
                                        .map(FieldsMapping::plainName)
                                        .collect(Collectors.joining(","));
                            }
                            // Otherwise each column is quoted exactly as written and aliased to
                            // its lowercase form, so Col_A,B becomes "Col_A" as col_a,"B" as b.
                            return Arrays.stream(fieldsName.split(","))
                                    .map(fieldName -> quote(fieldName) + " as " + plainName(fieldName.toLowerCase()))
                                    .collect(Collectors.joining(","));
                        }
                        // The alias drops the "Field" text from the Java field name, so urlField
                        // becomes url.
                        return quote(fieldsName) + " as " + name.replace("Field", "");
                    } catch (IllegalAccessException ignored) {
                    }
                    // A field that cannot be read is treated as unset, and the filter below
                    // removes it before joining.
                    return null;
                })
                .filter(CharSequenceUtil::isNotEmpty)
                .collect(Collectors.joining(","));
    }
}
