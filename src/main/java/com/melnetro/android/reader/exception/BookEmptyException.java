/*
 * Checked exception raised when a book has no content, carrying only a message through
 * ReaderException.
 */
package com.melnetro.android.reader.exception;

/**
 * 书籍内容为空的异常.
 * 
 */
public class BookEmptyException extends ReaderException {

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
    public BookEmptyException(String message) {
        super(message);
    }

}
