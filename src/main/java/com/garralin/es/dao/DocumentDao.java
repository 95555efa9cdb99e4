/*
 * Spring Data Elasticsearch repository for DocumentBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.DocumentBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface DocumentDao extends ElasticsearchRepository<DocumentBean,String> {
}
