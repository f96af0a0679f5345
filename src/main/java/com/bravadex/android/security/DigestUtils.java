/*
 * Hashing helpers that turn text or file contents into MD5 hex strings, sharing toHex for
 * formatting; Sha1Utils also uses toHex. md5Text and md5File return null on empty text, a missing
 * file or a failed digest instead of throwing. md5Key formats its digest itself rather than
 * through toHex.
 */
package com.bravadex.android.security;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * 传入字符串，获取处理后的MD5字符串
     * @param showUpperCase 是否输出大写字母
     */
    public static String md5Text(String sStr, boolean showUpperCase) {
        // Null or empty text returns null rather than a hash of zero bytes.
        if(TextUtils.isEmpty(sStr)){
            return null;
        }
        try {
            // Text is encoded as UTF-8, so the same string hashes the same whatever the default
            // charset is.
            byte[] bytes = sStr.getBytes(Charset.forName("UTF-8"));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            byte[] digest = md5.digest();
            return toHex(digest, "", showUpperCase);//格式化
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 传入字符文件，获取处理后的MD5字符串
     */
    public static String md5File(File file, boolean showUpperCase) {
        // A missing file returns null before any stream is opened.
        if(!file.exists()){
            return null;
        }
        // The file is read in 1 KB chunks, so it never has to fit in memory.
        byte[] buf = new byte[1024];//文件缓冲区
        InputStream ins = null;
        try {
            ins = new FileInputStream(file);

            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int len = 0;
            // Only the bytes read in each pass go to the digest, so a short last chunk doesn't
            // pull in stale buffer data.
            while ((len = ins.read(buf)) > 0) {
                messagedigest.update(buf, 0, len);//更新文件内容
            }
            byte[] digest = messagedigest.digest();
            return toHex(digest, "", showUpperCase);//格式化
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether hashing succeeds or fails; errors on close are only
            // printed.
            if(ins!=null){
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /***
     * 格式化字符串（大小写，分隔符等）
     * @return String
     */
    public static String toHex(byte[] bytes, String delimiter, boolean showUpperCase) {
        StringBuilder sb = new StringBuilder();
        String hexChar = null;
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a signed byte into 0..255, so -1 gives "ff" rather than a
            // sign-extended value.
            hexChar = Integer.toHexString(aByte & 0xFF);
            if (showUpperCase) {
                hexChar = hexChar.toUpperCase();
            }
            // Single-digit values get a leading zero so each byte takes two characters, e.g. 10
            // becomes "0a"; with an empty delimiter a 16-byte MD5 gives 32 characters.
            if (hexChar.length() == 1) {
                sb.append("0");
            }
            // The delimiter is appended after every byte, the last one included.
            sb.append(hexChar).append(delimiter);
        }
        return sb.toString();
    }

    /**
     * 明文转MD5
     */
    public static String md5Key(String cacheKey) {
        String cacheKeyCode = null;
        // Null keys and keys ending in a slash get no hash and return null.
        if (null == cacheKey || cacheKey.endsWith("/")) {
            return null;
        }
        try {
            MessageDigest msd = MessageDigest.getInstance("MD5");
            byte[] bytes = msd.digest(cacheKey.getBytes("UTF-8"));
            StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
            }
            cacheKeyCode = md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheKeyCode;
    }



}
