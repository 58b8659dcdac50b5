/*
 * Serves a gallery image looked up by media id, either as the original file bytes or as a PNG
 * thumbnail. execute reads the id and type parameters and fills bis when type is "image", or thumb
 * for any other type. writeTo streams whichever is set, and getHttpStatusCode and getContentType
 * read the same two fields, so execute must run first. With neither set, the response is a 404
 * with a short HTML page.
 */
package lordatix.filexpert.baidu.servlets;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpStatus;

import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.Medias;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class webgalleryimages extends FeServletBase {
	private BufferedInputStream bis = null;
	private Bitmap thumb = null;
	private String name = null;

	@Override
	public void execute() throws Exception {
		super.execute();
		String ids = getValue("id");
		String type = getValue("type");
		if (type != null)
		{
			if (ids != null)
			{

				// A non-numeric id throws NumberFormatException out of execute.
				int id = Integer.parseInt(ids);
				String path = Medias.getImagePath(getService(), id);
				name = Medias.getImageName(getService(), id);
				if (type.equals("image"))
				{
					File ff = new File(path);
					FileInputStream is = new FileInputStream(ff);
					bis = new BufferedInputStream(is);
					thumb = null;
				}
				else
				{
					// Prefers the system thumbnail and falls back to Medias.decodeBitmap on the
					// file only when none exists.
					thumb = ThumbnailUtils.getThumbFromSystem(getService(), path);
					if (thumb == null)
					{
						thumb = Medias.decodeBitmap(path, 60, 60);
					}
					if (thumb != null)
						bis = null;
				}
			}
		}
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (bis != null) {
			int bytes_read = 0;
			byte[] buffer = new byte[1024];
			while ((bytes_read = bis.read(buffer)) != -1) {
				outstream.write(buffer, 0, bytes_read);

			}
			bis.close();

			outstream.flush();
		} else if (thumb != null) {
			// PNG is lossless, so Bitmap.compress ignores the quality value 75.
			thumb.compress(Bitmap.CompressFormat.PNG, 75, outstream);
			outstream.flush();
			outstream.close();
		}
		else
		{
			OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
			writer.write("<html><body><h1>");
			writer.write("image not found");
			writer.write("</h1></body></html>");
			writer.flush();
		}

	}

	@Override
	public boolean isContentTypeSet() {
		return true;
	}

	@Override
	public int getHttpStatusCode() {
		// Gives 404 whenever execute produced neither a stream nor a thumbnail, matching the HTML
		// fallback in writeTo.
		return bis == null && thumb == null ? HttpStatus.SC_NOT_FOUND : super.getHttpStatusCode();
	}

	@Override
	public String getContentType() {
		String s = "image/*";
		try {
			s = bis == null ? FileOperator.getContentType("png") : FileOperator.getContentType(FileOperator.getExtendFileName(name));
		} catch (Exception e) {

		}
		return s;

	}

}
