/*
 * Spring Data Elasticsearch repository for PoiBean documents with String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.PoiBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface PoiDao extends ElasticsearchRepository<PoiBean,String> {
}
