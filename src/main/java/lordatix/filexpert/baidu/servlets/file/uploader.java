/*
 * Receives a multipart POST upload and writes its first file part into a directory under the
 * server root, then answers with JSON describing the stored file. execute resolves the target
 * directory from the path parameter and calls processUpload. Non-POST methods and paths outside
 * the root are flagged as 404. processUpload sets the result field, which writeTo later sends, or
 * replaces with a 404 when it stayed null.
 */
package lordatix.filexpert.baidu.servlets.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class uploader extends FeServletBase {

	private String result;

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (!send404IfNeeded(outstream)) {
			if (result != null) {
				outString(outstream, result);
			} else {
				forceSend404(outstream);
			}

		}
	}

	@Override
	public boolean isContentTypeSet() {
		return false;
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		final String method = getHttpMethod();
		final HttpRequest request = getHttpRequest();
		getTargetUrl();
		// A missing path uploads straight into the root; a given path is joined to the root by
		// plain string concatenation, so it needs its own leading separator.
		String dst = getValue("path");
		if (dst == null) {
			dst = getRoot();
		} else {
			dst = getRoot() + dst;
			// Compares canonical paths, so a path whose ../ segments lead out of the root ends the
			// request with a 404.
			if (!isInsideRoot(String.valueOf(getRoot()), new File(dst))) {
				set404(true);
				return;
			}
		}
		if (method.equals("POST")) {
			set404(false);
			processUpload(request, ((HttpEntityEnclosingRequest) request).getEntity(), dst);
		} else {
			set404(true);
		}
	}

	public void processUpload(HttpRequest request, HttpEntity entity, String dst) throws IllegalStateException, IOException, JSONException {
		String filename = null;
		String contentType = request.getFirstHeader("Content-Type").getValue();
		// Takes everything after boundary= in the header, e.g. "multipart/form-data; boundary=XyZ"
		// gives XyZ.
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());

		InputStream input = entity.getContent();
		MultipartStream multipartStream = new MultipartStream(input, boundary.getBytes());
		boolean end = false;

		// only the first part of the multipart body is handled
		String part = multipartStream.readHeaders();

		StringTokenizer tokens = new StringTokenizer(part, ";", false);
		while (tokens.hasMoreTokens() && !end) {
			String token = tokens.nextToken().trim();
			if (token.startsWith("filename=")) {
				// Cuts off filename=" and the last quote, then URL-decodes the rest, e.g.
				// filename="a%20b.txt" becomes "a b.txt".
				filename = URLDecoder.decode(token.substring("filename=\"".length(), token.lastIndexOf("\"")), "utf8");
				end = true;
			}
		}

		if (filename != null && filename.compareTo("") != 0) {
			// Keeps only the last segment for either separator style, so "C:\docs\a.txt" and
			// "x/../a.txt" both become "a.txt".
			int sep = Math.max(filename.lastIndexOf('\\'), filename.lastIndexOf('/'));
			if (sep >= 0) {
				filename = filename.substring(sep + 1);
			}
			// An empty or dot name would point at the directory itself, so nothing is written and
			// result stays null, which gives a 404.
			if (filename.length() == 0 || filename.equals(".") || filename.equals("..")) {
				return;
			}

			File uploadFile = new File(dst, filename);
			// An existing file of the same name is truncated and overwritten.
			FileOutputStream output = new FileOutputStream(uploadFile);
			multipartStream.readBodyData(output);
			output.close();
			result = getFileResultJson(uploadFile, FileOperator.getContentType( uploadFile ) ).toString();
		}

	}

	/**
	 * An empty root string turns the check off. The separator appended to prefix stops a sibling
	 * such as /sdcard2 from matching a root of /sdcard.
	 */
	private static boolean isInsideRoot(String root, File target) throws IOException {
		if (root.length() == 0) {
			return true;
		}
		String base = new File(root).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private JSONObject getFileResultJson(File file, String fileType) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("name", file.getName());
		json.putOpt("size", file.length());
		// putOpt skips null values, so the url, thumbnail_url and delete_url keys are left out of
		// the JSON.
		json.putOpt("url", null);
		json.putOpt("thumbnail_url", null);
		json.putOpt("delete_url", null);
		json.putOpt("delete_type", "DELETE");
		json.putOpt("type", fileType);
		return json;
	}

}
