/*
 * Reports the outcome of loading one chapter: the chapter id as text, a result code, a user-facing
 * message, and whether the content is on disk.
 */
package com.bravadex.tmreader.reader.book.provider.bean;

/**
 * 章节下载结果类
 */
public class ChapterLoadResult {
    private String cid;
    private String msg;
    private int resultCode;
    private int fromLocal;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setFromLocal(int fromLocal) {
        this.fromLocal = fromLocal;
    }

    /**
     * Only the value 1 counts as local, so the default 0 and any other value read as false.
     */
    public boolean isFromLocal() {
        return fromLocal == 1;
    }
}
