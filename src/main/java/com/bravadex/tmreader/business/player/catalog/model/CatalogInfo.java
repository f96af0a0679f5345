/*
 * Gson model of a book catalog entry: book identity, tags, author, cover and description, plus an
 * ordered chapter list whose JSON "detail" key is read into detailText.
 */
package com.bravadex.tmreader.business.player.catalog.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogInfo {
    public String name;
    public String id;
    public List<String> tags;
    public String author;
    public String cover;
    public String description;
    public List<CatalogChapter> chapters;

    public static class CatalogChapter {
        @SerializedName("name")
        public String name;

        @SerializedName("detail")
        public String detailText;
    }
}
