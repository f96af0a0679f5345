package com.bravadex.tmreader.common.database;

/**
 * Description 数据库相关参数配置
 */
public class DatabaseConfig {
    /**
     * 数据库版本
     */
    public static final int DB_VERSION = 36;
}
