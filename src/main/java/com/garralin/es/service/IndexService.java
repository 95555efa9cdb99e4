package com.garralin.es.service;

import org.elasticsearch.search.SearchHits;
import org.springframework.data.domain.Pageable;

/**
 * description: 索引服务 <br>
 */
public interface IndexService {

    /**
     * description: 创建索引 <br>
     */
    void create(String indexName, String settings, String mappings);

    /**
     * description:  索引删除<br>
     */
    void delete(String indexName);

    /**
     * description: 文档查询 <br>
     */
    SearchHits searchByKeyword(String indexNames, String keyword, Pageable pageable);

    /**
     * description: 批量插入 <br>
     */
    String bulk(String indexName, String datasource, String table);

    /**
     * Takes no arguments and returns index names as a plain array.
     */
    String[] listIndexes();
}
