/*
 * Wraps a remote disk service's form-POST API: getToken signs the account credentials with
 * HMAC-SHA256 and stores the returned token, and later calls send that token through
 * VDiskHelper.httpPost. Each request clears and refills the one shared params list, then checks
 * for HTTP 200 and an err_code of "0". On success it copies the response's dologid back into the
 * field for the next call. Path-based operations first resolve a folder id with getDirId, while
 * rename, delete, copy, share and download work on ids taken from listing results. Failures of any
 * kind come back as null or false rather than as exceptions.
 */
package com.valrono;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider.VdiskFeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskUtil;
import lordatix.filexpert.baidu.FileLister;

public class VDiskAPI implements VDiskConstant {
	/**
	 * Null until getToken gets an err_code of "0"; isTokenNull lets callers check whether a login
	 * has succeeded.
	 */
	private String token=null;
	/**
	 * Starts null and is sent with most requests; each successful response that carries a dologid
	 * replaces it, so the value always comes from the last successful call.
	 */
	private String dologid=null;
	/**
	 * One list shared by all methods: each request clears and refills it before posting, so two
	 * calls on the same instance must not run at the same time.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public boolean isTokenNull(){
		return token==null;
	}
	
	/**
	 * Runs the login on a new thread and spins on finished until that thread ends, so the caller
	 * blocks for the whole request; afterwards token is set only if the server answered 200 with
	 * err_code "0".
	 */
	public void getToken(final String account, final String password,final String appkey,
			final String appsecret,final String app_type){
		final AtomicBoolean finished=new AtomicBoolean(false);
		new Thread(){
			public void run() {
				try{
					SecretKeySpec signingKey = new SecretKeySpec(appsecret.getBytes("UTF-8"), "HmacSHA256");
				    Mac mac = Mac.getInstance("HmacSHA256");
				    mac.init(signingKey);
				    // The same millisecond value goes into both the signed string and the time
				    // parameter, so the server can rebuild the string and check the signature.
				    long time=System.currentTimeMillis();
				    // Keys are signed in alphabetical order as account, appkey, password, time;
				    // the MAC bytes are then sent as lowercase hex.
				    byte[] rawHmac=mac.doFinal(String.format("account=%s&appkey=%s&password=%s&time=%s",account,appkey,password,time).
				    		getBytes("iso8859-1"));
				    params.clear();
				    params.add(new BasicNameValuePair("account",account));
				    params.add(new BasicNameValuePair("password",password));
				    params.add(new BasicNameValuePair("appkey",appkey));
				    params.add(new BasicNameValuePair("time",((Long)time).toString()));
				    params.add(new BasicNameValuePair("signature",VDiskHelper.getHexString(rawHmac)));
				    // app_type is optional and is never part of the signed string.
				    if(app_type!=null)
				    	 params.add(new BasicNameValuePair("app_type",app_type));
				    HttpResponse response=VDiskHelper.httpPost("?m=auth&a=get_token",params);
				    // Every exit path sets finished, otherwise the spin loop below would never
				    // end.
				    if(response.getStatusLine().getStatusCode()!=200){
				    	finished.set(true);
				    	return;
				    }
				    	
				    String result=EntityUtils.toString(response.getEntity()); 
				    JSONObject json=new JSONObject(result);
				    if(!json.getString("err_code").equals("0")){
				    	finished.set(true);
				    	return;
				    }
				    JSONObject jObject=json.getJSONObject("data");
				    token=jObject.getString("token");
				    VdiskUtil.saveInfo();
				    finished.set(true);
				}catch(Throwable e){
					e.printStackTrace();
					finished.set(true);
		}
			}
			}.start();
		// Returns only after the worker has set finished on one of its exit paths.
		while(true){
			if(finished.get()){
				break;
			}
		}
	}
	
