/*
 * Base class for integration tests. It starts the full application on a random port with the test
 * profile, and gives subclasses the Elasticsearch template, the data source config and the job
 * service. Its helpers run SQL on data source 0, count open database sessions, refresh an index
 * and poll a condition until it holds.
 */
package com.garralin.es;

import cn.hutool.db.handler.NumberHandler;
import cn.hutool.db.sql.SqlExecutor;

import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.service.JobService;
import com.garralin.es.util.JdbcUtil;

import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The whole application against the services of stubs/services.sh; every test class shares one
 * context.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class EsTestSupport {

    @Resource
    protected ElasticsearchRestTemplate restTemplate;

    @Resource
    protected DatasourceConfig datasourceConfig;

    @Resource
    protected JobService jobService;

    /**
     * Runs the statements in the given order on a single connection of data source 0.
     */
    protected void sql(String... sqls) {
        datasourceConfig.useConnection(0, connection -> {
            for (String sql : sqls) {
                JdbcUtil.execute(connection, sql);
            }
        });
    }

    /**
     * Open database sessions, other than this one, whose last statement held the text.
     */
    protected long sessionsThatRan(String text) {
        // pg_stat_activity and pg_backend_pid are PostgreSQL, so data source 0 must be PostgreSQL.
        // The text is bound as a parameter, so position() finds it whatever quotes it contains,
        // and the test's own session is left out of the count.
        return datasourceConfig.useConnection2(0, connection -> {
            try {
                return SqlExecutor.query(connection, "select count(*) from pg_stat_activity where pid <> pg_backend_pid()"
                        + " and position(? in query) > 0", NumberHandler.create(), text).longValue();
            } catch (SQLException e) {
                // The lambda cannot throw the checked SQLException, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Elasticsearch makes new writes searchable only after a refresh, so tests call this before
     * querying documents they have just indexed.
     */
    protected void refresh(Class<?> clazz) {
        restTemplate.indexOps(clazz).refresh();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart (about 10 s), then checks once more, so a
        // condition first met during the last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    protected void awaitFinished(String jobId) throws InterruptedException {
        // Uses the first record that query returns for the id; if the list is empty, get(0) throws
        // inside the poll instead of waiting.
        await(() -> !jobService.query(jobId).get(0).getRunning());
    }
}
