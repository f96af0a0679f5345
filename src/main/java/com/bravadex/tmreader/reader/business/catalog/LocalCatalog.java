/*
 * Wraps a MiaoduDataProvider built for the book id: load asks the provider to load the catalog,
 * and getCatalogs returns the provider's catalog list.
 */
package com.bravadex.tmreader.reader.business.catalog;

import com.bravadex.tmreader.reader.frontispiece.MiaoduDataProvider;
import com.bravadex.tmreader.reader.model.ChapterInfo;

import java.util.List;

/**
 * 基于 MiaoduDataProvider 的目录
 */
public class LocalCatalog implements CatalogSource {

    private final MiaoduDataProvider reader;

    LocalCatalog(String bookId) {
        this.reader = new MiaoduDataProvider(bookId);
    }

    @Override
    public void load() {
        reader.loadCatalog();
    }

    @Override
    public List<ChapterInfo> getCatalogs() {
        return reader.getCatalogList();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
