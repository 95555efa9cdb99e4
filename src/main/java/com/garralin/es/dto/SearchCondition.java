/*
 * Filter conditions for a search, bound from request parameters, each kept as a raw string. Most
 * hold JSON objects keyed by field name, as the Swagger examples show, and orConditions names
 * which of those groups are combined with OR instead of AND. The class only carries the strings
 * and does no parsing or validation.
 */
package com.garralin.es.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class SearchCondition {
    @ApiModelProperty(name = "matches", value = "匹配过滤条件, 示例: {\"username\":\"张三\"}")
    private String matches;
    @ApiModelProperty(name = "notMatches", value = "不匹配过滤条件, 示例: {\"username\":\"张三\"}")
    private String notMatches;
    @ApiModelProperty(name = "terms", value = "相等过滤条件, 示例: {\"gender\":\"女\"}")
    private String terms;
    @ApiModelProperty(name = "notTerms", value = "不相等过滤条件, 示例: {\"gender\":\"女\"}")
    private String notTerms;
    /**
     * The value for each field is an object of range operators such as gte and lt, not a single
     * value.
     */
    @ApiModelProperty(name = "ranges", value = "区间过滤条件, 示例: {\"beginTime\": {\"gte\": 1653551339000, \"lt\":1653552339000}}")
    private String ranges;
    /**
     * A comma-separated list naming other properties of this class, such as matches and ranges.
     */
    @ApiModelProperty(name = "orConditions", value = "内部关系为or的条件, 示例: matches,ranges")
    private String orConditions;
    /**
     * A raw query DSL object passed as a JSON string, for conditions the other fields cannot
     * express.
     */
    @ApiModelProperty(name = "query", value = "自定义query条件. 示例 {\"match\":{\"username\":\"张三\"}}")
    private String query;
    /**
     * Hidden from the Swagger docs, yet its public setter still lets Spring bind it from a request
     * parameter like the other fields.
     */
    @ApiModelProperty(name = "filter", hidden = true)
    private String filter;

    public String getMatches() {
        return matches;
    }

    public void setMatches(String matches) {
        this.matches = matches;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public String getNotMatches() {
        return notMatches;
    }

    public void setNotMatches(String notMatches) {
        this.notMatches = notMatches;
    }

    public String getNotTerms() {
        return notTerms;
    }

    public void setNotTerms(String notTerms) {
        this.notTerms = notTerms;
    }

    public String getOrConditions() {
        return orConditions;
    }

    public void setOrConditions(String orConditions) {
        this.orConditions = orConditions;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
