/*
 * Spring Data Elasticsearch repository for TaskBean documents with String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.TaskBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface TaskDao extends ElasticsearchRepository<TaskBean,String> {
}
