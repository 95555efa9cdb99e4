/*
 * Integration tests against Elasticsearch and the PostgreSQL/PostGIS database at DATASOURCE,
 * driven through the restTemplate and helpers inherited from EsTestSupport. They cover an index's
 * full lifecycle in IndexService, copying PostGIS rows into the poi index with bulk and finding
 * them by distance, searching places by name or address, rolling back a JdbcUtil batch, and
 * turning geometry columns into Spring Data geo values. The distance test deletes every PoiBean
 * document before its bulk copy, so the point saved by the name test cannot show up in its
 * results.
 */
package com.garralin.es.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.DbType;
import com.garralin.base.database.postgres.PgUtil;
import com.garralin.es.EsTestSupport;
import com.garralin.es.entity.PoiBean;
import com.garralin.es.util.JdbcUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.search.SearchHits;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.geo.GeoJsonLineString;
import org.springframework.data.elasticsearch.core.geo.GeoJsonPolygon;
import org.springframework.data.elasticsearch.core.geo.GeoPoint;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.Query;

class IndexAndPoiTest extends EsTestSupport {

    /**
     * Written as user:password@host:port/database, the form DbConfigDTO.build splits; both the
     * bulk jobs and the direct connections use it.
     */
    private static final String DATASOURCE = "postgres:postgres@127.0.0.1:5432/postgres";

    @Resource
    private IndexService indexService;
    @Resource
    private PoiService poiService;

    @Test
    void createSearchListAndDeleteAnIndex() {
        // The nanoTime suffix gives each run a fresh name, so an index left over from an earlier
        // run cannot make create fail.
        String index = "test-index-" + System.nanoTime();
        // With empty settings and mapping strings, create must still produce 5 shards and a
        // create_time field, as the next two lines check.
        indexService.create(index, "", "");
        assertThat(restTemplate.indexOps(IndexCoordinates.of(index)).getSettings()).containsEntry("index.number_of_shards", "5");
        assertThat(restTemplate.indexOps(IndexCoordinates.of(index)).getMapping().toString()).contains("create_time");
        // Creating the same name a second time must fail with the already-exists message.
        assertThatThrownBy(() -> indexService.create(index, "", "")).hasMessageContaining("索引已存在");
        // The list must also contain the tasks index, not only the one just made.
        assertThat(indexService.listIndexes()).contains(index, "tasks");

        restTemplate.save(Collections.singletonMap("title", "quick fox"), IndexCoordinates.of(index));
        restTemplate.save(Collections.singletonMap("title", "lazy dog"), IndexCoordinates.of(index));
        // Without a refresh the two saved documents may not be searchable yet, and the counts
        // below could come out as 0.
        restTemplate.indexOps(IndexCoordinates.of(index)).refresh();
        assertThat(indexService.searchByKeyword(index, "fox", PageRequest.of(0, 10)).getTotalHits().value).isEqualTo(1);
        // A null keyword matches every document, so both saved titles count.
        assertThat(indexService.searchByKeyword(index, null, PageRequest.of(0, 10)).getTotalHits().value).isEqualTo(2);
        // PageRequest.of(1, 1) skips one hit and returns one, so the second page still holds the
        // other document.
        assertThat(indexService.searchByKeyword(index, null, PageRequest.of(1, 1)).getHits()).hasSize(1);

        indexService.delete(index);
        // After a delete, deleting again must fail with the not-exists message.
        assertThatThrownBy(() -> indexService.delete(index)).hasMessageContaining("索引不存在");
        // Here explicit settings and mapping JSON are passed and must be applied, so the mapping
        // carries the keyword field tag.
        indexService.create(index, "{\"number_of_shards\":1}", "{\"properties\":{\"tag\":{\"type\":\"keyword\"}}}");
        assertThat(restTemplate.indexOps(IndexCoordinates.of(index)).getMapping().toString()).contains("tag");
        indexService.delete(index);
    }

