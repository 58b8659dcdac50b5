/*
 * Renders a PNG icon for a file under the server root: the embedded icon of an APK or a micro
 * thumbnail of an image. execute checks the path and type parameters and stores the bitmap in bmp.
 * writeTo compresses bmp into the response and always closes the stream, sending an empty body
 * when bmp stayed null. Unknown types, files outside the root and missing files all leave bmp
 * null.
 */
package lordatix.filexpert.baidu.servlets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class webthumbnail extends FeServletBase
{
	/**
	 * Values accepted by the type request parameter.
	 */
	private interface IconType
	{	
		String APK = "apk";
		String IMAGE = "img";
	}
	
	private Bitmap bmp = null;

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		try
		{			
			if (bmp != null )
			{
				// PNG is lossless, so quality 0 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 0, outstream);
			}
		}		
		catch (Exception e){}
		finally
		{
			// Runs even when compress throws, since its errors are swallowed, so the body is
			// always ended.
			outstream.close();
		}
	}

	@Override
	public boolean isContentTypeSet()
	{
		return true;
	}

	@Override
	public String getContentType()
	{
		return "image/png";
	}

	@Override
	public void execute() throws Exception
	{		
		String path = getValue("path");
		if (path != null){
			String type = getValue("type");
			if (type != null){
				// The path is resolved against the root and then compared in canonical form, so
				// something like ../../x is refused.
				File target = new File(getRoot(), path);
				if (isInsideRoot(String.valueOf(getRoot()), target) && target.exists())
				{				
					String abspath = target.getAbsolutePath();
					// Set before the type is checked, so it is sent for every existing file inside
					// the root.
					getHttpResponse().addHeader("Content-Disposition", "attachment; filename=" + target.getName());
					if (type.equals(IconType.APK))
					{
						bmp = getApkThumbnails(abspath);
					}else if (type.equals(IconType.IMAGE)){
						bmp = getImageThumbnails(abspath);
					}
				}
			}
		}		
	}
	
	private static boolean isInsideRoot(String root, File target) throws IOException
	{
		if (root.length() == 0)
		{
			return true;
		}
		String base = new File(root).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// An empty root allows everything, and the appended separator keeps /sdcard2 from passing
		// for a root of /sdcard.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return targetPath.equals(base) || targetPath.startsWith(prefix);
	}
	
	private Bitmap getApkThumbnails(String abspath){
		Drawable icon = FePackage.getLocalApkIcon(getService().getPackageManager() ,abspath );
		Bitmap bitmap = null; 
		// Any other kind of drawable yields null.
		if (icon instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable)icon).getBitmap();
		}
		return bitmap;
	}
	
	private Bitmap getImageThumbnails(String abspath){
		Bitmap bmp = ThumbnailUtils.createImageThumbnail(getService(), abspath, MediaStore.Images.Thumbnails.MICRO_KIND);
		// Images that give no thumbnail fall back to the bundled image drawable.
		if (bmp == null){
			Drawable icon = getService().getResources().getDrawable(R.drawable.image);
			if( icon instanceof BitmapDrawable ){
				bmp = ((BitmapDrawable)icon).getBitmap();
			}
		}
		return bmp;
	}
}
