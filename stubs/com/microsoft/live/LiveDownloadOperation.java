/*
 * Stand-in for a finished download of the Live SDK (com.microsoft.live): the file's bytes.
 */
package com.microsoft.live;

import java.io.InputStream;

public class LiveDownloadOperation {
	private final InputStream mStream;

	LiveDownloadOperation(InputStream stream) {
		mStream = stream;
	}

	public InputStream getStream() {
		return mStream;
	}
}
