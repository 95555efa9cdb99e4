/*
 * Spring Data Elasticsearch repository for SuggestBean documents with String ids, plus derived
 * deletes of every entry matching a type or value.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.SuggestBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface SuggestDao extends ElasticsearchRepository<SuggestBean, String> {
    void deleteByType(String type);

    void deleteByValue(String value);
}
