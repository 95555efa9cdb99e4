/*
 * Spring Data Elasticsearch repository for UserBean documents with String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.UserBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface UserDao extends ElasticsearchRepository<UserBean,String> {
}
