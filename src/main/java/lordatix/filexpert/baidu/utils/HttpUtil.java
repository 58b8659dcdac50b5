/*
 * GET helpers that use a new DefaultHttpClient for each call. openHttpFileStream returns the
 * response body stream for the caller to read and close, and httpDownload copies a 200 response
 * into a file chunk by chunk.
 */
package lordatix.filexpert.baidu.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	public static InputStream openHttpFileStream(String uri){
		HttpGet get=new HttpGet(uri);
		return openHttpFileStream(get);
	}
	public static InputStream openHttpFileStream(URI uri){
		HttpGet get=new HttpGet(uri);
		return openHttpFileStream(get);
	}
	/**
	 * Returns the body whatever the status code is; returns null on a protocol or I/O failure.
	 */
	private static InputStream openHttpFileStream(HttpGet get){
		HttpClient client = new DefaultHttpClient();
		HttpResponse res;
		HttpEntity en;
		InputStream in=null;
		try {
			res=client.execute(get);
			en=res.getEntity();
			in=en.getContent();
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return in;
	}
	/**
	 * 
	 * @param url 不能为空
	 * @param abPath 绝对路径，不能为空
	 * @param delOld true如果目标路径有文件，则删除原始文件
	 * @return true=下载成功(服务器回答200)或者原始文件存在
	 */
	public static boolean httpDownload(String url,String abPath,boolean delOld){
		if (url==null||abPath==null) {
			throw new NullPointerException("The url or path is null!");
		}
		File file=new File(abPath);
		// An existing file counts as already downloaded unless delOld is set.
		if (file.exists()) {
			if (delOld) {
				file.delete();
			}else {
				return true;
			}
		}
		HttpClient client=new DefaultHttpClient();
		HttpGet get=new HttpGet(url);
		HttpResponse res;
		HttpEntity en;
		RandomAccessFile out=null;
		InputStream in=null;
		try {
			res=client.execute(get);
			en=res.getEntity();
			// 服务器回答错误时不保存回答的内容
			if (res.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) {
				return false;
			}
			// Writing starts at offset 0 of a file that was either absent or deleted above.
			out=new RandomAccessFile(file, "rw");
			in=en.getContent();
			// Each write copies exactly what one read returned, at most 16384 bytes.
			byte[] b=new byte[1024*16];
			int readed;
			while((readed=in.read(b))!=-1){
				out.write(b, 0, readed);
			}
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			// 下载了一半的文件不留下，否则以后的调用会把它当作已下载
			file.delete();
			return false;
		} finally {
			// 关闭文件，并释放连接(连同响应流)
			try {
				if (out!=null) out.close();
			} catch (IOException e) {
			}
			// shutdown runs on every exit path, including the early return for a status other than
			// 200.
			client.getConnectionManager().shutdown();
		}
		return true;
	}
}
