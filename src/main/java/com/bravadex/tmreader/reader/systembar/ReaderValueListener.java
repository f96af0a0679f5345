package com.bravadex.tmreader.reader.systembar;

/**
 * 阅读按钮更改监听
 *
 */
public interface ReaderValueListener {
    /**
     * 通知阅读设置改变
     *
     * @param value
     */
    void onChanged(int value);
}
