/*
 * Spring Data Elasticsearch repository for MobileAppBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.MobileAppBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface MobileAppDao extends ElasticsearchRepository<MobileAppBean, String> {
}
