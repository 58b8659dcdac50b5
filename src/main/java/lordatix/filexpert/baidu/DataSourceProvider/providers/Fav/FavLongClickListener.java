/*
 * Shows the long-press menu for a bookmark entry. showMenu resolves the FeLogicFile at the given
 * position through the current provider and picks a listener by path: an absolute path gives the
 * local file menu for type 0 or the directory menu otherwise, and an ftp, ftps, sftp, smb or
 * webdav prefix gives the remote menu. Any other path shows nothing. Each nested listener extends
 * the matching generic listener with its own menu ids. On remove_bookmark, cut or delete it drops
 * the bookmark at its position and refreshes the context when that context is a FileLister.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Fav;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalDirLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.RemoteFileLongClickListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class FavLongClickListener {
	public static void showMenu(Context context,int position)
	{
		// Nothing is shown unless the current provider can resolve positions to FeLogicFiles.
		FeDataProvider dp = FileLister.getCurrentProvider();
		if (dp instanceof FeLogicFileDataProvider)
		{
			FeLogicFile  file = ((FeLogicFileDataProvider)dp).getWritableLogicFile(position);
			if (FavLongClickListener.isLocal(file))
			{
				if (file.getType() == 0)
				{
					new LocalFileListener(file,position).showMenu(context);
				}
				else
				{
					new LocalDirListener(file,position).showMenu(context);
				}
			}
			else
			if (FavLongClickListener.isRemote(file))
			{
				new RemoteFileListener(file,position).showMenu(context);
			}
		}
	}
	private static boolean isLocal(FeLogicFile file)
	{
		String p = file.getPath();
		// Absolute paths count as local, as in FeLogicFileFactory.
		return p == null ? false : p.startsWith("/");
	}
	
	private static boolean isRemote(FeLogicFile file)
	{
		String p = file.getPath();
		return p == null ? false : p.startsWith("ftp") || p.startsWith("ftps" ) ||p.startsWith("sftp") ||p.startsWith("smb") ||p.startsWith("webdav");
	}
	private static class LocalDirListener extends LocalDirLongClickListener
	{
		/**
		 * Ids for the local directory menu, passed to FePopupMenu in this order.
		 */
		private int[] IDS = new int[] {
				R.string.network_share,
				R.string.copy,
				R.string.detail,
				R.string.zip,
				R.string.remove_bookmark,
				R.string.send,
				R.string.more
				};
		/**
		 * Bookmark index that FeBookmarkMgr.remove uses when this entry is dropped.
		 */
		int position;
		public LocalDirListener(FeLogicFile file,int position)
		{
			super(file);
			this.position = position;
		}
		@Override
		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.file_operation), context);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}
		
		@Override
		public void onClick(int id,Context context)
		{
			switch (id)
			{
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			// Cut and delete let the base handler take the file first, then drop the bookmark.
			case R.string.delete:
			case R.string.cut:
				super.onClick(id, context);
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					((FileLister)context).refresh();
				}
				break;
			default:
				// Every other id is left entirely to LocalDirLongClickListener.
				super.onClick(id, context);
				break;
			}
		}
	}
	private static class LocalFileListener extends LocalFileLongClickListener
	{
		/**
		 * Ids for the local file menu; unlike the directory menu, this one includes unzip and
		 * leaves out network share.
		 */
		int[] IDS = new int[] {R.string.copy,R.string.detail,R.string.zip,R.string.unzip,R.string.send,R.string.remove_bookmark,R.string.more};
		int position;
		LocalFileListener(FeLogicFile file,int position)
		{
			super(file);
			this.position = position;
		}
		@Override
		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.file_operation), context);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}
		@Override
		public void onClick(int id,Context context)
		{
			// Every id, remove_bookmark included, reaches super.onClick before this switch.
			super.onClick(id, context);
			switch (id)
			{
			case R.string.cut:
			case R.string.delete:
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					((FileLister)context).refresh();
				}
				break;
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			}
		}
	}
	private static class RemoteFileListener extends RemoteFileLongClickListener
	{
		/**
		 * Slot 2 is rewritten by resetIds each time the menu is shown.
		 */
		int[] IDS = new int[] {R.string.copy,R.string.detail,R.string.send_via_bt,R.string.remove_bookmark};
		int position;
		RemoteFileListener(FeLogicFile file,int position)
		{
			super(file);
			this.position = position;
		}
		@Override
		public void showMenu(Context context) {
			resetIds(file);
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.file_operation), context);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}
		/**
		 * Sets slot 2 to send_via_bt only for type 0 entries on a device with a Bluetooth adapter,
		 * and to -1 otherwise. Because IDS belongs to this instance, the change lasts until the
		 * next call.
		 */
		void resetIds(FeLogicFile file)
		{
			if (file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null)
			{
				IDS[2] = R.string.send_via_bt;
			}
			else
			{
				IDS[2] = -1;
			}
		}
		@Override
		public void onClick(int id,Context context)
		{
			switch (id)
			{
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			// Cut and delete let the base handler take the file first, then drop the bookmark.
			case R.string.cut:
			case R.string.delete:
				super.onClick(id, context);
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister)
				{
					((FileLister)context).refresh();
				}
				break;
			default:
				// Every other id is left entirely to RemoteFileLongClickListener.
				super.onClick(id, context);
				break;
			}
		}
	}
}
