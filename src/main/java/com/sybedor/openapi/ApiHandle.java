/*
 * Wraps a remote file-storage open API as one signed HTTPS call per method, using OAuth 1.0 with
 * HMAC-SHA1. Every request method starts from getCommonParams, adds its own encoded parameters to
 * the sorted TreeMap, computes oauth_signature over that map with Utils.getSignature, and passes
 * the map to an HttpUtils call. The token methods reset the signing secret first. On a 200 result,
 * doWithAuthResult stores a new AuthInfo and rebuilds the static Utils.secret and
 * Utils.signKeySpec from the consumer secret and the token secret. A token call must therefore
 * succeed before the file methods, whose params then carry oauth_token; this signing state is
 * shared by every ApiHandle instance.
 */
package com.sybedor.openapi;

import android.util.Log;

import com.sybedor.openapi.hook.DownloadListener;
import com.sybedor.openapi.hook.UploadListener;
import com.sybedor.openapi.model.AuthInfo;
import com.sybedor.openapi.model.ConsumerInfo;
import com.sybedor.openapi.util.HttpUtils;
import com.sybedor.openapi.util.JsonMapper;
import com.sybedor.openapi.util.OAuthUrlEncoderUtils;
import com.sybedor.openapi.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * 开放平台接口操作类，每个方法对应一个接口，请求参数均按 OAuth 方式签名。
 */
public class ApiHandle {
	/**
	 * Holds the current token pair. It is null until setAuthInfo is called or a token call
	 * succeeds, and register sets it back to null; while it is non-null, getCommonParams adds its
	 * token to every request.
	 */
	private AuthInfo authInfo = null; // 授权信息
	private ConsumerInfo consumerInfo = null; // 应用注册信息
	/**
	 * Parses the JSON text found under the "return" key of a token response.
	 */
	private JsonMapper mapper = new JsonMapper();

	/**
	 * @return Return current AuthInfo info here.
	 */
	public AuthInfo getAuthInfo() {
		return authInfo;
	}

	/**
	 * Set authInfo for later auth info
	 */
	public void setAuthInfo(AuthInfo authInfo) {
		// Replaces only the token sent as oauth_token. The static signing secret in Utils is not
		// touched, so it still reflects the constructor or the last token call.
		this.authInfo = authInfo;
	}

	/**
	 * 签名算法中使用的请求参数。
	 */
	public enum Parameters {
		/**
		 * Each constant's name() is used verbatim as the request key, so renaming a constant
		 * changes what is sent and what is signed.
		 */
		authid, // 注册身份
		consumer_key,
		copts, // 获取转换路径用到的
		device_id, // 注册用到的
		expired, // 外链接口中使用
		fetch_file_number,
		f, // 获取转换路径用到的
		file,
		file_id,
		file_ids, // 彻底删除文件，多文件使用 | 分隔
		filter_ext,
		filter_type,
		name,
		oauth_nonce,
		oauth_callback, // 获取未授权的请求令牌使用的参数
		oauth_consumer_key,
		oauth_signature_method,
		oauth_signature,
		oauth_timestamp,
		oauth_token,
		oauth_verifier, // 获取授权的访问令牌使用的参数
		oauth_version,
		page, page_size, // 分页
		parent_id,
		password,
		publiclink_id, // 外链接口中使用
		r_oauth_username, // rAccessToken 中的用户名
		r_oauth_mode, // 授权模式
		start_file_id,
		size, // 创建上传连接
		username,
		v, // 获取转换路径用到的
		verification_code, // 验证码
		x_auth_username, // xAccessToken
		x_auth_password, // xAccessToken
		x_auth_mode, // xAccessToken
	}

	public static class ParamsValue {
		/**
		 * Fixed values sent as r_oauth_mode or x_auth_mode, and as the signature method and
		 * version params.
		 */
		public static String server_auth = "server_auth";
		public static String client_auth = "client_auth";
		public static String oauth_signature_method = "HMAC-SHA1"; // 签名方法
		public static String oauth_version = "1.0"; // 版本 , oauth 使用 1.0 版
	}

