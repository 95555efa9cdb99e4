package com.garralin.base.database.oracle;

import com.garralin.base.database.DbConfigDTO;

import java.sql.Connection;

/**
 * Stand-in for the maker's base library (not served by any registry): an Oracle connection.
 */
public class OracleUtil {

    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        return dbConfigDTO.connect("jdbc:oracle:thin:@");
    }
}
