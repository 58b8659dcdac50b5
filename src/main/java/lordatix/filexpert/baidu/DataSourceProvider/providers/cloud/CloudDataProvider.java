/*
 * Lists cloud storage accounts as a data provider and routes taps to account creation or to a
 * per-service login. gotoDir either switches to the account-type page (CLOUD_ACCOUNT_URL) or
 * rebuilds entries and entry2ServerMap from the shared CloudStorageMgr. Position 0 is reserved for
 * the "create account" row, so account rows start at 1, and names, clicks and selection all read
 * that mapping. The chosen account is kept in static lastSelectServer, set by clicks, long-clicks
 * and account creation, and openNetworkServer dispatches on its class name to the matching login
 * helper. Selection always skips row 0, and removeSelected deletes the mapped accounts through the
 * manager.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr.CloudStorage;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCDUtilPublic;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriverUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskUtil;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public class CloudDataProvider extends FeDataProviderBase 
	implements FeDataProvider, PasteboardDataProvider {
	public static final String CLOUD_URL = "fe://cloud";
	/**
	 * Path value that switches the provider to the page listing account types instead of accounts.
	 */
	public static final String CLOUD_ACCOUNT_URL = "fe://create_cloud_account";
	private String path;
	private boolean isSelAll = false;
	/**
	 * Static and replaced by each constructor, so dataOk and getServerMgr see the manager made by
	 * the most recently built provider.
	 */
	public static CloudStorageMgr dataManager;
	/**
	 * Static so that openBaiduStorage can set it without an instance; openNetworkServer opens
	 * whatever account it holds.
	 */
	private static CloudStorage lastSelectServer;
	private List<CloudStorage> servers; 
	/**
	 * Keys are list positions starting at 1, since position 0 is the create-account row; it is
	 * rebuilt by gotoDir and cleared on exit.
	 */
	private Map<Integer, CloudStorage> entry2ServerMap;

	static StatisticsHelper statisticsHelper;
	
	/**
	 * Rows of the account-type page; getName indexes this array directly by position.
	 */
	private int [] supportedCloudStorageName = {
			R.string.baidu,
	};

	private List<Integer> entries;
	
	public CloudDataProvider(FileLister lister, DataViewProvider viewProvider,
			int viewType) {
		super(lister, viewProvider, viewType);
		dataManager = new CloudStorageMgr(lister);
		entries = new ArrayList<Integer>();
		entry2ServerMap = new HashMap<Integer, CloudStorage>();
		
		statisticsHelper = StatisticsHelper.getInstance(lister);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// Stays -1 when there is no manager, and in that case path is left unchanged.
		int count = -1;
		if (path.equals(CLOUD_ACCOUNT_URL)) {
			this.path = path;
			count = supportedCloudStorageName.length;
		}else if (dataOk()) {
			entries.clear();
			entry2ServerMap.clear();
			servers = dataManager.getAllServers();
			int baseIndex = 1; //leave the first for "new account"
			int index = baseIndex;
			CloudStorage ser;
			Iterator<CloudStorage> it = servers.iterator();
			while(it.hasNext()) {
				ser = it.next();
				entries.add(index);
				entry2ServerMap.put(index++, ser);
			}
			// Example: two accounts get positions 1 and 2, index ends at 3, and count = 3 + 1 - 1
			// = 3, which is the create row plus both accounts.
			count = index + 1 - baseIndex;
			this.path = path;
		}
		return count;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		
	}

	@Override
	public int getHandleMode() {
		return Mode.CLOUD_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = null;
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			names = new ArrayList<String>();
			for (int resId : supportedCloudStorageName) {
				names.add(getLister().getString(resId));
			}
		} else if (!dataOk()) {
			names = null;
		} else {
			// The order matches list positions: the create row first, then accounts in entries
			// order, skipping any position with no mapped account.
			names = new ArrayList<String>();
			names.add(getLister().getString(R.string.create_account));
			CloudStorage server;
			for (int i : entries) {
				server = (entry2ServerMap.get(i));
				if (server != null) {
					names.add(server.mUser);
				}
			}
		}
		return names;	
	}

	@Override
	public String getName(int index) {
		String name = "";
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			name = getLister().getString(supportedCloudStorageName[index]);
		} else if (!dataOk()) {
			name = "";
		} else if (index == 0) {
			name = getLister().getString(R.string.create_account);
		}else {
			// An account with a null or empty mUser yields an empty name.
			CloudStorage ser = entry2ServerMap.get(index);
			if (ser != null) {
				if (ser.mUser != null && ser.mUser.length() != 0) {
					name = ser.mUser;
				}
			}
		}
		return name;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean bHandled = false;

		// Neither row 0 nor any row on the account-type page gets a menu; the menu receives the
		// account's index in the manager's list rather than the list position.
		if (isFalseIndex(position) == false) {
			lastSelectServer = entry2ServerMap.get(position);
			CloudStorageLongClickListener.showMenu(getLister(), getServerPostion(position));
			bHandled = true;
		}

		return bHandled;
	}

	/**
	 * 根据点击到的位置，得到帐户的真实位置(排除非帐户条目)
	 * @param pressedIndex
	 * @return
	 */
	public int getServerPostion(int pressedIndex){
		// Returns -1 when the position maps to no account or that account is no longer in the
		// manager's current list.
		CloudStorage s = entry2ServerMap.get(new Integer(pressedIndex));
		return dataManager.getAllServers().indexOf(s);
	}
	
	/**
	 * 是否是新建账户页面的条目或者第一条。
	 * @param pressedIndex
	 * @return
	 */
	public boolean isFalseIndex(int pressedIndex) {
		if (CLOUD_ACCOUNT_URL.equals(this.path) || pressedIndex == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileLister lister = getLister();
		// On the account-type page every row creates the same account type, whichever row was
		// tapped.
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			// create account
			createBaiduAccount(lister);
		}else if (!dataOk()) {
		}else if (position == 0){
			// create new server
			createBaiduAccount(lister);
		}else {
			CloudStorage server = entry2ServerMap.get(position);
			if (server != null) {
				lastSelectServer = server;
				// Opening an account needs Wi-Fi; without it a warning is shown and nothing opens,
				// although lastSelectServer has already been updated.
				if (!FeUtil.isWifiConnected(lister)) {
					lister.warnWifiConnection();
				}else {
					openNetworkServer();
				}
			}
		}
	}
	
	private void openCloudSys(final FileLister lis, final CloudStorage server) {
		// With no network, a retry of this same call is handed to
		// FeUtil.executeMethodIfConnectionOK, which decides when it runs.
		if (NetworkUtil.isConnectedToNetwork(lis) == false) {
			FeUtil.executeMethodIfConnectionOK(lis, new Runnable() {
				@Override
				public void run() {
					openCloudSys(lis, server);
				}							
			});
		}else {
			// mCloudClassName is compared with localized service-name strings, except for the
			// literal "BaiduCD" that createBaiduAccount sets; an unmatched name does nothing.
			final String cloudName = server.mCloudClassName;
			if (cloudName.equals(lis.getString(R.string.boxnet))) {
				statisticsHelper.recordMenuClick(4);
				BoxnetUtil.startBoxnetLoginProcess(lis, false, server.uuid);
				
			} else if (cloudName.equals(lis.getString(R.string.dropbox))) {
				statisticsHelper.recordMenuClick(3);
				DropboxUtil.startDropboxLoginProcessIfNeeded(server.uuid);
			}else if (cloudName.equals(lis.getString(R.string.kanbox))) {
				statisticsHelper.recordMenuClick(6);
				KanboxUtil.startKanboxLoginProcess(getLister(), server.uuid);
			}else if (cloudName.equals(getLister().getString(R.string.sugarsync))) {		
				SugarSyncUtil.login2SugarSync("user@mail.example", "PASSWORD_PLACEHOLDER");
				getLister().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.SugarSyncMode);
				
			} else if (cloudName.equals(lis.getString(R.string.vdisk))) {
				statisticsHelper.recordMenuClick(5);
				VdiskUtil.startVdiskLoginProcess(lis, server.uuid);
				
			} else if (cloudName.equals(lis.getString(R.string.kdrive))) {
				statisticsHelper.recordMenuClick(7);
				KDriverUtil.startKDriverLoginProcessIfNeeded(lis, server.uuid);
				
			}else if ("BaiduCD".equals(cloudName)) {
				statisticsHelper.recordMenuClick(8);
				BaiduCDUtilPublic.login(lis, server);
			}else if (cloudName.equals(lis.getString(R.string.skydrive))) {
			    statisticsHelper.recordMenuClick(37);
			    SkyDriveUtil.startSkyDriveLoginProcess(lis, server.uuid);
			}
		}
	}
	
	private boolean dataOk() {
		return dataManager != null;
	}

	/**
	 * Appends a new entry to the static mAllServers list on every call, selects it and starts its
	 * login right away.
	 */
	public void createBaiduAccount(final FileLister lister) {
		final CloudStorage cloud = new CloudStorage();
		cloud.mCloudClassName = "BaiduCD";
		cloud.mUser = lister.getString(R.string.baidu);
			
		if (cloud != null) {
			CloudStorageMgr.mAllServers.add(cloud);
			lastSelectServer = cloud;
			statisticsHelper.recordMenuClick(8);
			BaiduCDUtilPublic.login(lister, cloud);
		}
	}
	
	public void createNewAccount() {
		getLister().gotoDirGeneric(CLOUD_ACCOUNT_URL,
				DIR_ENTER_MODE.FORWARD, this.getHandleMode());
	}

	public void openNetworkServer() {
		CloudStorage server = lastSelectServer;
		if (server != null) {
			openCloudSys(getLister(), server);
		}
	}
	public static void openBaiduStorage(final CloudStorage server) {
		if (server != null) {
			lastSelectServer = server;
			// Loads the account's token from settings under the key "BaiduCD" plus its uuid into
			// the static BaiduCLoudDiskUtil.TOKEN.
			BaiduCLoudDiskUtil.TOKEN = FileLister.getInstance().mSettings.getAuthToken("BaiduCD" + server.uuid);
		}
	}
	public CloudStorage getServer(int pos) {
		return entry2ServerMap.get(pos);
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	public CloudStorageMgr getServerMgr() {
		return dataManager;
	}
	
	@Override
	public void onProviderExit() {
		// Refreshes the manager cache and drops the position maps; gotoDir rebuilds them when the
		// list is shown again.
		CloudStorageMgr.updateCache();
		entries.clear();
		entry2ServerMap.clear();
	}
	
	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public void selectAll(boolean all) {
		isSelAll = all;
		// Clearing first means deselecting leaves nothing selected; selecting adds positions 1 to
		// count - 1, so with count 3 positions 1 and 2 are chosen and the create row is skipped.
		super.getMulResult().clear();
		if (isSelAll) {
			int count = getDataCount();
			if (count > 0) {
				for (int i = 1; i < count; i++)
					super.getMulResult().add(i);
			}	
		}
	}
	
	// 判断全选需不需要显示状态
	public boolean hasServer() {
		int count = getDataCount();
		// True only when at least one account row exists beyond the create row.
		return count > 1;
	}
	
	@Override
	public boolean isChecked(int position) {
		// Row 0 is the create-account entry and never reports as checked.
		return position == 0 ? false : super.isChecked(position);
	}
	
	@Override
	public void setChecked(int position, boolean checked) {
		// Ignores requests to check row 0, keeping the create row out of the selection.
		if(position != 0)
			super.setChecked(position, checked);
	}
	
	@Override
	public boolean isSelectAll() {
		return isSelAll;
	}
	
	public int removeSelected() {
		// Maps the selected positions to accounts through entry2ServerMap, so it relies on the
		// mapping from the last gotoDir; it returns the manager's removal count.
		Set<Integer> selected = getMulResult();
		List<CloudStorage> list = new ArrayList<CloudStorage>(selected.size());
		Iterator<Integer> ite = selected.iterator();
		while(ite.hasNext()) {
			list.add(entry2ServerMap.get(ite.next()));
		}
		int count = dataManager.remove(list);
		CloudStorageMgr.updateCache();
		return count;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return null;
	}

	
}
