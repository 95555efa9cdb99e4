/*
 * Spring Data Elasticsearch repository for AppBean documents with String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.AppBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface AppDao extends ElasticsearchRepository<AppBean,String> {
}
