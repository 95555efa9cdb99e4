package com.garralin.base.database.postgres;

import com.garralin.base.database.DbConfigDTO;

import java.sql.Connection;
import java.sql.SQLException;

import org.postgis.PGgeometry;
import org.postgresql.PGConnection;

/**
 * Stand-in for the maker's base library (not served by any registry): a PostgreSQL connection
 * that reads PostGIS geometries as PGgeometry.
 */
public class PgUtil {

    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        Connection connection = dbConfigDTO.connect("jdbc:postgresql://");
        try {
            connection.unwrap(PGConnection.class).addDataType("geometry", PGgeometry.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return connection;
    }
}
