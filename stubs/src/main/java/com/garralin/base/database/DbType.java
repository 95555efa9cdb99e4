package com.garralin.base.database;

/**
 * Stand-in for the maker's base library (not served by any registry): the database kinds.
 */
public enum DbType {
    POSTGRES, KINGBASE, MONGO, ORACLE;

    /**
     * The kind named case-insensitively, e.g. "postgres".
     */
    public static DbType forName(String name) {
        for (DbType dbType : values()) {
            if (dbType.name().equalsIgnoreCase(name.trim())) {
                return dbType;
            }
        }
        throw new IllegalArgumentException("未知数据库类型 : " + name);
    }
}
