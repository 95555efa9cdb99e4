/*
 * Spring Data Elasticsearch repository for ThirdPartyBean documents, keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.ThirdPartyBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface ThirdPartyDao extends ElasticsearchRepository<ThirdPartyBean, String> {}
