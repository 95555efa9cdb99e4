/*
 * Static JDBC helpers that open a connection or a Druid pool based on the DbConfigDTO database
 * type. They then run SQL over a Connection the caller supplies and turn the rows into Object
 * arrays, maps or beans. Most query methods prepare a statement, read the rows, close statement
 * and result set in finally, and rethrow failures as a RuntimeException whose message holds the
 * SQL and the cause's message. No method closes the Connection, so the caller keeps ownership of
 * it. queryAndParse also maps PostGIS geometry values to Spring Data Elasticsearch geo types, and
 * batchExecute runs a list of statements as one transaction.
 */
package com.garralin.es.util;

import cn.hutool.db.handler.BeanListHandler;
import cn.hutool.db.sql.SqlExecutor;
import cn.hutool.log.StaticLog;

import com.alibaba.druid.pool.DruidDataSource;
import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.DbType;
import com.garralin.base.database.kingbase.KingbaseUtil;
import com.garralin.base.database.oracle.OracleUtil;
import com.garralin.base.database.postgres.PgUtil;
import com.garralin.base.util.BaseUtil;
import com.garralin.es.entity.BaseBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.postgis.Geometry;
import org.postgis.LineString;
import org.postgis.LinearRing;
import org.postgis.PGgeometry;
import org.postgis.Point;
import org.postgis.Polygon;
import org.springframework.data.elasticsearch.core.geo.GeoJsonLineString;
import org.springframework.data.elasticsearch.core.geo.GeoJsonPolygon;
import org.springframework.data.elasticsearch.core.geo.GeoPoint;

public class JdbcUtil {

    /**
     * Dispatches on the database type to the matching helper. MONGO and any type not listed throw
     * a RuntimeException, and a null type makes the switch itself throw a NullPointerException.
     */
    public static Connection getConnection(final DbConfigDTO dbConfigDTO) {

        DbType dbType = dbConfigDTO.getDbType();

        switch (dbType) {
            case POSTGRES:
                return PgUtil.getConnection(dbConfigDTO);
            case KINGBASE:
                return KingbaseUtil.getConnection(dbConfigDTO);
            case MONGO:
                throw new RuntimeException("暂不支持mongo");
            case ORACLE:
                return OracleUtil.getConnection(dbConfigDTO);
            default:
                throw new RuntimeException("未知数据库类型");
        }
    }

    @NotNull
    public static DruidDataSource getDataSource(final DbConfigDTO dbConfigDTO) {

        DbType dbType = dbConfigDTO.getDbType();

        final String driver;
        final String urlPattern;
        switch (dbType) {
            case POSTGRES:
                driver = "org.postgresql.Driver";
                urlPattern = "jdbc:postgresql://%s?useUnicode=true&characterEncoding=utf8&connectTimeout=5&autoReconnect=true";
                break;
            case KINGBASE:
                driver = "com.kingbase8.Driver";
                urlPattern = "jdbc:kingbase8://%s?useUnicode=true&characterEncoding=utf8&connectTimeout=5";
                break;
            case MONGO:
                throw new RuntimeException("暂不支持mongo");
            case ORACLE:
                driver = "oracle.jdbc.driver.OracleDriver";
                urlPattern = "jdbc:oracle:thin:@%s";
                break;
            default:
                throw new RuntimeException("未知数据库类型");
        }

        DruidDataSource ds = new DruidDataSource();
        try {
            ds.setDriverClassName(driver);
            ds.setUrl(String.format(urlPattern, dbConfigDTO.getSimpleConfig()));
            // The pool starts with one connection and allows at most 30 active. With
            // breakAfterAcquireFailure false it keeps retrying connection creation, waiting 30 000
            // ms after an error, while failFast makes waiting callers fail instead of blocking.
            ds.setInitialSize(1);
            ds.setMaxActive(30);
            ds.setUsername(dbConfigDTO.getUsername());
            ds.setPassword(dbConfigDTO.getPassword());
            ds.setBreakAfterAcquireFailure(false);
            ds.setTimeBetweenConnectErrorMillis(30_000L);
            ds.setFailFast(true);
            // If init or any setter throws, the error is only logged and the same pool object is
            // still returned, so the result is never null.
            ds.init();
        } catch (Exception e) {
            StaticLog.error("连接数据源 {} 失败 : " + e.getMessage(), dbConfigDTO.getSimpleConfig());
        }

        return ds;
    }

