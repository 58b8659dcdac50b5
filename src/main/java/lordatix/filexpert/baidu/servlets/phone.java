/*
 * Streams the bundled asset "default.html" from the service's assets to the client in 4 KB chunks,
 * then closes the output stream.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class phone extends FeServletBase {

	public void writeTo(OutputStream outstream) throws IOException {
		InputStream input = getService().getAssets().open("default.html");
		try {
			FeUtil.moveInputToOutput(input, outstream, 1024 * 4);
		} catch (IOException e) {
			// A copy failure ends the response silently, and the finally block still closes
			// outstream.
			return;
		} finally {
			outstream.close();
		}
	}

	@Override
	public boolean isContentTypeSet() {
		return false;
	}

}
