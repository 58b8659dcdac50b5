/*
 * Serves a file from disk as the response body, with a MIME type taken from the file's extension.
 * execute, getEntity, isContentTypeSet and getContentType each check again that getFile() exists.
 * When it does not, execute flags a 404 and the other methods fall back to the base class.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.FileEntity;

import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class servletFileTransfer extends FeServletBase
{
	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		// For an existing file the content is carried by the FileEntity built in getEntity.
		send404IfNeeded(outstream);
	}

	@Override
	public AbstractHttpEntity getEntity()
	{
		if (getFile().exists())
		{
			
			String filename = FileOperator.getExtendFileName(getFile());	
			String mimeType = FileOperator.getContentType( filename );
			
			return new FileEntity(getFile(),  mimeType);
		}
		else
		{
			return super.getEntity();
		}
	}

	@Override
	public void execute()
	{
		if (getFile().exists())
		{
			set404(false);
		}
		else
		{
			set404(true);
		}
	}

	@Override
	public boolean isContentTypeSet()
	{
		return getFile().exists();
	}

	@Override
	public String getContentType()
	{
		if (getFile().exists())
		{
			
			String filename = FileOperator.getExtendFileName(getFile());			
			return FileOperator.getContentType( filename );
		}
		else
		{
			return super.getContentType();
		}
	}
}
