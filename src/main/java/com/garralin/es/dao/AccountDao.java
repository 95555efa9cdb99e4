/*
 * Spring Data Elasticsearch repository for AccountBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.AccountBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface AccountDao extends ElasticsearchRepository<AccountBean,String> {
}
