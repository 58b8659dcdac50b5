/*
 * Answers with a 301 Moved Permanently status and an empty body. This class sets no Location
 * header and declares no content type.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpStatus;

import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class servletRedirection extends FeServletBase
{

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		
	}
	
	@Override
	public int getHttpStatusCode()
	{
		return HttpStatus.SC_MOVED_PERMANENTLY;
	}
	
	@Override
	public boolean isContentTypeSet()
	{
		return false;
	}	

}
