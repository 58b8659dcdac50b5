/*
 * Supplies VDiskAPI's shared request pieces: lowercase hex encoding for signatures, and a form
 * POST that prefixes each relative query with the server base from a system property, falling back
 * to DEFAULT_SERVER.
 */
package com.valrono;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import lordatix.filexpert.baidu.utils.NetworkUtil;

public class VDiskHelper {
	static List<NameValuePair> params ;
    static final byte[] HEX_CHAR_TABLE = {
        (byte)'0', (byte)'1', (byte)'2', (byte)'3',
        (byte)'4', (byte)'5', (byte)'6', (byte)'7',
        (byte)'8', (byte)'9', (byte)'a', (byte)'b',
        (byte)'c', (byte)'d', (byte)'e', (byte)'f'
      };
    
    /**
     * Each byte yields two characters, high nibble first; for example -85 masks to 171, giving "a"
     * then "b". The output is twice as long as the input.
     */
    public static String getHexString(byte[] raw)
            throws UnsupportedEncodingException
          {
            byte[] hex = new byte[2 * raw.length];
            int index = 0;
            for (byte b : raw) {
              // Masking with 0xFF keeps negative bytes from sign-extending into an index past 15.
              int v = b & 0xFF;
              hex[(index++)] = HEX_CHAR_TABLE[(v >>> 4)];
              hex[(index++)] = HEX_CHAR_TABLE[(v & 0xF)];
            }

            return new String(hex, "ASCII");
    }
    
	/**
	 * Returns null instead of throwing when encoding or execution fails; callers then fail when
	 * reading the status line.
	 */
	public static HttpResponse httpPost(String url,List<NameValuePair> params){
    	HttpResponse response=null;
    	HttpClient client=NetworkUtil.getHttpClient();
    	HttpPost httpPost=new HttpPost(System.getProperty(VDiskConstant.SERVER_PROPERTY, VDiskConstant.DEFAULT_SERVER)+url);
    	try{
    		// Parameters are URL-encoded as UTF-8 form fields.
    		httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
    		response=client.execute(httpPost);
    	}catch(Exception e){
    		Log.e("FE",e.toString());
    	}
    	return response;
    }
}
