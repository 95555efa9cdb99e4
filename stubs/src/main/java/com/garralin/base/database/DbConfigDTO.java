package com.garralin.base.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the maker's base library (not served by any registry): connection info in the form
 * user:password@host:port/database.
 */
public class DbConfigDTO {
    private DbType dbType;
    private String simpleConfig;
    private String username;
    private String password;

    /**
     * Splits at the last "@" and the first ":" before it; info without "@" carries no credentials.
     */
    public static DbConfigDTO build(String info, DbType dbType) {
        DbConfigDTO dto = new DbConfigDTO();
        dto.dbType = dbType;
        int at = info.lastIndexOf('@');
        dto.simpleConfig = info.substring(at + 1).trim();
        if (at >= 0) {
            String credentials = info.substring(0, at);
            int colon = credentials.indexOf(':');
            dto.username = colon < 0 ? credentials : credentials.substring(0, colon);
            dto.password = colon < 0 ? null : credentials.substring(colon + 1);
        }
        return dto;
    }

    /**
     * A connection through the JDBC driver whose URLs start with urlPrefix.
     */
    public Connection connect(String urlPrefix) {
        try {
            return DriverManager.getConnection(urlPrefix + simpleConfig, username, password);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public DbType getDbType() {
        return dbType;
    }

    /**
     * host:port/database
     */
    public String getSimpleConfig() {
        return simpleConfig;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
