/*
 * Checked base exception; each other exception shown here extends it, directly or through
 * ComposeException.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 阅读器异常基类
 */
public class ReaderException extends Exception {

	/** @serial */
	private static final long serialVersionUID = 1L;

	public ReaderException(String detailMessage) {
		super(detailMessage);
	}
}
