/*
 * Parses JSON text, given directly or read fully from a stream as UTF-8, with one JSONReader
 * reused by each instance, and casts the result to a map.
 */
package com.sybedor.openapi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.stringtree.json.JSONReader;

public class JsonMapper {
	
	private JSONReader reader = new JSONReader();
	
	public HashMap<String, Object> mapper(InputStream is) throws IOException {
		return (HashMap<String, Object>) reader.read(Utils.getContent(is));
	}
	
	public HashMap<String, Object> mapper(String json){
		return (HashMap<String, Object>) reader.read(json);
	}
}
