package com.sybedor.openapi.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.stringtree.json.JSONReader;

public class JsonMapper {
	
	private JSONReader reader = new JSONReader();
	
	public HashMap<String, Object> mapper(InputStream is) throws UnsupportedEncodingException {
		return (HashMap<String, Object>) reader.read(Utils.getContent(is));
	}
	
	public HashMap<String, Object> mapper(String json){
		return (HashMap<String, Object>) reader.read(json);
	}
}