    /**
     * Turns a path into a folder id: "/" or "" map to the root id "0" without a request, while
     * "/docs//work" becomes "/docs/work" and is looked up on the server.
     */
    public String getDirId(String path){
    	path=path.replace("//","/");
    	if(path.equals("/") || TextUtils.isEmpty(path))
    		return "0";
    	try{
    	params.clear();
    	params.add(new BasicNameValuePair("token",token));
    	params.add(new BasicNameValuePair("path",path));
    	params.add(new BasicNameValuePair("dologid",dologid));
    	HttpResponse response=VDiskHelper.httpPost("?m=dir&a=get_dirid_with_path",params);
    	if(response.getStatusLine().getStatusCode()!=200)
    		return null;
    	String result=EntityUtils.toString(response.getEntity());
    	JSONObject json=new JSONObject(result);
    	if(!json.getString("err_code").equals("0"))
    		return null;
    	
    	dologid=json.getString("dologid");
    	JSONObject jObject=json.getJSONObject("data");
    	return jObject.getString("id");
    }catch(Exception e){
    	return null;
    }
    }
    
    /**
     * Resolves path to an id, then fetches that folder's list; returns null if either step fails,
     * so null means failure, not an empty folder.
     */
    public List<VdiskFeLogicFile> getListFiles(String path){
    	path=path.replace("//","/");
    	String dirId=getDirId(path);
    	if(dirId==null)
    		return null;
    	try{
    	params.clear();
    	params.add(new BasicNameValuePair("token",token));
    	params.add(new BasicNameValuePair("dir_id",dirId));
    	HttpResponse response=VDiskHelper.httpPost("?m=dir&a=getlist",params);
    	if(response.getStatusLine().getStatusCode()!=200)
    		return null;
    	String result=EntityUtils.toString(response.getEntity());
    	JSONObject json=new JSONObject(result);
    	if(!json.getString("err_code").equals("0"))
    		return null;
    	JSONObject jTemp=json.getJSONObject("data");
    	JSONArray jArray=jTemp.getJSONArray("list");
    	if(jArray!=null){
    		List<VdiskFeLogicFile> files=new ArrayList<VdiskFeLogicFile>(jArray.length());
    		for(int i=0;i<jArray.length();++i){
    			JSONObject jObject=jArray.getJSONObject(i);
    			// Entries without ltime are skipped entirely.
    			if(!jObject.has("ltime"))
    				continue;
    			boolean isFolder=true;
    			String id=jObject.getString("id");
    			String name= jObject.getString("name");
    			// Folders keep these file-only fields as empty strings.
    			String dir_id="",length="",md5="",sha1="",url="";
    			String ctime=jObject.getString("ctime");
    			String ltime=jObject.getString("ltime");
    			// entries with a "type" are files, the rest are folders
    			if(jObject.has("type")){
    				dir_id=jObject.getString("dir_id");
    				length=jObject.getString("length");
    				md5=jObject.getString("md5");
    				sha1=jObject.getString("sha1");
    				url=jObject.getString("url");
    				isFolder=false;
    			}
    		// Each entry creates a fresh VdiskDataProvider only to build its inner
    		// VdiskFeLogicFile, and path is stored as the entry's parent path.
    		VdiskFeLogicFile file = new VdiskDataProvider(FileLister.getInstance(),
    					new VdiskDataViewProvider(), -1).new VdiskFeLogicFile(name, 
    					id, dir_id, ctime,ltime,length, md5, sha1, path,url,
    					isFolder, true);
    			files.add(file);
    		}
    		// dologid is taken only after every entry has parsed, so a parse error partway through
    		// the list leaves the previous value.
    		dologid=json.getString("dologid");
    		return files;
    	}
    	else return null;
    	}catch(Exception e){
    		return null;
    	}
    }
   