	/**
	 * 获取文件夹列表时使用的过滤类型。
	 */
	public enum FilterType {
		FileOnly, DirectoryOnly, All;

		/**
		 * 返回一个 integer 方式的值
		 */
		public Integer toInt() {
			// Maps the filter to the numeric filter_type that dir sends: FileOnly gives 1,
			// DirectoryOnly gives 2, and All gives 0.
			switch (this) {
			case FileOnly:
				return 1;
			case DirectoryOnly:
				return 2;
			default:
				return 0;
			}
		}
	}

	/**
	 * @param consumerInfo
	 *            应用注册信息
	 */
	public ApiHandle(ConsumerInfo consumerInfo) {
		super();
		this.consumerInfo = consumerInfo;
		// The key starts as the consumer secret plus "&" with an empty token part, which is the
		// OAuth 1.0 HMAC-SHA1 key form before any token exists. Because the field is static,
		// creating a second handle overwrites the key for the first.
		Utils.secret = consumerInfo.getOauthConsumerSecret() + "&";
	}

	/**
	 * 获取授权页面的地址。
	 * 
	 * @return 授权页面的路径
	 */
	public String getAuthorizeUrl() {
		// Returns only a prefix; the caller appends the request token obtained from requestToken.
		return "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";
	}

	/**
	 * 获得标准签名请求中的公共参数
	 * 
	 * @return 获得标准签名请求中的公共参数
	 */
	private TreeMap<String, String> getCommonParams() {
		// TreeMap keeps keys in ascending order, which gives the sorted parameter order that the
		// signature base string needs. Callers add to this same map, so the order in which they
		// insert does not matter.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(Parameters.oauth_consumer_key.name(),
				OAuthUrlEncoderUtils.encode(consumerInfo.getOauthConsumerKey(),
						true));
		params.put(Parameters.oauth_signature_method.name(),
				OAuthUrlEncoderUtils.encode(
						ParamsValue.oauth_signature_method, true));
		// Seconds since the epoch, by integer division: 1700000000123 ms / 1000 gives
		// "1700000000".
		params.put(Parameters.oauth_timestamp.name(),
				String.valueOf(System.currentTimeMillis() / 1000l));
		// A fresh nonce and timestamp per call mean each signed map belongs to the single request
		// it was built for.
		params.put(Parameters.oauth_nonce.name(), Utils.getNonce());
		params.put(Parameters.oauth_version.name(),
				OAuthUrlEncoderUtils.encode(ParamsValue.oauth_version, true));

