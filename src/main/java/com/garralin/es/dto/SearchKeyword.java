/*
 * Keyword input for a search, bound from request parameters. The two keyword strings are
 * documented as accepting the advanced token syntax that ComplexKeyword parses, and fields may
 * restrict the search to a comma-separated set of field names; the class only holds the values.
 */
package com.garralin.es.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class SearchKeyword {
    @ApiModelProperty(name = "keyword", value = "关键字, 支持高级搜索, 示例 aa \"bb\" +cc -dd ee:ff")
    private String keyword;
    @ApiModelProperty(name = "keyword2", value = "关键字2, 支持高级搜索")
    private String keyword2;
    @ApiModelProperty(name = "fields", value = "关键字字段, 默认全部搜索字段. 示例 username,roleName")
    private String fields;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword2() {
        return keyword2;
    }

    public void setKeyword2(String keyword2) {
        this.keyword2 = keyword2;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