    /**
     * The parent is sent both by name and by id: for "/docs/work" parent_name is "work", and for
     * "/" it is "" while getDirId gives "0".
     */
    public boolean createFolder(String path,String create_name){
    	path=path.replace("//","/");
    	String parent_name="";
    	if(!TextUtils.isEmpty(path))
    	parent_name=path.substring(path.lastIndexOf('/')+1);
    	// getDirId makes its own request and may update dologid before this request reads it, so
    	// these steps must stay in this order.
    	String parent_id=getDirId(path);
    	try{
    	params.clear();
    	params.add(new BasicNameValuePair("token",token));
    	params.add(new BasicNameValuePair("create_name",create_name));
    	params.add(new BasicNameValuePair("parent_name",parent_name));
    	params.add(new BasicNameValuePair("parent_id",parent_id));
    	params.add(new BasicNameValuePair("dologid",dologid));
    	HttpResponse response=VDiskHelper.httpPost("?m=dir&a=create_dir",params);
    	if(response.getStatusLine().getStatusCode()!=200)
    		return false;
    	String result=EntityUtils.toString(response.getEntity());
    	JSONObject json=new JSONObject(result);
    	if(!json.getString("err_code").equals("0"))
    		return false;
    	dologid=json.getString("dologid");
    	// A response without a data object throws here and yields false.
    	json.getJSONObject("data");
    	return true;
    	}catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Finds a child by exact, case-sensitive name by listing prdir's full path; a folder named
     * "docs" under "/" gives "//docs", reduced to "/docs". Returns the first match or null.
     */
    public VdiskFeLogicFile getFile(VdiskFeLogicFile prdir,String name){
    	String path=prdir.getPath()+"/"+prdir.getName();
    	path=path.replace("//","/");
    	List<VdiskFeLogicFile> list=getListFiles(path);
    	if(list==null)
    		return null;
    	for(VdiskFeLogicFile file:list){
    		if(file.getName().equals(name))
    			return file;
    	}
    	return null;
    }
    
    /**
     * Folder and file renames use different endpoints and name the id dir_id or fid, so isFolder
     * must match the kind of id.
     */
    public boolean rename(String id,String newName,boolean isFolder){
    	try{
        	params.clear();
        	params.add(new BasicNameValuePair("token",token));
        	params.add(new BasicNameValuePair("dologid",dologid));
        	String url;
        	params.add(new BasicNameValuePair("new_name",newName));
        	if(isFolder){
        		url="?m=dir&a=rename_dir";
        		params.add(new BasicNameValuePair("dir_id",id));
        	}else{
        		url="?m=file&a=rename_file";
        		params.add(new BasicNameValuePair("fid",id));
        	}
        	HttpResponse response=VDiskHelper.httpPost(url,params);
        	if(response.getStatusLine().getStatusCode()!=200)
        		return false;
        	String result=EntityUtils.toString(response.getEntity());
        	JSONObject json=new JSONObject(result);
        	if(!json.getString("err_code").equals("0"))
        		return false;
        	dologid=json.getString("dologid");
        	return true;
        	}catch(Exception e){
        		return false;
        	}
    }
    
    /**
     * Same split as rename: isFolder picks delete_dir with dir_id or delete_file with fid.
     */
    public boolean delete(String id,boolean isFolder){
    	try{
        	params.clear();
        	params.add(new BasicNameValuePair("token",token));
        	params.add(new BasicNameValuePair("dologid",dologid));
        	String url;
        	if(isFolder){
        		url="?m=dir&a=delete_dir";
        		params.add(new BasicNameValuePair("dir_id",id));
        	}else{
        		url="?m=file&a=delete_file";
        		params.add(new BasicNameValuePair("fid",id));
        	}
        	HttpResponse response=VDiskHelper.httpPost(url,params);
        	if(response.getStatusLine().getStatusCode()!=200)
        		return false;
        	String result=EntityUtils.toString(response.getEntity());
        	JSONObject json=new JSONObject(result);
        	if(!json.getString("err_code").equals("0"))
        		return false;
        	dologid=json.getString("dologid");
        	return true;
        	}catch(Exception e){
        		return false;
        	}
    }
    
    /**
     * Fetches the file's info and returns its s3_url field; dologid is updated only on success.
     */
    public String getDownloadUrl(String id){
    	try{
    	params.clear();
    	params.add(new BasicNameValuePair("token",token));
    	params.add(new BasicNameValuePair("fid",id));
    	params.add(new BasicNameValuePair("dologid",dologid));
    	HttpResponse response=VDiskHelper.httpPost("?m=file&a=get_file_info",params);
    	if(response.getStatusLine().getStatusCode()!=200){
    		return null;
    	}
    	String result=EntityUtils.toString(response.getEntity());
    	JSONObject json=new JSONObject(result);
    	if(!json.getString("err_code").equals("0")){
    		return null;
    	}
    	dologid=json.getString("dologid");
    	return json.getJSONObject("data").getString("s3_url");
    	}catch(Exception e){
    		return null;
    	}
    }
    
    /**
     * Copies the file src_id into folder dest_id under dest_name; the source is always sent as
     * fid.
     */
    public boolean copy(String src_id,String dest_id,String dest_name){
    	try{
        	params.clear();
        	params.add(new BasicNameValuePair("token",token));
        	params.add(new BasicNameValuePair("fid",src_id));
        	params.add(new BasicNameValuePair("to_dir_id",dest_id));
        	params.add(new BasicNameValuePair("dologid",dologid));
        	params.add(new BasicNameValuePair("new_name",dest_name));
        	HttpResponse response=VDiskHelper.httpPost("?m=file&a=copy_file",params);
        	if(response.getStatusLine().getStatusCode()!=200){
        		return false;
        	}
        	String result=EntityUtils.toString(response.getEntity());
        	JSONObject json=new JSONObject(result);
        	if(!json.getString("err_code").equals("0")){
        		return false;
        	}
        	dologid=json.getString("dologid");
        	return true;
        	}catch(Exception e){
        		return false;
        	}
    }
    
    /**
     * Takes two round trips: get_file_info for the URL, then a direct fetch of it. The caller owns
     * the returned stream and must close it.
     */
    public InputStream download(String id){
    	String url=getDownloadUrl(id);
    	if(url==null)
    		return null;
    	try{
    		URL u=new URL(url);
    		// getContent returns whatever object the content handler yields; if that is not an
    		// InputStream the cast throws and null is returned.
    		return (InputStream)u.getContent();
    	}catch(Exception e){
    		Log.e("FE","vdisk download error"+e.toString());
    		return null;
    	}
    }
    

    /**
     * Only configures the connection the caller passes in, and the caller writes the body. The
     * connection must not be connected yet, since changing the method or headers afterwards
     * throws, which yields null here.
     */
    public HttpURLConnection getUploadConn(String path,HttpURLConnection conn){
    	try{
			String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线 
			String MULTIPART_FORM_DATA = "multipart/form-data";
		    conn.setRequestMethod("POST");
			// A timeout of zero means waiting with no limit.
			conn.setConnectTimeout(0);
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA +  "; boundary=" + BOUNDARY);
			conn.setRequestProperty("token", token);
			// The upload always names root id "0" and sets cover to yes; the target folder goes in
			// the dir header as given.
			conn.setRequestProperty("dir_id","0");
			conn.setRequestProperty("cover","yes");
			conn.setRequestProperty("dologid",dologid);
			conn.setRequestProperty("dir", path);
    	}catch(Exception e){
    		Log.e("FE","getUploadConn "+e.toString());
    		return null;
    	}
    	return conn;
    }
    
