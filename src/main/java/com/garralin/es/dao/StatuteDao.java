/*
 * Spring Data Elasticsearch repository for StatuteBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.StatuteBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface StatuteDao extends ElasticsearchRepository<StatuteBean,String> {}
