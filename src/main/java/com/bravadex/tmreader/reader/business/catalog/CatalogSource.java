package com.bravadex.tmreader.reader.business.catalog;

import com.bravadex.tmreader.reader.model.ChapterInfo;

import java.util.List;

/**
 * 书籍目录接口
 */
public interface CatalogSource {
    /**
     * 提供数据加载
     */
    void load();

    /**
     * 获取目录数据
     * @return 目录数据
     */
    List<ChapterInfo> getCatalogs();

    /**
     * 是否为空目录
     * @return true 是空的，false 非空
     */
    boolean isEmpty();

}