		// Without stored token info, no oauth_token is sent, as for the first token requests and
		// for register.
		if (authInfo != null) {
			params.put(
					Parameters.oauth_token.name(),
					OAuthUrlEncoderUtils.encode(authInfo.getOauthToken(), true));
		}
		return params;
	}

	/**
	 * rAccessToken 授权登录，获取访问令牌。
	 * 
	 * @return 返回授权结果
	 * @throws IOException
	 */
	public Map<String, Object> rAccessToken(String oauth_username)
			throws IOException {
		Utils.signKeySpec = null; // 授权访问令牌前需要清空 SignKeySecret，重新生成密钥
		Utils.secret = consumerInfo.getOauthConsumerSecret() + "&";
		// The secret is reset before this call, but authInfo is not cleared here, so oauth_token
		// from an older token may still be added.
		TreeMap<String, String> params = getCommonParams();
		// 授权模式
		params.put(Parameters.r_oauth_mode.name(),
				OAuthUrlEncoderUtils.encode(ParamsValue.server_auth, true));
		params.put(Parameters.r_oauth_username.name(),
				OAuthUrlEncoderUtils.encode(oauth_username, false));
		// The signature covers every param put so far and is added last, so it never covers
		// itself. Any param put after this line would be sent without being signed.
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/rAccessToken", params),
						false));

		// Sent through doHttps with the signature carried in the same map.
		Map<String, Object> result = HttpUtils.doHttps(
				"https://openapi.sybedor.cn/open/rAccessToken", params);
		// On success, replaces authInfo and the static signing key, so every later call on any
		// handle is signed with the new token secret.
		doWithAuthResult(result);
		return result;
	}

	private void doWithAuthResult(Map<String, Object> result)
			throws IOException {
		// Only a "code" of "200" changes state. Any other result leaves authInfo and the
		// consumer-only secret as they were, and the raw map is still returned to the caller.
		if (result != null && result.get("code").equals("200")) {
			// 授权
			Map<String, Object> temp = mapper.mapper((String) result
					.get("return"));
			// The last AuthInfo argument is always 0 here; user_id, when present, is set on the
			// next lines.
			authInfo = new AuthInfo((String) temp.get("oauth_token"),
					(String) temp.get("oauth_token_secret"),
					(String) temp.get("charged_dir"), 0l);
			if (temp.get("user_id") != null)
				authInfo.setUser_id(Long.valueOf("" + temp.get("user_id")));
			// Builds the key as consumer secret + "&" + token secret, so "cs" and "ts" give
			// "cs&ts". The SecretKeySpec is then built from its UTF-8 bytes for HmacSHA1.
			Utils.secret = consumerInfo.getOauthConsumerSecret()
					+ "&"
					+ authInfo.getOauthTokenSecret();
			Utils.signKeySpec = new SecretKeySpec(Utils.secret.getBytes("UTF-8"),
					"HmacSHA1");
		}
	}

	/**
	 * xAccessToken 授权登录 获取授权的访问令牌方法
	 * 
	 */
	public Map<String, Object> xAccessToken(String kpId, String kpPwd)
			throws IOException {
		// Same reset as rAccessToken. The username and password travel as signed query params in
		// client_auth mode.
		Utils.signKeySpec = null; // 授权访问令牌前需要清空 SignKeySecret，重新生成密钥
		Utils.secret = consumerInfo.getOauthConsumerSecret() + "&";
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.x_auth_mode.name(),
				OAuthUrlEncoderUtils.encode(ParamsValue.client_auth, true));
		params.put(Parameters.x_auth_username.name(),
				OAuthUrlEncoderUtils.encode(kpId, false));
		params.put(Parameters.x_auth_password.name(),
				OAuthUrlEncoderUtils.encode(kpPwd, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/xAccessToken", params),
						false));

		Map<String, Object> result = HttpUtils.doHttps(
				"https://openapi.sybedor.cn/open/xAccessToken", params);

		doWithAuthResult(result);
		return result;
	}

	/**
	 * 获取未授权的 Request Token。
	 * 
	 * @throws IOException
	 */
	public Map<String, Object> requestToken(String oauthCallback)
			throws IOException {

		// Unlike the other token methods, this one does not reset the secret, so it is signed with
		// whatever key the previous call left. On success, doWithAuthResult stores the returned
		// request token as authInfo, and later common params carry it.
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.oauth_callback.name(),
				OAuthUrlEncoderUtils.encode(oauthCallback, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/requestToken", params),
						false));

		// Logs key names only, not values.
		Log.e("sg", "1111：" + params.keySet().toString());
		Map<String, Object> result = HttpUtils.doHttps(
				"https://openapi.sybedor.cn/open/requestToken", params);
		doWithAuthResult(result);
		return result;
	}

	/**
	 * 获取授权的 Access Token 服务。HTTP 方式为 GET 。
	 * 
	 */
	public Map<String, Object> accessToken(String oauth_token,
			String oauth_verifier) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		// Overrides any oauth_token that getCommonParams took from authInfo, so the token signed
		// and sent is the one the caller passed in.
		params.put(Parameters.oauth_token.name(),
				OAuthUrlEncoderUtils.encode(oauth_token, false));
		params.put(Parameters.oauth_verifier.name(),
				OAuthUrlEncoderUtils.encode(oauth_verifier, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/accessToken", params),
						false));

		Log.e("accessToken", "444:" + params.keySet().toString());
		Map<String, Object> result = HttpUtils.doHttps(
				"https://openapi.sybedor.cn/open/accessToken", params);
		doWithAuthResult(result);
		return result;
	}

	/**
	 * 授权认证，URL 是：https://www.sybedor.cn/open/authorize
	 */
	public Map<String, Object> authorize(String oauth_token) throws IOException {
		// Sends only oauth_token through doHttps, with no consumer key, nonce or signature.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(Parameters.oauth_token.name(), OAuthUrlEncoderUtils.encode(
				oauth_token, false));
		return HttpUtils.doHttps("https://www.sybedor.cn/open/authorize", params);
	}

	/**
	 * 获取用户信息的接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 */
	public Map<String, Object> user() throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/user", params), false));
		// From here on, requests go through HttpUtils.doGet rather than doHttps; the signing steps
		// stay the same in each method below.
		Map<String, Object> map = HttpUtils.doGet("https://openapi.sybedor.cn/open/user",
				params);
		return map;
	}

	/**
	 * 获取账号配额信息的接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 */
	public Map<String, Object> space() throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/space", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/space", params);
	}

	/**
	 * 
	 * 获取文件信息的接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 */
	public Map<String, Object> file(String file_id) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/file", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/file", params);
	}

	/**
	 * 快盘采用文件 ID 作为文件唯一的标识。文件 ID 在文件上传至快盘的时候自动创建，并且 ID 值永久不变。 文件 ID 为字符串格式。
	 * 新建文件夹，接口返回一个 json 格式 { "type":"folder", "file_id":"myfiles:364941" }
	 * type 参数表示对象的类型，分为文件/文件夹两种。file_id 为对象的 ID 值。 创建文件夹失败的时候，file_id
	 * 为文件同名的文件夹对应的 ID 值（在有同名文件的情况下创建文件夹会失败）
	 * 
	 * @param parent_id
	 *            父文件 ID
	 * @param name
	 *            新建文件夹名称
	 * @return json 格式
	 */
	public Map<String, Object> newFolder(String parent_id, String name)
			throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parent_id, false));
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(name, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/newFolder", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/newFolder", params);
	}

	/**
	 * 
	 * 获取文件夹内列表的接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @return json
	 */
	public Map<String, Object> dir(String file_id, FilterType filterType,
			Integer page, Integer pageSize) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.filter_type.name(),
				String.valueOf(filterType.toInt()));
		// A page of 0 leaves out both page and page_size, so pageSize is ignored in that case.
		// page is unboxed for this comparison, so it must not be null.
		if (page != 0) {
			params.put(Parameters.page.name(), String.valueOf(page));
			params.put(Parameters.page_size.name(), String.valueOf(pageSize));
		}
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/dir", params), false));

		return HttpUtils.doGet("https://openapi.sybedor.cn/open/dir", params);
	}

	/**
	 * 
	 * 文件或文件夹重命名接口服务 返回 json 格式
	 * 
	 * @param file_id
	 *            文件或文件夹的 ID 值
	 * @param name
	 *            文件或文件夹要改的名称
	 * @return json {"type":"folder","file_id":"myfiles:364941"}
	 * @throws IOException
	 */
	public Map<String, Object> rename(String file_id, String name)
			throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(name, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/rename", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/rename", params);
	}

	/**
	 * 
	 * 文件或文件夹移动接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @param file_id
	 *            文件或文件夹 ID 值
	 * @param parent_id
	 *            移动至的父文件夹 ID
	 * @param name
	 *            文件或文件夹移动至改名称
	 * @return {"type":"file","file_id":"mydisk:364941"}
	 * @throws IOException
	 */
	public Map<String, Object> move(String file_id, String parent_id,
			String name) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parent_id, false));
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(name, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/move", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/move", params);
	}

	/**
	 * 文件或文件夹复制接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @param file_id
	 *            文件或文件夹 ID 值
	 * @param parent_id
	 *            复制至的父文件夹 ID
	 * @param name
	 *            文件或文件夹复制后的名称
	 * @return {"type":"file","file_id":"mydisk:364941"}
	 */
	public Map<String, Object> copy(String file_id, String parent_id,
			String name) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parent_id, false));
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(name, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/copy", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/copy", params);
	}

	/**
	 * 
	 * 文件或文件夹删除接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @param file_id
	 *            文件或文件夹 ID 值
	 */
	public Map<String, Object> delete(String file_id) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/delete", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/delete", params);
	}

	/**
	 * 
	 * 获取回收站列表的接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @param page
	 *            page_size 分页参数
	 * @return json 格式
	 */
	public Map<String, Object> recycle(Integer page, Integer pageSize)
			throws IOException {
		TreeMap<String, String> params = getCommonParams();
		// Unlike dir, this always sends page and page_size, even when they are 0.
		params.put(Parameters.page.name(), String.valueOf(page));
		params.put(Parameters.page_size.name(), String.valueOf(pageSize));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/recycle", params), false));

		return HttpUtils.doGet("https://openapi.sybedor.cn/open/recycle", params);
	}

	/**
	 * 
	 * 获得某个文件或者目录的操作历史日志。返回 json 格式
	 * 
	 */
	public Map<String, Object> history(String file_id) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/history", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/history", params);
	}

	/**
	 * 文件或文件夹恢复接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。<br>
	 * 参数说明： file_id        文件或文件夹 ID 值(文件或文件夹的 ID 值可以通过调用 recycle 接口获得)<br>
	 * parent_id 恢复至的父文件夹 ID
	 * 
	 * @param String
	 *            file_id
	 * @param String
	 *            parent_id
	 * @return map
	 */
	public Map<String, Object> recover(String file_id, String parent_id)
			throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parent_id, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/recover", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/recover", params);
	}

	/**
	 * 文件或文件夹彻底删除接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。<br>
	 * 参数说明： file_id 文件或文件夹 ID 值（文件或文件夹的 ID 值可以通过调用 recycle 接口获得） | 分隔多个 ID
	 * 值
	 * 
	 * @param file_ids
	 * @return map
	 */
	public Map<String, Object> cleanRecycle(String file_ids) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		// Several IDs go in one value joined by "|", such as "a|b", and are encoded as a single
		// parameter.
		params.put(Parameters.file_ids.name(),
				OAuthUrlEncoderUtils.encode(file_ids, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/cleanRecycle", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/cleanRecycle", params);
	}

	/**
	 * 获取文件外链接口服务,返回规定的 json 格式数据。HTTP 方式为 GET 。<br>
	 * 
	 * @param String
	 *            file_id 文件或文件夹的 ID 值
	 * @param String
	 *            name 外链的名称
	 * @param int expired 外链失效的时间
	 * @return map
	 */
	public Map<String, Object> getPubliclink(String file_id, String name,
			int expired) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(file_id, false));
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(name, false));
		// expired is turned into decimal text before encoding, so 3600 becomes "3600".
		params.put(Parameters.expired.name(),
				OAuthUrlEncoderUtils.encode(String.valueOf(expired), false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/getPubliclink", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/getPubliclink", params);
	}

	/**
	 * 删除文件外链 外链删除接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。<br>
	 * 
	 * @param String
	 *            publiclink_id 要删除的外链
	 * @return Map
	 */
	public Map<String, Object> delPubliclink(String publiclink_id)
			throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.publiclink_id.name(),
				OAuthUrlEncoderUtils.encode(publiclink_id, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/delPubliclink", params), false));
		return HttpUtils.doGet("https://openapi.sybedor.cn/open/delPubliclink", params);
	}

	/**
	 * 获取注册验证码图片接口服务，返回规定的 json 格式数据。HTTP 方式为 GET 。
	 * 
	 * @return Map
	 */
	public Map<String, Object> verificationURL() throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://openapi.sybedor.cn/open/verificationURL", params),
						false));
		return HttpUtils
				.doGet("https://openapi.sybedor.cn/open/verificationURL", params);
	}

	/**
	 * 快盘会员注册服务,返回规定的 json 格式数据。HTTP 方式为 POST 。<br>
	 * 
	 * @param String
	 *            username 注册账户名<br>
	 * @param String
	 *            password 注册密码<br>
	 * @param String
	 *            verification_code 验证码图片上的字符串<br>
	 * @param String
	 *            authid 授权 ID<br>
	 * @param String
	 *            device_id 客户端设备标识字符串
	 * @return Map
	 */
	public Map<String, Object> register(String username, String password,
			String verification_code, String authid, String device_id)
			throws IOException {
		// Clearing authInfo and resetting the secret signs the registration with the consumer key
		// alone and no oauth_token. The token state stays cleared after the call.
		authInfo = null;
		Utils.signKeySpec = null; // 授权访问令牌前需要清空 SignKeySecret，重新生成密钥
		Utils.secret = consumerInfo.getOauthConsumerSecret() + "&";
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.username.name(),
				OAuthUrlEncoderUtils.encode(username, false));
		params.put(Parameters.verification_code.name(),
				OAuthUrlEncoderUtils.encode(verification_code, false));
		params.put(Parameters.authid.name(),
				OAuthUrlEncoderUtils.encode(authid, false));
		params.put(Parameters.device_id.name(),
				OAuthUrlEncoderUtils.encode(device_id, true));
		params.put(Parameters.password.name(),
				OAuthUrlEncoderUtils.encode(password, false));

		// Signed as POST. The password is still in the map at this point, so it is part of the
		// signature.
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.POST,
								"https://openapi.sybedor.cn/open/register", params), false));

		// 密码参与签名，但放在请求体中发送
		params.remove(Parameters.password.name());

		// The body carries the raw password, not the encoded form that was signed.
		return HttpUtils.doHttpsPost("https://openapi.sybedor.cn/open/register", params,
				Parameters.password.name() + "=" + password);
	}

	/**
	 * 获取文档转换后文件路径接口。HTTP 方式为 GET 。<br>
	 * 
	 * @param String
	 *            f 文件ID
	 * @param String
	 *            v 文档版本号
	 * @param String
	 *            copts 转换参数
	 * @return Map
	 */
	public Map<String, Object> getmedia(String f, String v, String copts)
			throws IOException {
		// Same signing flow, sent to a separate conversion host. Note that v is encoded with the
		// true flag, unlike f and copts.
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.f.name(), OAuthUrlEncoderUtils.encode(f, false));
		params.put(Parameters.v.name(), OAuthUrlEncoderUtils.encode(v, true));
		params.put(Parameters.copts.name(),
				OAuthUrlEncoderUtils.encode(copts, false));
		params.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils
				.encode(Utils.getSignature(Utils.HttpMethod.GET,
						"https://conv.sybedor.cn/getmedia", params), false));

		return HttpUtils.doGet("https://conv.sybedor.cn/getmedia", params);
	}

	/***
	 * 获取用户每日积分的一个接口
	 * 
	 * @return
	 * @throws IOException
	 */
	public Map<String, Object> sign() throws IOException {
		// Signed with the current token like the file calls, but sent to a different host.
		TreeMap<String, String> params = getCommonParams();
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://point.wps.cn/kpoints/submit/sign", params), false));
		return HttpUtils.doGet("https://point.wps.cn/kpoints/submit/sign", params);
	}

	/***
	 * 上传文件
	 * 
	 * @param filePath
	 * @param saveName
	 * @param parentId
	 * @return
	 */
	public Map<String, Object> upload(String filePath, String saveName,
			String parentId, UploadListener listener) throws Exception {
		// Checking existence before opening makes a missing path fail with FileNotFoundException
		// before any params are built.
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		long size = file.length();
		InputStream in = new FileInputStream(file);
		// Passes the open stream and the file's length to the stream overload, which does the
		// signing and the sending.
		return upload(in, size, saveName, parentId, listener);
	}

	/***
	 * 上传数据
	 * 
	 * @param is
	 *            数据流
	 * @param size
	 *            数据流长度
	 * @param saveName
	 *            保存名称
	 * @param parentId
	 *            父ID
	 * @return
	 */
	public Map<String, Object> upload(InputStream is, long size,
			String saveName, String parentId, UploadListener listener)
			throws Exception {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(saveName, false));
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parentId, true));
		// size is signed as plain decimal text and should match the number of bytes the stream
		// yields.
		params.put(Parameters.size.name(), String.valueOf(size));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.POST,
								"https://ufaclient.wps.cn/o/upload", params), false));
		// The content type comes from saveName through Utils.getContentType. The stream and the
		// listener are passed to doUpload, which sends the data.
		return HttpUtils.doUpload("https://ufaclient.wps.cn/o/upload", params,
				Utils.getContentType(saveName), is, listener);
	}

	/***
	 * 下载文件到数据流中
	 * 
	 * @param fileId
	 *            文件id
	 * @param os
	 *            数据流
	 * @return
	 */
	public Map<String, Object> download(String fileId, OutputStream os,
			DownloadListener listener) throws IOException {
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(fileId, false));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.POST,
								"https://ufaclient.wps.cn/o/download", params), false));
		// HttpUtils.doDownload writes the response bytes into os; the listener is passed along to
		// it.
		return HttpUtils.doDownload("https://ufaclient.wps.cn/o/download", params, os,
				listener);
	}

	/***
	 * 下载文件到文件系统中
	 * 
	 * @param fileId
	 *            文件id
	 * @param savePath
	 *            保存路径
	 * @return
	 */
	public Map<String, Object> download(String fileId, String savePath,
			DownloadListener listener) throws IOException {
		File file = new File(savePath);
		// FileOutputStream creates or truncates the file at savePath before the request is made.
		return download(fileId, new FileOutputStream(file), listener);
	}

	/***
	 * 获取上载使用的URL
	 * 
	 * @param size
	 *            上传文件大小
	 * @param saveName
	 *            保存名称
	 * @param parentId
	 *            父目录ID
	 * @return
	 */
	public String getUploadUrl(long size, String saveName, String parentId) {
		// Builds exactly the params that upload would send, signed as POST, but returns them as a
		// URL instead of uploading. The nonce and timestamp inside are fixed at the moment of this
		// call.
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.name.name(),
				OAuthUrlEncoderUtils.encode(saveName, false));
		params.put(Parameters.parent_id.name(),
				OAuthUrlEncoderUtils.encode(parentId, true));
		params.put(Parameters.size.name(), String.valueOf(size));
		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.POST,
								"https://ufaclient.wps.cn/o/upload", params), false));
		// formatParams turns the map into the query string. oauth_signature is already in the map,
		// so the URL carries it.
		return "https://ufaclient.wps.cn/o/upload" + "?" + HttpUtils.formatParams(params);
	}

	/***
	 * 获取下载用的URL
	 * 
	 * @param fileId
	 *            下载文件id
	 * @return
	 */
	public String getDownloadUrl(String fileId) {
		// Like getUploadUrl, this returns a signed URL instead of making the request. This one is
		// signed with GET.
		TreeMap<String, String> params = getCommonParams();
		params.put(Parameters.file_id.name(),
				OAuthUrlEncoderUtils.encode(fileId, false));

		params.put(
				Parameters.oauth_signature.name(),
				OAuthUrlEncoderUtils.encode(
						Utils.getSignature(Utils.HttpMethod.GET,
								"https://ufaclient.wps.cn/o/download", params), false));
		return "https://ufaclient.wps.cn/o/download" + "?" + HttpUtils.formatParams(params);
	}
}
