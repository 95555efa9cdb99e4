/*
 * Spring Data Elasticsearch repository for CertificationBean documents, keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.CertificationBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface CertificationDao extends ElasticsearchRepository<CertificationBean,String> {
}
