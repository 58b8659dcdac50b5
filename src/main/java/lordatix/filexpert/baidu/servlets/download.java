/*
 * Sends a file under the server root to the client, either as its raw bytes or as a zip archive
 * built while streaming. execute runs first. It reads the "path" and "type" request values into
 * target and downlaodType, rejects paths that resolve outside the root, and adds attachment
 * headers. writeTo then reads those same fields to produce the body, so it depends on execute
 * having filled them.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.WebServer.FeServletBase;
import lordatix.filexpert.baidu.utils.ZipUtil;

public class download extends FeServletBase {
	/**
	 * 9 * 1024 * 4 = 36864 bytes per copy chunk.
	 */
	static final int BUFFER = 9 * 1024 * 4;
	File target;
	private String downlaodType = "file";

	public void writeTo(OutputStream outstream) throws IOException {
		try {
			// A type other than "file" or "zip" matches neither branch, so the body stays empty.
			if ("file".equals(downlaodType)) {
				FeUtil.moveInputToOutput(new FileInputStream(target), outstream,
						BUFFER);
			} else if ("zip".equals(downlaodType)) {
				ZipUtil.zip(target.getPath(), outstream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			outstream.close();
		}
	}

	@Override
	public boolean isContentTypeSet() {
		return false;
	}

	@Override
	public void execute() throws Exception {
		String path = getValue("path");
		downlaodType = getValue("type");
		String root = String.valueOf(getRoot());
		// The path is joined to the root by plain string concatenation, e.g. root "/sdcard" plus
		// "/Music/a.mp3" gives "/sdcard/Music/a.mp3".
		target = new File(root + path);
		// An empty root skips the containment check entirely.
		if (root.length() > 0 && !isInside(new File(root), target)) {
			throw new FileNotFoundException(path);
		}
		HttpResponse response = getHttpResponse();
		response.addHeader("Content-Transfer-Encoding", "binary");
		response.addHeader("Pragma", "public");
		response.addHeader("Expires", "0");
		response.addHeader("Cache-Control", "must-revalidate, pre-check=0");
		response.addHeader("Content-Type", "application/octet-stream");
		response.addHeader("Content-Disposition", "attachment; "
				+ parseDownloadFileName());
	}

	private String parseDownloadFileName() {

		String header = "";
		String type = getBrowerType();
		try {
			String encodedFileName = URLEncoder.encode(downloadFileName(),
					"UTF8");
			// URLEncoder turns spaces into "+" and non-ASCII characters into %XX UTF-8 escapes, so
			// "my song.mp3" becomes "my+song.mp3". MSIE, Chrome and unrecognised browser types
			// keep this quoted form.
			header = "filename=\"" + encodedFileName + "\"";

			if (type.equals("MSIE") || type.equals("Chrome")) {
				// the URL-encoded file name is used as is
			} else if (type.equals("Opera") || type.equals("Firefox")) {
				// Uses the extended parameter form (RFC 5987), which carries the encoded name
				// together with its charset.
				header = "filename*=UTF-8''" + encodedFileName;
			} else if (type.equals("Safari")) {
				// Each UTF-8 byte of the raw name becomes one ISO-8859-1 character, so the header
				// carries the name's UTF-8 bytes without escaping.
				header = "filename=\""
						+ new String(downloadFileName().getBytes("UTF-8"),
								"ISO8859-1") + "\"";
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw name is sent quoted and unencoded.
			header = "filename=\"" + downloadFileName() + "\"";
		}
		return header;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops a sibling such as "/sdcard2/x" from passing as inside "/sdcard".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	private String downloadFileName() {
		// A zip download gets ".zip" appended, so folder "Music" becomes "Music.zip"; every other
		// type uses the bare name.
		return "file".equals(downlaodType) ? target.getName()
				: "zip".equals(downlaodType) ? target.getName() + ".zip"
						: target.getName();

	}

}
