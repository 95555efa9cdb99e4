/*
 * Checks the SQL that FieldsMapping builds from a JSON mapping: quoting of columns and table, and
 * the errors for bad or missing fields.
 */
package com.garralin.es.dto;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class FieldsMappingTest {

    @Test
    void sqlQuotesColumnsAndRefusesUnsafeAliases() {
        // idField is blank, so it counts as unset and the select gets no "as id" column.
        FieldsMapping mapping = FieldsMapping.fromJsonString("{\"nameField\":\"TITLE\",\"idField\":\" \",\"dynamicFields\":\"a,b_1\"}");
        // The table name is wrapped in double quotes and its embedded quote is doubled, so
        // my"table becomes "my""table".
        assertThat(mapping.sql("my\"table")).startsWith("select ").endsWith(" from \"my\"\"table\"")
                .contains("\"TITLE\" as name", "a,b_1").doesNotContain("as id");

        mapping.setDynamicFields("UserName,Dept");
        // Mixed-case dynamic fields are quoted to keep their case and given lowercase aliases,
        // e.g. "UserName" as username.
        assertThat(mapping.queryPart()).contains("\"UserName\" as username", "\"Dept\" as dept");

        // A space or a semicolon in a dynamic field name makes queryPart throw instead of building
        // SQL.
        mapping.setDynamicFields("a b");
        assertThatThrownBy(mapping::queryPart).hasMessageContaining("字段名不合法");
        mapping.setDynamicFields("X;drop");
        assertThatThrownBy(mapping::queryPart).hasMessageContaining("字段名不合法");
        // A mapping with no fields refuses to build SQL at all.
        assertThatThrownBy(() -> new FieldsMapping().sql("t")).hasMessageContaining("未解析到字段信息");
    }
}
