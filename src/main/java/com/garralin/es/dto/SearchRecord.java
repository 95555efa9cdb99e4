/*
 * Holds the query, filter, highlight and optional aggregation builders of one saved search,
 * together with an expiry time, so that a later request can reuse them. Both constructors stamp
 * the expiry at creation, and the three-argument one leaves aggregation null.
 */
package com.garralin.es.dto;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;

/**
 * @Description 查询记录
 **/
public class SearchRecord {
    private BoolQueryBuilder query;
    private BoolQueryBuilder filter;
    private HighlightBuilder highlightBuilder;
    private AggregationBuilder aggregation;
    /**
     * Epoch milliseconds, set by both constructors; the setters for the other fields do not
     * refresh it.
     */
    private Long until;                       //过期时间

    public BoolQueryBuilder getQuery() {
        return query;
    }

    public void setQuery(BoolQueryBuilder query) {
        this.query = query;
    }

    public BoolQueryBuilder getFilter() {
        return filter;
    }

    public void setFilter(BoolQueryBuilder filter) {
        this.filter = filter;
    }

    public HighlightBuilder getHighlightBuilder() {
        return highlightBuilder;
    }

    public AggregationBuilder getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationBuilder aggregation) {
        this.aggregation = aggregation;
    }

    public void setHighlightBuilder(HighlightBuilder highlightBuilder) {
        this.highlightBuilder = highlightBuilder;
    }

    public Long getUntil() {
        return until;
    }

    public void setUntil(Long until) {
        this.until = until;
    }

    public SearchRecord(BoolQueryBuilder query, BoolQueryBuilder filter, HighlightBuilder highlightBuilder, AggregationBuilder aggregation) {
        this.query = query;
        this.filter = filter;
        this.highlightBuilder = highlightBuilder;
        this.aggregation = aggregation;
        // 5*60*60*1000 = 18,000,000 ms, so a record created at time t expires five hours later.
        // The int product fits in range and is widened to long when it is added.
        this.until = System.currentTimeMillis()+5*60*60*1000;
    }

    /**
     * Leaves aggregation null, so anyone reading a record must handle a missing aggregation.
     */
    public SearchRecord(BoolQueryBuilder query, BoolQueryBuilder filter, HighlightBuilder highlightBuilder) {
        this.query = query;
        this.filter = filter;
        this.highlightBuilder = highlightBuilder;
        this.until = System.currentTimeMillis()+5*60*60*1000;
    }
}
