/*
 * Stand-in for a finished request of the Live SDK (com.microsoft.live): the JSON object answered.
 */
package com.microsoft.live;

import org.json.JSONObject;

/**
 * Unlike the Live SDK's LiveOperation, it holds only the parsed result: no method, path, raw text
 * or user state.
 */
public class LiveOperation {
	private final JSONObject mResult;

	LiveOperation(JSONObject result) {
		mResult = result;
	}

	public JSONObject getResult() {
		return mResult;
	}
}
