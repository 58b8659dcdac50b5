/*
 * Long-press menu for a stored cloud server, offering delete and clear login. showMenu opens the
 * menu only when the current tab has a cloud provider, and the listener keeps the row position. On
 * click, the server is looked up through the provider's CloudStorageMgr. It is then either
 * removed, or its saved credentials are cleared in the way that service stores them. The cached
 * server list is refreshed afterwards.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import lordatix.filexpert.baidu.EventListener.TabEventListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class CloudStorageLongClickListener implements FePopuMenuListener {
	public static final int[] MENU_IDS_CLOUD =
			{
					R.string.delete,
					R.string.clear_login
					};
	
	/**
	 * Row position given when the menu is created; it is also the index into CloudStorageMgr.
	 */
	private int mServerPosition;
	public static void showMenu(final Context context, final int position)
	{
		CloudDataProvider prov = (CloudDataProvider) FileLister.getProvider(Mode.CLOUD_MODE, TabEventListener.getCurrentTab());

		if(prov != null)
		{
			FePopupMenu dlg = new FePopupMenu(MENU_IDS_CLOUD, context.getString(R.string.smb_ser_oper), context);
			dlg.registerOnClickListener(new CloudStorageLongClickListener(position));
			dlg.popup();
			
		}
	}
	
	public CloudStorageLongClickListener(int position)
	{
		mServerPosition = position;
	}

	@Override
	public void onClick(final int which, final Context context) {
		FileLister lister = (FileLister) context;
		CloudDataProvider provider = (CloudDataProvider) FileLister.getProvider(Mode.CLOUD_MODE, TabEventListener.getCurrentTab());
		if(provider != null)
		{
			CloudStorageMgr mgr = provider.getServerMgr();
			// The server is looked up before the switch so that clear_login can read its class
			// name and uuid.
			CloudStorageMgr.CloudStorage svr = mgr.getServer(mServerPosition);
			switch (which) {
				case R.string.delete:// delete
					mgr.remove(mServerPosition);
					CloudStorageMgr.updateCache(); // refresh the cached server list after removal
					lister.refresh();
					break;
				case R.string.clear_login:// clear login
					// vdisk, kdrive and skydrive each keep login data in their own way. Any other
					// service has its token stored under class name plus uuid, for example
					// "BaiduCD" followed by the uuid, and that token is set to null.
					if (svr.mCloudClassName.equals(lister.getString(R.string.vdisk))) {
						lister.mSettings.setVdiskInfo(svr.uuid, null, null, null);
					}
					else if (svr.mCloudClassName.equals(lister.getString(R.string.kdrive))) {
						lister.mSettings.clearKdriveAuth(svr.uuid, null);
					}
					else if (svr.mCloudClassName.equals(lister.getString(R.string.skydrive))) {
						SkyDriveUtil.logOut(svr.uuid);
					}
					else {
						lister.mSettings.setAuthToken(svr.mCloudClassName + svr.uuid, null);
					}
					// Baidu servers are also renamed to the localized Baidu name through
					// CloudStorageMgr.update, and only they trigger a list refresh on this path.
					if (svr.mCloudClassName.equals("BaiduCD")) {
						CloudStorageMgr.update(svr.uuid, lister.getString(R.string.baidu));
						lister.refresh();
					}

					CloudStorageMgr.updateCache();
					break;
				}
		}
		return;
	}

}
