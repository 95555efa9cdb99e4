/*
 * Spring Data Elasticsearch repository for ArchiveBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.ArchiveBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface ArchiveDao extends ElasticsearchRepository<ArchiveBean,String> {
}