    /**
     * Returns three strings in fixed order: the upload URL (share or plain endpoint on the
     * configured server), the current token and the current dologid.
     */
    public String[] getUploadRetStrings(boolean share){
    	String retStrings[]=new String[3];
    	if(share)
    		retStrings[0]=System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)+"?m=file&a=upload_share_file";
    	else
    		retStrings[0]=System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)+"?m=file&a=upload_file";
    	retStrings[1]=token;
    	retStrings[2]=dologid;
    	return retStrings; 
    }
    
    /**
     * Shares a file by id and returns the weibo_url from the response data, or null on any
     * failure.
     */
    public String shareFile(String id){
    	try{
    		params.clear();
	    	params.add(new BasicNameValuePair("token", token));
	    	params.add(new BasicNameValuePair("dologid", dologid));
	    	params.add(new BasicNameValuePair("fid", id));
	    	String url = "?m=file&a=share_file";
	    	HttpResponse response = VDiskHelper.httpPost(url, params);
	    	if (response.getStatusLine().getStatusCode() != 200)
	    		return null;
	    	String result = EntityUtils.toString(response.getEntity());
	    	JSONObject json = new JSONObject(result);
	    	if (!json.getString("err_code").equals("0"))
	    		return null;
	    	JSONObject data = json.getJSONObject("data");
	    	dologid = json.getString("dologid");
	    	return data.getString("weibo_url");
    	}catch(Exception e){
    		Log.e("FE","vdisk share file error "+e.toString());
    		return null;
    	}
    }
}
