/*
 * Single-value enum naming the root directory a session may access.
 */
package com.sybedor.openapi.session;

/**
 * 会话可以访问的根目录：APP_FOLDER是授权时分配给应用的目录(charged_dir)
 */
public enum Root {
	APP_FOLDER
}
