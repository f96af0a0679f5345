/*
 * Holds one upload file's name, content type and the stream its bytes are read from.
 */
package com.bravadex.android.network;

import java.io.InputStream;

/**
 * Description:上传文件描述体
 */
public class FileEntry {
    public String fileName;
    public String contentType;
    public InputStream inputStream;
}
