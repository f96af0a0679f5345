/*
 * Checked exception for a book file in an unsupported or malformed format; it stores only the
 * message.
 */
package com.melnetro.android.reader.exception;

/**
 * 书籍文件格式异常.
 * 
 */
public class BookFormatException extends ReaderException {

    /**
     * 生成序列化ID.
     * */
    private static final long serialVersionUID = -4693742977168985087L;

    /**
     * 构造方法.
     * 
     * @param message
     *            异常内容
     */
    public BookFormatException(String message) {
        super(message);
    }

}
