/*
 * Keeps pooled Druid data sources built from the datasource.connectParams strings, one per index,
 * and lends their connections to callers. init builds every source and tests each one with a
 * single connection. It swaps in the new list only if at least one source connected. After that,
 * check rebuilds a slot left null from its parameter. Both useConnection methods call check,
 * borrow a pooled connection, run the callback and close the connection in finally. They rethrow a
 * SQLException as a RuntimeException.
 */
package com.garralin.es.config;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.StaticLog;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.DbType;
import com.garralin.base.util.BaseUtil;
import com.garralin.es.util.JdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@Configuration
@ConfigurationProperties(prefix = "datasource")
public class DatasourceConfig {
	/**
	 * Each entry has the form type-info, and its position in the list is the data source index.
	 */
	private List<String> connectParams;

	/**
	 * Kept in the same order as connectParams; a slot is null wherever getDatasource returned
	 * null.
	 */
	private final List<DruidDataSource> dataSources = new ArrayList<>();

	/**
	 * The connection is valid only inside the callback; Druid returns it to the pool when it is
	 * closed afterwards.
	 */
	public void useConnection(int index, Consumer<Connection> consumer) {
		check(index);
		DruidPooledConnection connection = null;
		try {
			DruidDataSource ds = dataSources.get(index);
			connection = ds.getConnection();
			consumer.accept(connection);
		} catch (SQLException e) {
			StaticLog.error("数据源 [{}] 不可用 : {}", index, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			IoUtil.close(connection);
		}
	}

	private void check(int index) {
		// Throws IllegalStateException for an index past the end, e.g. index 2 with two sources,
		// or for any index before init has filled the list.
		Assert.state(dataSources.size() > index, "数据源索引 [" + index + "] 不存在! ");

		DruidDataSource dataSource = dataSources.get(index);
		if (dataSource == null) {
			// Retries a slot that init left null, using the parameter at the same index; if it is
			// still null, the assertion throws IllegalArgumentException.
			dataSource = getDatasource(connectParams.get(index), index);
			Assert.notNull(dataSource, "数据源索引 [" + index + "] 不可用! ");
			dataSources.set(index, dataSource);
		}
	}

	/**
	 * Same flow as useConnection, but hands back the function's result.
	 */
	public <R> R useConnection2(int index, Function<Connection, R> function) {
		check(index);
		DruidPooledConnection connection = null;
		try {
			DruidDataSource ds = dataSources.get(index);
			connection = ds.getConnection();
			return function.apply(connection);
		} catch (SQLException e) {
			StaticLog.error("数据源 [{}] 不可用 : {}", index, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			IoUtil.close(connection);
		}
	}

	public List<String> getConnectParams() {
		return connectParams;
	}

	public void setConnectParams(List<String> connectParams) {
		this.connectParams = connectParams;
	}

	@Nullable
	private DruidDataSource getDatasource(String param, int index) {
		if (StrUtil.isBlank(param)) {
			StaticLog.warn("数据源[{}]未配置应用数据库信息!", index);
			return null;
		}

		// format: <dbType>-<connection info>
		int i = param.indexOf("-");
		// Splits at the first hyphen, so a-b-c gives type a and info b-c; hyphens later in the
		// string stay in the info part.
		if (i < 0) {
			StaticLog.warn("数据源[{}]配置格式有误!", index);
			return null;
		}

		String ds = param.substring(i + 1);
		String dsType = param.substring(0, i);
		return JdbcUtil.getDataSource(DbConfigDTO.build(ds, DbType.forName(dsType)));
	}

	/**
	 * Returns true if at least one source connected. Failed sources are still added so indexes
	 * stay aligned. Old sources are closed only on success; otherwise the new ones are closed and
	 * the old ones restored.
	 */
	public boolean init() {
		// Copies the current sources so they can be restored if none of the new ones connects.
		List<DruidDataSource> connBak = new ArrayList<>(dataSources);

		dataSources.clear();
		int index = 0;
		boolean valid = false;
		for (String param : connectParams) {
			DruidDataSource datasource = getDatasource(param, index);
			if (datasource != null) {
				try {
					// Opens and at once closes one connection purely as a reachability test.
					IoUtil.close(datasource.getConnection());
					StaticLog.info("数据源[{}]已连接!", index);
					valid = true;
				} catch (SQLException e) {
					StaticLog.error("连接数据源[{}]失败!", index);
				}
			}
			// Added even when null so that list indexes keep matching connectParams positions.
			dataSources.add(index, datasource);
			index++;
		}
		// keep the previous data sources unless at least one new one connected
		if (valid) {
			connBak.forEach(BaseUtil::close);
			connBak.clear();
			return true;
		} else {
			// When no new source connected, the new ones are closed and the old ones are put back.
			dataSources.forEach(BaseUtil::close);
			dataSources.clear();
			dataSources.addAll(connBak);
			return false;
		}
	}
}
