/*
 * Stores POI documents through the repository and answers three fixed searches with the
 * Elasticsearch template, each returning only the first page of ten hits. The searches are a
 * simple query string match, an exact term match on name or address, and a radius search around
 * one fixed point sorted nearest first.
 */
package com.garralin.es.service.impl;

import com.garralin.es.dao.PoiDao;
import com.garralin.es.entity.PoiBean;
import com.garralin.es.service.PoiService;

import java.util.List;

import javax.annotation.Resource;

import org.elasticsearch.common.unit.DistanceUnit;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.GeoDistanceQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.SimpleQueryStringBuilder;
import org.elasticsearch.search.sort.GeoDistanceSortBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.stereotype.Service;

@Service
public class PoiServiceImpl implements PoiService {

    @Resource
    private ElasticsearchRestTemplate restTemplate;
    @Resource
    private PoiDao poiDao;

    @Override
    public void saveAll(List<PoiBean> beans) {
        // The repository indexes each bean in the list as a document of its entity.
        poiDao.saveAll(beans);
    }

    @Override
    public SearchHits<PoiBean> searchByNameOrAddress(String keyword) {
        // 使用一个简单查询字符串查询来匹配关键字
        NativeSearchQuery query = new NativeSearchQueryBuilder()
                .withQuery(new SimpleQueryStringBuilder(keyword))
                .withPageable(PageRequest.of(0, 10))
                .build();
        return restTemplate.search(query, PoiBean.class);
    }

    @Override
    public SearchHits<PoiBean> searchByNameOrAddress2(String keyword) {
        // 使用一个bool查询来匹配POI名称或地址 name || address
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // Term queries are not analyzed, so the keyword matches only a term stored exactly as
        // given. With only should clauses, at least one of the two must match for a hit.
        boolQueryBuilder.should(QueryBuilders.termQuery("name", keyword));
        boolQueryBuilder.should(QueryBuilders.termQuery("address", keyword));
        NativeSearchQuery query = new NativeSearchQueryBuilder()
                .withQuery(boolQueryBuilder)
                .withPageable(PageRequest.of(0, 10))
                .build();
        return restTemplate.search(query, PoiBean.class);
    }

    @Override
    public SearchHits<PoiBean> searchByDistance(double distance) {
        // 以固定坐标为中心，按距离过滤并由近到远排序
        NativeSearchQueryBuilder nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
        nativeSearchQueryBuilder.withPageable(PageRequest.of(0, 10));
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        GeoDistanceQueryBuilder distanceQueryBuilder = new GeoDistanceQueryBuilder("position");
        // The point is given as latitude then longitude. The same coordinates are repeated in the
        // sort below and must stay equal so the filter and the ordering share one center.
        distanceQueryBuilder.point(23.332158925, 113.296434884);
        // distance is in kilometres; for example, 5 keeps points within 5 km of the center.
        distanceQueryBuilder.distance(distance, DistanceUnit.KILOMETERS);
        // As a filter clause, the radius check adds no score, so the order comes only from the
        // distance sort.
        boolQueryBuilder.filter(distanceQueryBuilder);
        nativeSearchQueryBuilder.withQuery(boolQueryBuilder);
        GeoDistanceSortBuilder distanceSortBuilder = new GeoDistanceSortBuilder("position", 23.332158925, 113.296434884);
        distanceSortBuilder.unit(DistanceUnit.KILOMETERS);
        distanceSortBuilder.order(SortOrder.ASC);
        nativeSearchQueryBuilder.withSort(distanceSortBuilder);
        return restTemplate.search(nativeSearchQueryBuilder.build(), PoiBean.class);
    }
}
