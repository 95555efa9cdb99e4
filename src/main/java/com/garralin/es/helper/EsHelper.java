/*
 * Wraps three Elasticsearch calls that run through the Spring Data rest template's client: text
 * analysis, cluster info, and hot-word counting with a terms aggregation. Each method builds a
 * request, passes a callback to restTemplate.execute, and unpacks the response. The injected
 * template is the only state, and the methods do not depend on each other.
 */
package com.garralin.es.helper;

import cn.hutool.core.util.StrUtil;

import com.garralin.base.dto.StatisticDTO;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.util.EsUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.core.MainResponse;
import org.elasticsearch.client.indices.AnalyzeRequest;
import org.elasticsearch.client.indices.AnalyzeResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class EsHelper {

    @Resource
    private ElasticsearchRestTemplate restTemplate;

    public List<AnalyzeResponse.AnalyzeToken> analyze(String index, String analyzer, String... text) {
        AnalyzeRequest analyzeRequest;
        // A blank index or "*" selects an analyzer that is not tied to any index; any other value
        // resolves the analyzer within that index, so analyzers defined only in that index's
        // settings can be used.
        if (StrUtil.isBlank(index) || "*".equals(index)) {
            analyzeRequest = AnalyzeRequest.withGlobalAnalyzer(analyzer, text);
        } else {
            analyzeRequest = AnalyzeRequest.withIndexAnalyzer(index, analyzer, text);
        }
        // execute passes the callback the low-level client, and errors from the analyze call
        // propagate to the caller.
        AnalyzeResponse analyzeResponse = restTemplate.execute(client -> client.indices().analyze(analyzeRequest, RequestOptions.DEFAULT));
        return analyzeResponse.getTokens();
    }

    public MainResponse info() {
        return restTemplate.execute(client -> client.info(RequestOptions.DEFAULT));
    }

    /**
     * Counts the most frequent values of one field across the type's index; limit sets the number
     * of buckets returned.
     */
    public List<StatisticDTO> hotWords(String type, String field, int limit) {
        ObjectType objectType = ObjectType.fromType(type);
        String aggName = "hotWord";
        // 索引
        SearchRequest searchRequest = new SearchRequest(objectType.index);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // A match-all query means the counts cover every document in the index.
        searchSourceBuilder.query(QueryBuilders.matchAllQuery());
        // A full-text match field can only be aggregated through a keyword sub-field, so "title"
        // becomes "title.keyword"; a match field without one fails Assert.state with an
        // IllegalStateException.
        if (EsUtil.isMatchField(objectType, field)) {
            Assert.state(EsUtil.isMultiKeywordField(objectType, field), "当前字段不支持热词统计!");
            field += ".keyword";
        }
        TermsAggregationBuilder tab = AggregationBuilders.terms(aggName).field(field)
                .size(limit);
        searchSourceBuilder.aggregation(tab);
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = restTemplate.execute(client -> client.search(searchRequest, RequestOptions.DEFAULT));

        Aggregations aggregations = searchResponse.getAggregations();
        Terms terms = aggregations.get(aggName);
        // Each bucket becomes a StatisticDTO of its key and document count, in the order
        // Elasticsearch returns the buckets.
        return terms.getBuckets().stream().map(b -> new StatisticDTO(b.getKey(), b.getDocCount())).collect(Collectors.toList());
    }

}
