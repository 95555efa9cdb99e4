package com.garralin.base.database.kingbase;

import com.garralin.base.database.DbConfigDTO;

import java.sql.Connection;

/**
 * Stand-in for the maker's base library (not served by any registry): a Kingbase connection.
 */
public class KingbaseUtil {

    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        return dbConfigDTO.connect("jdbc:kingbase8://");
    }
}
