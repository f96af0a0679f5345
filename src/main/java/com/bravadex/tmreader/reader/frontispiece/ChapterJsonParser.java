/*
 * Turns chapter JSON text, read from a local file or returned by a request, into reader objects
 * using Gson. parseCatalog maps a catalog document into a list of ChapterInfo in document order.
 * parseChapter maps one chapter document into GoldenPhraseData, and readFileText supplies the raw
 * text for either of them. Every method returns null instead of throwing when the input is empty,
 * unreadable or does not parse, so callers must check for null.
 */
package com.bravadex.tmreader.reader.frontispiece;

import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.reader.frontispiece.content.GoldenPhraseData;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据解析，将本地或网络返回的章节数据JSON解析为对象
 */
class ChapterJsonParser {

    /**
     * Returns null for empty input, unparsable JSON or a missing catalogList key, while an empty
     * array yields an empty list. Each entry's position in the array becomes its level2 value, so
     * the third entry gets 2.
     */
    static List<ChapterInfo> parseCatalog(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        CatalogListJson catalogList = null;
        try {
            catalogList = new Gson().fromJson(json, CatalogListJson.class);
        } catch (Exception e) {
            return null;
        }
        if (catalogList == null || catalogList.catalogList == null) {
            return null;
        }

        List<CatalogItemJson> list = catalogList.catalogList;
        List<ChapterInfo> chapterInfoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CatalogItemJson catalog = list.get(i);
            ChapterInfo catalogInfo = new ChapterInfo();
            // The position in the catalog is what the chapter source later compares with the
            // chapter count to detect the last chapter.
            catalogInfo.setLevel2(i);
            catalogInfo.setChapterId(catalog.chapterId);
            catalogInfo.setTitle(catalog.catalogName);
            catalogInfo.setVolumeId(catalog.subTitle);
            // Only the audio of the entry's first nested chapter is kept, or null when chapterList
            // is absent or empty.
            catalogInfo.setExtra(catalog.getFirstAudioUrl());
            // Page range, level, free flag and word count are fixed defaults here; the data
            // provider sets word count to 1 once chapter content has been loaded.
            catalogInfo.setStartPage(1);
            catalogInfo.setLevel(1);
            catalogInfo.setEndPage(0);
            catalogInfo.setFree(true);
            catalogInfo.setWordCount(0);
            chapterInfoList.add(catalogInfo);
        }
        return chapterInfoList;
    }

    /**
     * Empty input and parse failures both give null; JSON that parses to a null object also ends
     * here, because reading its fields throws inside the try.
     */
    public static GoldenPhraseData parseChapter(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ChapterContentJson chapterContent = new Gson().fromJson(json, ChapterContentJson.class);
            return new GoldenPhraseData(chapterContent.content, chapterContent.phrase);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it with the platform
     * default charset. Returns null if the file cannot be opened, if the read returns fewer bytes
     * than expected or if any I/O error occurs. The stream is closed on every path that opened it.
     */
    public static String readFileText(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            if (is.read(buffer) != size) {
                return null;
            }
            int start = 0;
            int length = buffer.length;
            return new String(buffer, start, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Gson binding for the top-level catalog document.
     */
    private static class CatalogListJson {

        @SerializedName("catalogList")
        private List<CatalogItemJson> catalogList;
    }

    /**
     * One catalog entry; its nested chapterList is read only for the first item's audio.
     */
    private static class CatalogItemJson {

        @SerializedName("chapterId")
        private String chapterId;

        @SerializedName("catalogName")
        private String catalogName;

        @SerializedName("subTitle")
        private String subTitle;

        @SerializedName("chapterList")
        private List<ChapterContentJson> chapterList;

        //获取该卷的第一章的音频地址
        private String getFirstAudioUrl() {
            if (CollectionUtils.isEmpty(chapterList)) {
                return null;
            }
            return chapterList.get(0).audioUrl;
        }
    }

    /**
     * Body of one chapter document; the same shape also appears nested inside each catalog entry.
     */
    private static class ChapterContentJson {

        @SerializedName("audio")
        private String audioUrl;

        @SerializedName("phrase")
        private String phrase;

        @SerializedName("content")
        private String content;
    }
}
