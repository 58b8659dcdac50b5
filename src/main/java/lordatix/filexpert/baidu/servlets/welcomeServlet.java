/*
 * Sends the bundled Xplorer.html asset as the page in 4096-byte chunks. Copy errors are swallowed,
 * and the finally block closes the output stream either way.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class welcomeServlet extends FeServletBase
{

	@Override
	public void writeTo(OutputStream outstream) throws IOException {

		
		InputStream in = getService().getAssets().open("Xplorer.html");
		try {
			FeUtil.moveInputToOutput( in , outstream, 4096);
			return;
		} catch (IOException e) {
		}
		finally
		{
			outstream.close();
		}
	}

	@Override
	public boolean isContentTypeSet()
	{
		return false;
	}
}
