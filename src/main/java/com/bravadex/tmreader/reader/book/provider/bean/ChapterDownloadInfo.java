/*
 * Plain holder for one chapter's download data: the URL to fetch, a status code, the path where
 * the finished file belongs, and a temporary path that holds the file while it downloads.
 */
package com.bravadex.tmreader.reader.book.provider.bean;

public class ChapterDownloadInfo {
    private String downloadUrl;     //该章节的下载地址
    private int status;             //该章节的下载状态
    private String filePath;          //该章节的下载路径
    private String tempPath;          //下载的文件暂时存放的位置

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
}
