/*
 * Wraps one HTTP POST. Parameters and headers are collected first; doPost then sends them once as
 * a UTF-8 form body (or sends a body set with setEntity) and keeps the response. The getters read
 * the stored status code and body afterwards, so they depend on doPost having run and succeeded.
 */
package lordatix.filexpert.baidu.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * 以post方式提交表单
 * 
 */
public class HttpPoster {

	/**
	 * Form fields gathered by setParameter and setParameters; they are used only when the list is
	 * non-empty.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	// 请求类
	private HttpPost post;
	// 客户端
	private HttpClient client = NetworkUtil.getHttpClient();
	// 服务器响应类
	private HttpResponse response;
	// 服务器响应码
	private int resultCode = -1;

	public HttpPoster(String url) {
		post = new HttpPost(url);
	}

	/**
	 * 提交表单
	 * 
	 * @return 如没有错误返回true
	 */
	public boolean doPost() {
		try {
			UrlEncodedFormEntity e;
			// With no form fields, any entity set through setEntity stays on the request; with
			// fields, the form body replaces it.
			if (!params.isEmpty()) {
				e = new UrlEncodedFormEntity(params, "utf-8");
				post.setEntity(e);
			}
			response = client.execute(post);
			resultCode = response.getStatusLine().getStatusCode();
			// true means a response arrived, whatever its status; getResultCode gives the status.
			return true;
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Encoding, protocol and I/O failures all return false, and on a first call resultCode
		// stays at -1.
		return false;
	}

	/**
	 * 批量参数插入
	 * 
	 * @param params
	 */
	public void setParameters(List<NameValuePair> params) {
		this.params.addAll(params);
	}

	/**
	 * 插入参数
	 * 
	 * @param one
	 */
	public void setParameter(NameValuePair one) {
		params.add(one);
	}

	/**
	 * 设置请求头
	 * 
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value) {
		post.setHeader(name, value);
	}

	public void setEntity(HttpEntity entity) {
		post.setEntity(entity);
	}

	public String getContentAsString() {
		String rtn = "";
		// The body is read only for status 200 and is URL-decoded after reading; any other status
		// gives an empty string.
		if (resultCode == HttpStatus.SC_OK) {
			try {
				rtn = EntityUtils.toString(response.getEntity());
				rtn = URLDecoder.decode(rtn);
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}
		return rtn;
	}

	public int getResultCode() {
		return resultCode;
	}

	public InputStream getInputStream() {
		InputStream in = null;
		// Returns null when the content cannot be obtained.
		try {
			in = response.getEntity().getContent();
		} catch (IllegalStateException e) {
			in = null;
		} catch (IOException e) {
			Log.e("下载失败", "", e);
			in = null;
		}
		return in;
	}
}
