/*
 * Spring Data Elasticsearch repository for NewsBean documents with String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.NewsBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface NewsDao extends ElasticsearchRepository<NewsBean, String> {}
