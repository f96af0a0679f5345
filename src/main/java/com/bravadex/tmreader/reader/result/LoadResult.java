/*
 * Carries the outcome of opening a book: a status code, an error message and, on success, the
 * local file path.
 */
package com.bravadex.tmreader.reader.result;

/**
 * 阅读器打开书籍的结果
 */
public class LoadResult {
    /**
     * Stays -2 until a caller sets it; loadEpub sets -3 on failure and 2 on success.
     */
    private int statusCode = -2;     // 状态码
    private String message;       // 错误信息
    private String filePath;      // 本地打开时的书籍文件路径


    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
