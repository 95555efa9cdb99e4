/*
 * Manages Elasticsearch indexes through the Spring Data template: it creates, deletes and lists
 * them, runs a paged keyword search across several, and copies a PostgreSQL table into one. The
 * copy runs on the shared thread pool. bulk checks the table name, takes a job id from JobService
 * and hands the work to doBulk, which reads the whole table, writes it in batches of 20 and marks
 * the job finished. Callers poll JobService with the returned id.
 */
package com.garralin.es.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.DbType;
import com.garralin.base.database.postgres.PgUtil;
import com.garralin.base.util.BaseUtil;
import com.garralin.es.config.IndexDefaultConfig;
import com.garralin.es.service.IndexService;
import com.garralin.es.service.JobService;
import com.garralin.es.util.JdbcUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetIndexResponse;
import org.elasticsearch.index.query.SimpleQueryStringBuilder;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.document.Document;
import org.springframework.data.elasticsearch.core.index.Settings;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.IndexQuery;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class IndexServiceImpl implements IndexService {

    /**
     * One SQL identifier: a letter or underscore followed by letters, digits, underscores or
     * dollar signs, or a double-quoted name in which a quote is written twice.
     */
    private static final String IDENTIFIER = "(?:[\\p{L}_][\\p{L}\\p{N}_$]*|\"(?:[^\"]|\"\")+\")";
    /**
     * A possibly qualified table name made of identifiers joined by dots, with optional spaces
     * around each dot. For example, public.users and public . "Order" match, while users x does
     * not. The name is spliced into SQL text, so matches() must cover the whole trimmed string.
     */
    private static final Pattern TABLE_NAME = Pattern.compile(IDENTIFIER + "(?:\\s*\\.\\s*" + IDENTIFIER + ")*");

    @Resource
    private ElasticsearchRestTemplate restTemplate;
    @Resource
    private IndexDefaultConfig indexDefaultConfig;
    @Resource
    private JobService jobService;
    @Resource
    ThreadPoolTaskExecutor executor;

    @Override
    public void create(String indexName, String settings, String mappings) {
        IndexOperations indexOperations = restTemplate.indexOps(IndexCoordinates.of(indexName));
        // Assert.state throws IllegalStateException when the index exists, so an existing index is
        // never recreated. Empty settings or mappings fall back to the configured JSON strings.
        Assert.state(!indexOperations.exists(), "索引已存在");
        if (StrUtil.isEmpty(settings)) {
            settings = indexDefaultConfig.settingString;
        }
        if (StrUtil.isEmpty(mappings)) {
            mappings = indexDefaultConfig.mappingString;
        }
        indexOperations.create(Settings.parse(settings), Document.parse(mappings));
        StaticLog.info("成功创建索引 {}", indexName);
    }

    @Override
    public void delete(String indexName) {
        IndexOperations indexOperations = restTemplate.indexOps(IndexCoordinates.of(indexName));
        Assert.state(indexOperations.exists(), "索引不存在");
        indexOperations.delete();
        StaticLog.info("成功删除索引 {}", indexName);
    }

    @Override
    public SearchHits searchByKeyword(String indexNames, String keyword, Pageable pageable) {
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // Offset and size come from the page request; for example, page 2 of size 10 gives from
        // 20. toIntExact throws ArithmeticException if the offset exceeds the int range.
        searchSourceBuilder.from(Math.toIntExact(pageable.getOffset())).size(pageable.getPageSize());
        // With no keyword, no query is set, so the search matches every document in the listed
        // indexes.
        if (StrUtil.isNotEmpty(keyword)) {
            searchSourceBuilder.query(new SimpleQueryStringBuilder(keyword));
        }
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.indices(indexNames.split(","));
        searchRequest.source(searchSourceBuilder);
        return restTemplate.execute(client -> client.search(searchRequest, RequestOptions.DEFAULT)).getHits();
    }

    @Override
    public String bulk(String indexName, String datasource, String table) {
        // The check runs before a job id is issued, so an invalid name fails on the caller's
        // thread and no job record is created.
        Assert.isTrue(table != null && TABLE_NAME.matcher(table.trim()).matches(), "表名不合法");
        String taskId = jobService.start();
        executor.execute(() -> {
            try {
                doBulk(indexName, datasource, table, taskId);
            } catch (Exception e) {
                jobService.finish(taskId);
                throw e;
            }
        });
        return taskId;
    }

    /**
     * Creates a missing index with default settings only, then copies every row of the table. If
     * any step throws, bulk finishes the job and rethrows.
     */
    private void doBulk(String indexName, String datasource, String table, String taskId) {
        IndexCoordinates indexCoordinates = IndexCoordinates.of(indexName);
        IndexOperations indexOperations = restTemplate.indexOps(indexCoordinates);
        if (!indexOperations.exists()) {
            // Only settings are given, so field types come from Elasticsearch dynamic mapping of
            // the indexed rows.
            indexOperations.create(indexDefaultConfig.settings);
        }
        Connection connection = PgUtil.getConnection(DbConfigDTO.build(datasource, DbType.POSTGRES));
        List<Map<String, Object>> list;
        // The whole table is read into memory. The connection is closed in finally, before any
        // indexing and even if the query throws.
        try {
            Assert.isTrue(table != null && TABLE_NAME.matcher(table.trim()).matches(), "表名不合法");
            String sql = "select * from " + table.trim();
            list = JdbcUtil.queryAndParse(connection, sql);
        } finally {
            BaseUtil.close(connection);
        }
        List<IndexQuery> queries = new ArrayList<>(20);
        int count = 0;
        // 每 20 条批量写入一次，剩余的在循环结束后写入
        for (Map<String, Object> map : list) {
            count++;
            IndexQuery indexQuery = new IndexQuery();
            // Each row map is serialized to JSON as the document source. No id is set on the
            // query.
            indexQuery.setSource(JSONUtil.toJsonStr(map));
            indexQuery.setOpType(IndexQuery.OpType.CREATE);
            queries.add(indexQuery);
            // The list is cleared after each flush so rows are not resent. For example, 45 rows
            // give batches of 20 and 20 here and the final 5 below.
            if (count % 20 == 0) {
                restTemplate.bulkIndex(queries, indexCoordinates);
                queries.clear();
            }
        }
        if (queries.size() > 0) {
            restTemplate.bulkIndex(queries, indexCoordinates);
        }
        // The refresh makes the new documents searchable before the job is marked finished, so the
        // rows of a finished job can be queried right away.
        restTemplate.indexOps(indexCoordinates).refresh();
        jobService.finish(taskId);
    }

    @Override
    public String[] listIndexes() {
        // The pattern * matches every index, and getIndices returns their names.
        GetIndexRequest getIndexRequest = new GetIndexRequest("*");
        GetIndexResponse getIndexResponse = restTemplate.execute(client -> client.indices().get(getIndexRequest, RequestOptions.DEFAULT));
        return getIndexResponse.getIndices();
    }
}
