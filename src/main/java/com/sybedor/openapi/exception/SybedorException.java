/*
 * Checked exception for failed open platform requests, built either from a message or from a
 * wrapped cause.
 */
package com.sybedor.openapi.exception;

/**
 * 开放平台的请求失败：服务器没有应答或者应答的不是成功
 */
public class SybedorException extends Exception {
	private static final long serialVersionUID = 1L;

	public SybedorException(String message) {
		super(message);
	}

	public SybedorException(Throwable cause) {
		super(cause);
	}
}
