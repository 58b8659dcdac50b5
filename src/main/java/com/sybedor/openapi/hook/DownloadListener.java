/*
 * Callback contract for download progress: a start, then percentages, then completion.
 */
package com.sybedor.openapi.hook;

/**
 * 下载的进度：开始、百分比、完成
 */
public interface DownloadListener {
	void start();

	void progress(int percent);

	void completed();
}
