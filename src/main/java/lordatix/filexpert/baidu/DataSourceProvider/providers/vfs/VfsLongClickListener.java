/*
 * Sends a long-click on a file to the menu that fits its source: remote files of a VfsDataProvider
 * get a RemoteFileLongClickListener menu, its other files get the archive menu, and files of other
 * providers show nothing.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

public class VfsLongClickListener
{
	public static void showMenu(Context context, FeLogicFile file){		
		FeDataProvider p = file.getAttachedDataProvider();
		if (p instanceof VfsDataProvider)
		{
			VfsDataProvider vp = ((VfsDataProvider) p);
			
			if(vp.isRemoteFile(file))
				new RemoteFileLongClickListener(file).showMenu(context);
			else
				CompressViewLongClick.showMenu(context, file);
				
		}

	}
}
