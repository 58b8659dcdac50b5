/*
 * Callback contract for upload progress: a start, then percentages, then completion.
 */
package com.sybedor.openapi.hook;

/**
 * 上传的进度：开始、百分比、完成
 */
public interface UploadListener {
	void start();

	void progress(int percent);

	void completed();
}
