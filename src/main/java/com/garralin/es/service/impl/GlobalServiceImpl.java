/*
 * Runs keyword searches against Elasticsearch for one or more object types. Each search combines
 * highlighting, a keyword query with EsConfig's minimum-should-match value, and filter conditions.
 * query sends a single request across all the types' indexes and returns the raw hits. multiQuery
 * searches each type separately and in parallel on the shared executor, returning one page of
 * results per type.
 */
package com.garralin.es.service.impl;

import com.garralin.es.config.EsConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.PageData;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.dto.SearchRecord;
import com.garralin.es.helper.EsEntityHelper;
import com.garralin.es.helper.HighlightHelper;
import com.garralin.es.service.GlobalService;
import com.garralin.es.util.EsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * @description 全局检索实现类
 */
@Service
public class GlobalServiceImpl implements GlobalService {

    @Resource
    private ElasticsearchRestTemplate restTemplate;

    @Resource
    private HighlightHelper highlightHelper;

    @Resource
    private ThreadPoolTaskExecutor executor;

    @Resource
    private EsConfig esConfig;

    @Resource
    private EsEntityHelper esEntityHelper;

    /**
     * Joins the types' indexes with commas: two types with indexes a and b search "a,b" in one
     * request, so their hits share one ranking and one page. The request goes through the
     * template's low-level client.
     */
    @Override
    public SearchHits query(SearchKeyword searchKeyword, SearchCondition searchCondition, SearchParam searchParam, List<ObjectType> objectTypes) {
        //高亮
        HighlightBuilder highlightBuilder = highlightHelper.build(searchParam.getHighlight(), searchKeyword, objectTypes);
        //关键词查询
        BoolQueryBuilder keywordQuery = EsUtil.keywordQuery(searchKeyword.getKeyword(),
                EsUtil.getMatchFields(searchKeyword, objectTypes),
                esConfig.getMsm());
        //过滤条件
        BoolQueryBuilder filter = EsUtil.filter(searchCondition);
        //索引
        String indexes = objectTypes.stream().map(o -> o.index).collect(Collectors.joining(","));
        //记录
        SearchRecord searchRecord = new SearchRecord(keywordQuery, filter, highlightBuilder);
        //请求对象
        SearchRequest searchRequest = EsUtil.buildRequest(searchRecord, indexes, searchParam.pageable());
        //查询
        return restTemplate.execute(client -> client.search(searchRequest, RequestOptions.DEFAULT)).getHits();
    }

    /**
     * Blocks until every per-type search finishes. The synchronized list is needed because tasks
     * add to it concurrently, and its order follows completion rather than the order of
     * objectTypes. A failure in any search surfaces from join as a CompletionException.
     */
    @Override
    public List<PageData> multiQuery(SearchKeyword searchKeyword, SearchCondition searchCondition, SearchParam searchParam, List<ObjectType> objectTypes) {
        List<PageData> list = Collections.synchronizedList(new ArrayList<>());
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        objectTypes.forEach(objectType -> {
            CompletableFuture<Void> docFuture = CompletableFuture.runAsync(() -> {
                SearchHits searchHits = esEntityHelper.query(searchKeyword, searchCondition, searchParam, objectType).getHits();
                EsUtil.buildHighlight(searchHits);
                list.add(EsUtil.toPageData(objectType, searchHits, searchParam.getSimplify()));
            }, executor);
            futures.add(docFuture);
        });
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        return list;
    }


}
