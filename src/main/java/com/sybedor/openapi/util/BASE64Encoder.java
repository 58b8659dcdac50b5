/*
 * Wraps Android Base64 to encode bytes as a single line with no line breaks.
 */
package com.sybedor.openapi.util;

import android.util.Base64;

/**
 * 签名用的Base64编码(不换行)
 */
public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
