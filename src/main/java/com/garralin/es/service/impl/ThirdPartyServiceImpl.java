/*
 * Stores and deletes third-party documents through the repository and searches them with a raw
 * Elasticsearch request. query combines three parts built by helpers: a keyword query over the
 * fields EsUtil maps for the third-party type, a structured filter from the caller's conditions
 * narrowed to one app, and highlighting. SearchRecord carries these parts to EsUtil.buildRequest,
 * which targets the type's index with the caller's paging.
 */
package com.garralin.es.service.impl;

import cn.hutool.json.JSONUtil;

import com.garralin.es.config.EsConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dao.ThirdPartyDao;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.dto.SearchRecord;
import com.garralin.es.entity.ThirdPartyBean;
import com.garralin.es.helper.HighlightHelper;
import com.garralin.es.service.ThirdPartyService;
import com.garralin.es.util.EsUtil;

import java.util.List;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.WrapperQueryBuilder;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.stereotype.Service;

/**
 * 第三方数据的存储与检索
 */
@Service
public class ThirdPartyServiceImpl implements ThirdPartyService {
    @Resource
    private ThirdPartyDao thirdPartyDao;
    @Resource
    private HighlightHelper highlightHelper;
    @Resource
    private ElasticsearchRestTemplate restTemplate;
    @Resource
    private EsConfig esConfig;

    @Override
    public void save(ThirdPartyBean thirdPartyBean) {
        thirdPartyDao.save(thirdPartyBean);
    }

    @Override
    public void delete(String id) {
        thirdPartyDao.deleteById(id);
    }

    @Override
    public void batch(List<ThirdPartyBean> thirdPartyBeans) {
        thirdPartyDao.saveAll(thirdPartyBeans);
    }

    @Override
    public SearchHits query(SearchKeyword searchKeyword, SearchCondition searchCondition, SearchParam searchParam, String app) {
        ObjectType objectType = ObjectType.THIRD_PARTY;
        // 高亮配置
        HighlightBuilder highlightBuilder =
                highlightHelper.build(searchParam.getHighlight(), searchKeyword, objectType);
        // 按应用过滤
        String pattern = "{\"term\":{\"app\":\"%s\"}}";
        // quote with false escapes quotes and backslashes without adding outer quotes, so the
        // value stays inside the template's quotes: app a"b gives {"term":{"app":"a\"b"}}. It is
        // added to the caller's own conditions, and the caller's searchCondition stays unchanged.
        WrapperQueryBuilder appFilter = QueryBuilders.wrapperQuery(String.format(pattern, JSONUtil.quote(app, false)));
        // 关键字查询
        BoolQueryBuilder keywordQuery = EsUtil.keywordQuery(searchKeyword,
                EsUtil.getMatchFieldMap(searchKeyword, objectType), esConfig.getMsm());
        // 结构化查询
        BoolQueryBuilder filter = EsUtil.filter(searchCondition).must(appFilter);
        // 组装查询记录
        SearchRecord searchRecord = new SearchRecord(keywordQuery, filter, highlightBuilder);
        // 构建请求并返回结果
        SearchRequest searchRequest = EsUtil.buildRequest(searchRecord, objectType.index,
                searchParam.pageable());
        // Only the hits are returned; the rest of the search response is dropped.
        return restTemplate.execute(client -> client.search(searchRequest, RequestOptions.DEFAULT)).getHits();
    }
}