    @Test
    void placesCopiedFromPostgisAreFoundByDistance() throws Exception {
        // WKT puts longitude first, so the far park lies at lon 113.6, lat 23.6. At distance 5 it
        // must drop out while the other two stay.
        sql("drop table if exists test_places",
                "create table test_places(name varchar, address varchar, position geometry(Point, 4326))",
                "insert into test_places values ('far park', 'conghua', 'SRID=4326;POINT(113.6 23.6)'),"
                        + " ('river park', 'tianhe road', 'SRID=4326;POINT(113.32 23.35)'),"
                        + " ('tower', 'zhujiang road', 'SRID=4326;POINT(113.298 23.333)')");
        // The refresh runs before the delete-all so that the query also sees documents written
        // just before it.
        refresh(PoiBean.class);
        restTemplate.delete(Query.findAll(), PoiBean.class);
        // A name that carries a semicolon and a second statement must be rejected before any job
        // starts.
        assertThatThrownBy(() -> indexService.bulk("poi", DATASOURCE, "test_places; drop table x")).hasMessageContaining("表名不合法");
        // bulk returns a job that runs on its own; awaitFinished waits for it before any search.
        // The schema-qualified name must be accepted.
        awaitFinished(indexService.bulk("poi", DATASOURCE, "public.test_places"));
        // a missing table ends the job too, and its connection is released
        awaitFinished(indexService.bulk("poi", DATASOURCE, "test_missing_places"));
        await(() -> sessionsThatRan("test_missing_places") == 0);

        List<String> near = poiService.searchByDistance(5).stream().map(h -> h.getContent().getName()).collect(Collectors.toList());
        // containsExactly checks the order as well, so tower must come before river park and far
        // park must be absent.
        assertThat(near).containsExactly("tower", "river park");
    }

    @Test
    void placesAreFoundByNameOrAddress() {
        PoiBean poi = new PoiBean();
        poi.setName("museum of art");
        poi.setAddress("harbour street");
        // GeoPoint takes latitude first, then longitude.
        poi.setPosition(new GeoPoint(23.3, 113.3));
        poiService.saveAll(Collections.singletonList(poi));
        // The two words come from different fields, name and address, yet the one document must
        // still be found.
        List<PoiBean> byWords = poiService.searchByNameOrAddress("museum harbour").stream().map(SearchHit::getContent).collect(Collectors.toList());
        assertThat(byWords).extracting(PoiBean::getAddress).contains("harbour street");
        assertThat(poiService.searchByNameOrAddress2("harbour").getTotalHits()).isGreaterThanOrEqualTo(1);
        // The whole address given as two words finds nothing in this second search, while the
        // single word harbour does; this pins how it matches, unlike searchByNameOrAddress.
        assertThat(poiService.searchByNameOrAddress2("harbour street").getTotalHits()).isZero();
    }

    @Test
    void aFailedBatchIsRolledBackAndAutoCommitRestored() throws Exception {
        // The primary key makes the second insert of id 1 fail inside the batch.
        sql("drop table if exists test_batch", "create table test_batch(id int primary key)");
        try (Connection connection = PgUtil.getConnection(DbConfigDTO.build(DATASOURCE, DbType.POSTGRES))) {
            List<String> sqls = Arrays.asList("insert into test_batch values (1)", "insert into test_batch values (1)");
            // The expected 2 is the batch's two statements, even though the batch fails; the next
            // lines require autocommit to be back on and no row to be kept.
            assertThat(JdbcUtil.batchExecute(connection, sqls)).isEqualTo(2);
            assertThat(connection.getAutoCommit()).isTrue();
            assertThat(JdbcUtil.query(connection, "select id from test_batch")).isEmpty();
        }
    }

    @Test
    void postgisValuesBecomeGeoValues() {
        // The geometries carry no SRID. The polygon has an outer ring and one hole, so it has two
        // rings.
        sql("drop table if exists test_shapes", "create table test_shapes(p geometry, l geometry, a geometry)",
                "insert into test_shapes values ('POINT(113.3 23.3)', 'LINESTRING(113 23, 114 24)',"
                        + " 'POLYGON((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 3 2, 3 3, 2 2))')");
        Connection connection = PgUtil.getConnection(DbConfigDTO.build(DATASOURCE, DbType.POSTGRES));
        Map<String, Object> row = JdbcUtil.queryAndParse(connection, "select * from test_shapes").get(0);
        // The row is already read into a map, so dropping the table does not affect the checks
        // that follow.
        JdbcUtil.execute(connection, "drop table test_shapes");

        GeoPoint point = (GeoPoint) row.get("p");
        // The WKT x of 113.3 becomes the longitude and y of 23.3 the latitude, so the axes swap
        // into GeoPoint's order.
        assertThat(Arrays.asList(point.getLat(), point.getLon())).containsExactly(23.3, 113.3);
        assertThat(((GeoJsonLineString) row.get("l")).getCoordinates()).hasSize(2);
        GeoJsonPolygon polygon = (GeoJsonPolygon) row.get("a");
        assertThat(polygon.getCoordinates()).hasSize(2);
        // The second vertex of the outer ring is (10 0), so its x is 10.
        assertThat(polygon.getCoordinates().get(0).getCoordinates().get(1).getX()).isEqualTo(10);
    }
}
