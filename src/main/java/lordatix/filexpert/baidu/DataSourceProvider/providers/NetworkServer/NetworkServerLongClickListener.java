/*
 * Shows a long-press popup for one saved network server and carries out the chosen action.
 * showMenu looks up the NETWORK_SERVER_MODE provider of the current tab. It picks the cloud menu
 * for servers of type 4 and the delete/edit menu for the rest, then registers a listener bound to
 * the pressed position. onClick repeats the provider lookup, so it acts on whichever tab is
 * current at click time. It then deletes, edits or clears stored login data through the provider's
 * NetworkServerMgr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import lordatix.filexpert.baidu.EventListener.TabEventListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class NetworkServerLongClickListener implements FePopuMenuListener {
	/**
	 * Entries are string resource ids, and onClick switches on the same ids, so they also serve as
	 * action codes.
	 */
	public static final int MENU_IDS[] = new int[] { R.string.delete,
			R.string.edit };
	public static final int MENU_IDS_CLOUD[] = new int[] { R.string.delete,
			R.string.clear_login };
	/**
	 * Index into the NetworkServerMgr list, captured when the menu opened and not checked again at
	 * click time.
	 */
	private int mServerPosition;

	
	public static void showMenu(Context context, int position) {
		NetworkServerDataProvider provider = (NetworkServerDataProvider) FileLister
				.getProvider(Mode.NETWORK_SERVER_MODE, TabEventListener.getCurrentTab());
		// If the current tab has no network server provider, no menu is shown.
		if (provider != null) {
			NetworkServerMgr mgr = provider.getServerMgr();
			
			FePopupMenu dlg;
			if (mgr.getServer(position).mType == 4) {
				dlg = new FePopupMenu (MENU_IDS_CLOUD, context.getString(R.string.smb_ser_oper), context);
			} else {
				dlg = new FePopupMenu (MENU_IDS, context.getString(R.string.smb_ser_oper), context); 
			}
			dlg.registerOnClickListener(new NetworkServerLongClickListener (position));
			dlg.popup();
		}
		
	}
	
	public NetworkServerLongClickListener (int position) {
		
		this.mServerPosition = position;
	}
	
	
	@Override
	public void onClick(int id, Context context) {
		// The context must be the FileLister, since refresh and settings are reached through it.
		FileLister lister = (FileLister)context;
		NetworkServerDataProvider provider = (NetworkServerDataProvider) FileLister
				.getProvider(Mode.NETWORK_SERVER_MODE, TabEventListener.getCurrentTab());
		if (provider != null) {
			NetworkServerMgr mgr = provider.getServerMgr();
			NetworkServerMgr.networkServer svr = mgr.getServer(mServerPosition);
			switch (id) {
				case R.string.delete:
                    // Delete server
                    mgr.remove(mServerPosition);
                    // The manager cache is updated after removal and before refresh, so the list
                    // is redrawn after the change.
                    mgr.updateCache();
                    lister.refresh();
					break;
				case R.string.edit:
                    // Edit current server
                    FeDataProvider currentProvider=FileLister.getCurrentProvider();
                    // Edit goes through the globally current provider, which must also be a
                    // NetworkServerDataProvider, rather than the tab provider looked up above.
                    if(null!=currentProvider&&currentProvider instanceof NetworkServerDataProvider){
                        NetworkServerDataProvider networkProvider=(NetworkServerDataProvider)currentProvider;
                        networkProvider.editServer(mServerPosition);
                    }
                    break;
                case R.string.clear_login:
                    // Clearing the login depends on the cloud class. Vdisk and kdrive have their
                    // own settings calls, and skydrive logs out through SkyDriveUtil. Any other
                    // class nulls a token keyed by the class name joined with the uuid.
                    if(svr.mCloudClassName.equals(lister.getString(R.string.vdisk))){
                        lister.mSettings.setVdiskInfo(svr.uuid,null,null,null);
                    }else if(svr.mCloudClassName.equals(lister.getString(R.string.kdrive))){
                        lister.mSettings.clearKdriveAuth(svr.uuid, null);
                    } else if (svr.mCloudClassName.equals(lister.getString(R.string.skydrive))) {
                        SkyDriveUtil.logOut(svr.uuid);
                    } else {
                        lister.mSettings.setAuthToken(svr.mCloudClassName + svr.uuid, null);
                    }
                    // Only the cache is updated here; unlike delete, the list is not refreshed.
                    mgr.updateCache();
                    break;
		    }
		}
	}

}