    /**
     * Keeps result-set row order, and column 1 lands at index 0 of each array. An empty result
     * gives an empty list.
     */
    public static List<Object[]> queryWithOrder(final Connection connection, final String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Object[]> list = new ArrayList<>();
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = ps.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] data = new Object[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    data[i - 1] = rs.getObject(i);
                }
                list.add(data);
            }
        } catch (SQLException e) {
            // Only the SQLException's message is kept; the exception is not attached as the cause.
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
            BaseUtil.close(rs);
        }
        return list;
    }

    /**
     * Keys come from getColumnName rather than the label, and when two columns share a name only
     * the last value stays in the HashMap.
     */
    public static List<Map<String, Object>> queryAndParse(final Connection connection, final String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = ps.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> map = new HashMap<>(columnCount);
                for (int i = 1; i <= columnCount; i++) {
                    String key = rs.getMetaData().getColumnName(i);
                    Object value = rs.getObject(i);
                    // Only Point, LineString and Polygon geometries are converted. Any other
                    // geometry kind and every non-geometry value go into the map unchanged.
                    if (value instanceof PGgeometry) {
                        Geometry geometry = ((PGgeometry) value).getGeometry();
                        if(geometry instanceof Point){
                            Point p = (Point) geometry;
                            // GeoPoint takes latitude first, so POINT(116.4 39.9) becomes
                            // GeoPoint(39.9, 116.4).
                            value = new GeoPoint(p.y, p.x);
                        }else if(geometry instanceof LineString){
                            LineString lineString = (LineString) geometry;
                            List<org.springframework.data.geo.Point> points = convertPoints(lineString.getPoints());
                            value = GeoJsonLineString.of(points);
                        }else if(geometry instanceof Polygon){
                            Polygon polygon = (Polygon) geometry;
                            // Ring 0 becomes the outer boundary, and rings 1 to numRings()-1 are
                            // added as inner rings in order, so a one-ring polygon gets none.
                            LinearRing ring = polygon.getRing(0);
                            List<org.springframework.data.geo.Point> points = convertPoints(ring.getPoints());
                            GeoJsonPolygon geoJsonPolygon = GeoJsonPolygon.of(points);
                            for (int j = 1; j < polygon.numRings(); j++) {
                                geoJsonPolygon = geoJsonPolygon.withInnerRing(convertPoints(polygon.getRing(j).getPoints()));
                            }
                            value = geoJsonPolygon;
                        }
                    }
                    map.put(key, value);
                }
                list.add(map);
            }
        } catch (SQLException e) {
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
            BaseUtil.close(rs);
        }
        return list;
    }

    /**
     * Spring's Point keeps x first, so coordinates pass through as (x, y) unchanged.
     */
    private static List<org.springframework.data.geo.Point> convertPoints(Point[] points) {
        return Arrays.stream(points).map(point -> {
            return new org.springframework.data.geo.Point(point.x, point.y);
        }).collect(Collectors.toList());
    }

    public static Map<String, Object> executeQueryForMap(final Connection connection, final String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Object> map = new HashMap<>(1);
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = ps.executeQuery();
            // 移动至第一行
            if (rs.next()) {
                // Only the first column of the first row is read. With no rows the map stays
                // empty, and further columns and rows are ignored.
                map.put(rs.getMetaData().getColumnName(1), rs.getObject(1));
            }
        } catch (SQLException e) {
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
            BaseUtil.close(rs);
        }
        return map;
    }

    public static void execute(final Connection connection, final String sql) {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.execute();
        } catch (SQLException e) {
            throw new RuntimeException(String.format("执行sql失败 : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
        }
    }

    /**
     * Returns 0 for an empty list. If the batch commits, it returns the number of statements
     * addBatch rejected: 5 statements with one rejected gives 1. If executeBatch or commit throws,
     * the work is rolled back and it returns sqls.size().
     */
    public static int batchExecute(final Connection connection, final List<String> sqls) {
        if (sqls.isEmpty()) {
            return 0;
        }
        int fail = 0;
        Statement statement = null;
        boolean autoCommit = true;
        try {
            // The caller's autoCommit setting is saved so the batch runs as one transaction, and
            // it is put back after the commit, or after the rollback of a failed batch.
            autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            //使用addBatch, executeBatch提交批量执行
            statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            for (String sql : sqls) {
                try {
                    statement.addBatch(sql);
                } catch (SQLException throwables) {
                    // A rejected statement is counted and printed, but the remaining statements
                    // still go into the same batch.
                    System.out.println(throwables.getMessage());
                    fail++;
                }
            }
            statement.executeBatch();
            connection.commit();
            connection.setAutoCommit(autoCommit);
        } catch (Exception e) {
            System.out.println("执行sql失败 : " + e.getMessage());
            try {
                // Failures of rollback or of restoring autoCommit are swallowed so a count is
                // still returned. The finally block still closes the statement after this return.
                connection.rollback();
                connection.setAutoCommit(autoCommit);
            } catch (SQLException ignored) {
            }
            return sqls.size();
        } finally {
            BaseUtil.close(statement);
        }
        return fail;
    }

    /**
     * Keys come from getColumnLabel, so "SELECT a AS x" yields key "x". No geometry conversion
     * happens, and rows collect in a LinkedList.
     */
    public static List<Map<String, Object>> query(final Connection connection, final String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, Object>> list = new LinkedList<>();
        try {
            ps = connection.prepareStatement(sql);
            rs = ps.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> map = new HashMap<>(columnCount);
                for (int i = 1; i <= columnCount; i++) {
                    String key = rs.getMetaData().getColumnLabel(i);
                    Object value = rs.getObject(i);
                    map.put(key, value);
                }
                list.add(map);
            }
        } catch (SQLException e) {
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
            BaseUtil.close(rs);
        }
        return list;
    }

    /**
     * setFetchSize asks the driver for about step rows per round trip, and each list the handler
     * builds is passed to the consumer. The handler runs before this method first calls rs.next(),
     * so the consumer is called at least once. Exceptions from the consumer are also rethrown with
     * the SQL.
     */
    public static void stepQueryAndHandle(final Connection connection,
                                          final String sql,
                                          final BeanListHandler<? extends BaseBean> rsh,
                                          final int step,
                                          final Consumer<List<? extends BaseBean>> consumer) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setFetchSize(step);
            rs = ps.executeQuery();
            do {
                List<? extends BaseBean> list = rsh.handle(rs);
                consumer.accept(list);
            } while (rs.next());
        } catch (Exception e) {
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        } finally {
            BaseUtil.close(ps);
            BaseUtil.close(rs);
        }
    }

    /**
     * Delegates to Hutool's SqlExecutor.query and rewraps any exception with the SQL text.
     */
    public static <T> List<T> query(final Connection connection, final String sql, final BeanListHandler<T> rsh) {
        try {
            return SqlExecutor.query(connection, sql, rsh);
        } catch (Exception e) {
            throw new RuntimeException(String.format("查询失败, sql : [%s]\n 异常信息 : [%s]", sql, e.getMessage()));
        }
    }

}
