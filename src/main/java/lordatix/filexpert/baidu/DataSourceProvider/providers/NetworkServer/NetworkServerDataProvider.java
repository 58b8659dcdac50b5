package lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordatix.filexpert.baidu.Batch.NetworkServerFinder;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriverUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;
import lordatix.filexpert.baidu.EventListener.LocalSharingSearchAgent;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SmbIpDlg;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;
import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * Data provider for network storage.
 * 
 */
public class NetworkServerDataProvider extends FeDataProviderBase 
	implements FeDataProvider, PasteboardDataProvider {
	
	/**
	 * Paths accepted by gotoDir. The first seven each select a type number in filterType, while
	 * CLOUD_ACCOUNT_URL switches to a page listing the supported cloud providers.
	 */
	public static final String SMB_URL = "fe://smb";
	public static final String FTP_URL = "fe://ftp";
	public static final String FTPS_URL = "fe://ftps";
	public static final String SFTP_URL = "fe://sftp";
	public static final String CLOUD_URL = "fe://cloud";
	public static final String BT_OBEX_URL = "fe://bluetooth_obex_client";
	public static final String WEBDAV_URL = "fe://webdav";
	public static final String CLOUD_ACCOUNT_URL = "fe://create_cloud_account";
	
	/**
	 * Source of all saved servers; dataOk only checks that this is non-null.
	 */
	private NetworkServerMgr dataManager;

	/**
	 * Values staged for the account dialog. createNewAccount resets them, editServer fills them
	 * from a saved server, and createNewAccountDlg reads them; openNetworkServer also overwrites
	 * the ip, user and password.
	 */
	private String server_domain;
	private String server_ip;
	private int server_port;
	private String server_user;
	private String server_pass;
	private boolean server_any;
	/**
	 * Passed to the dialog: 0 when creating an account, 1 when editing one.
	 */
	private int m_smb_dlg_mode;
	private String server_alias;
	/**
	 * Type number of the current listing: 0 SMB, 1 FTP, 2 SFTP, 3 FTPS, 4 cloud, 5 Bluetooth OBEX,
	 * 6 WebDAV, -1 unknown. SMB listings have two leading label entries, all other types have one.
	 */
	private int filterType;
	private String path;
	public String server_encode;
	/**
	 * Entry indexes of the listed servers in ascending order; entry2ServerMap maps each index to
	 * its server, and label indexes have no mapping.
	 */
	private List<Integer> entries;
	private Map<Integer, NetworkServerMgr.networkServer> entry2ServerMap;
	
	private boolean isSelAll = false;
	
	/**
	 * String resources shown on the cloud-account page; the length of this array is the entry
	 * count gotoDir returns for that page.
	 */
	private int[] supportedCloudStorageName = {
		R.string.baidu,
	};
	
	//record last selected server item.
	private static NetworkServerMgr.networkServer lastSelectServer;
	//record last selected server/adapter position, related to last selected server.
	private static int lastSelectServerNumber;
	
	/**
	 * Type of the account being created or edited; it stays -1 until createNewAccount or
	 * editServer sets it, and it is handed to the SmbIpDlg constructor.
	 */
	private int createdNetworkMode = -1;
	
	StatisticsHelper statisticsHelper;

	/**
	 * Default constructor.
	 * @param fl
	 */
	public NetworkServerDataProvider(FileLister fl, DataViewProvider dvp, int providerIndex) {
		super(fl, dvp, providerIndex);
		// The index map starts empty and is only filled by gotoDir.
		dataManager = new NetworkServerMgr(fl);
		entries = new ArrayList<Integer>();
		entry2ServerMap = new HashMap<Integer, NetworkServerMgr.networkServer>();
		statisticsHelper = StatisticsHelper.getInstance(fl);
	}

	/**
	 * go into some dir based on path,
	 * @param path uri for network server entries.
	 * return # of entry.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE enter_mode) {
		//see if the request path is "cloud account create interface"
		if(path.equals(CLOUD_ACCOUNT_URL)) {//this is for cloud account create
			// Returns before the clearing below, so the earlier index map and filterType stay as
			// they were.
			this.path = path;
			return supportedCloudStorageName.length;
		}
		if(!dataOk()) {
			return -1;
		}
		int count = 0;
		// Both collections are cleared before refilling so that indexes from an earlier listing
		// cannot point at servers of another type.
		entries.clear();
		entry2ServerMap.clear();
		
		
		if(path.equals(FTP_URL))//$NON-NLS-1$
			filterType = 1;
		else if(path.equals(FTPS_URL))
			filterType = 3;
		else if(path.equals(SFTP_URL))//$NON-NLS-1$
			filterType = 2;
		else if(path.equals(SMB_URL))
			filterType = 0;
		else if(path.equals(CLOUD_URL))
			filterType = 4;
		else if(path.equals(BT_OBEX_URL))
			filterType = 5;
		else if(path.equals(WEBDAV_URL))
			filterType = 6;
		else
			filterType = -1;
		
		// An unknown path yields no entries, and because this.path is set only at the end, later
		// calls still see the previous path.
		if(filterType == -1)
			return 0;
		
		List<NetworkServerMgr.networkServer> servers = dataManager.getAllServers();

		// Initialize the entry index offset.
		if (filterType == 0) {
			// Example: an SMB listing with three saved SMB servers gives them indexes 2, 3 and 4
			// and returns 5. An FTP listing with two FTP servers gives indexes 1 and 2 and returns
			// 3.
			count = 2;
		} else {
			count = 1;
		}
		
		//All server will be checked to distinguish.
		for(NetworkServerMgr.networkServer ser : servers) {
			// Servers of other types are skipped, and matching servers keep the order of
			// getAllServers.
			if(ser.mType == filterType) {
				entries.add(count);
				entry2ServerMap.put(count, ser);
				//Go next item.
				++count;
			}
		}
		this.path = path;
		return count;
	}

	/**
	 * get entry name for index position.
	 */
	@Override
	public String getName(int index) {
		String name = "";
		if(path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			name = getLister().getString(supportedCloudStorageName[index]);
		}else {
			
			if(!dataOk()) {
				return name;
			}
			
			// In SMB listings indexes 0 and 1 are fixed labels; in every other type only index 0
			// is a label.
			if(filterType == 0) {//smb need two itmes' size when get the concrete server instances.
				if(index == 0) {
					return getLister().getString(R.string.create_account);
				}else
				if(index == 1) {
					return getLister().getString(R.string.search_existing);
				}
			}else if(index == 0) {
				return getLister().getString(R.string.create_account);
			}
			
			// An index with no mapped server, such as one past the end, returns the empty name.
			NetworkServerMgr.networkServer ser = entry2ServerMap.get(index);
			if(ser == null) {
				return name;
			}
			
			
			// A null or empty alias falls back to the server IP.
			if(ser.alias == null || ser.alias.length() == 0) {
				return ser.mIp;
			}
			name = ser.alias;
		}
		return name;
	}

	/**
	 * get entries in network storage provider.
	 */
	@Override
	public List<String> getContentsNames() {

		// Labels come first and then servers in entry order, so each position in this list matches
		// the entry index used by getName and the click handlers.
		if(path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			List<String> names = new ArrayList<String>();
			for(int name : supportedCloudStorageName) {
				names.add(getLister().getString(name));
			}
			return names;
		}
		if(!dataOk()) {
			return null;
		}
		
		//create network storage account
		List<String> names = new ArrayList<String>();
		names.add(getLister().getString(R.string.create_account));
		
		if(filterType == 0){
			names.add(getLister().getString(R.string.search_existing));
		}
 
		for(Integer index : entries) {
			NetworkServerMgr.networkServer ser = entry2ServerMap.get(index);
			if(ser != null) {
				if(!ser.alias.equals("")) {
					names.add(ser.alias);
				} else {
					names.add(ser.mIp);
				}
			}
		}
		return names;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
		// Long clicks on label entries or on the cloud-account page are not consumed.
		if(isFalseIndex(pos)) {
			return false;
		}
		// Stored statically so that actions from the long-click menu can reach the server later
		// through getLastServer and getLastServerNumber.
		lastSelectServer = entry2ServerMap.get(pos);
		lastSelectServerNumber = pos;
		NetworkServerLongClickListener.showMenu(getLister(), getServerPostion(pos));
		return true;
	}

	/**
	 * get index of the server in server list.
	 * @param pos
	 * @return
	 */
	public int getServerPostion(int pos) {
		// Converts an entry index into a position in the manager's full list. Example: in an FTP
		// listing where the manager holds [SMB A, FTP B, FTP C], entry 2 maps to C and this
		// returns 2.
		return dataManager.getAllServers().indexOf(entry2ServerMap.get(new Integer(pos)));
	}
	
	/**
	 * judge whether the pos is false index.
	 * @param pos
	 * @return
	 */
	public boolean isFalseIndex(int pos) {
		// True on the cloud-account page, for index 0, and for index 1 in SMB listings, which are
		// exactly the label positions.
		return CLOUD_ACCOUNT_URL.equals(path)
				|| (filterType == 0 && pos <= 1) || pos == 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
		// On the cloud-account page the index picks which cloud account addCloudServer stores;
		// index 0 matches the single name in supportedCloudStorageName.
		if(path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			switch (index) {
			case 0:
				dataManager.addCloudServer("BaiduCD", "", "", getLister().getString(R.string.baidu));
				break;
			case 1:
				dataManager.addCloudServer(getLister().getString(R.string.boxnet), "demo_user", "<password>", 
						getLister().getString(R.string.boxnet));
				break;
			case 2:
				dataManager.addCloudServer(getLister().getString(R.string.dropbox), "demo_user", "<password>", 
						getLister().getString(R.string.dropbox));
				break;
			case 3:
				dataManager.addCloudServer(getLister().getString(R.string.kanbox), "demo_user", "<password>", 
						getLister().getString(R.string.kanbox));
				break;
			case 4:
				dataManager.addCloudServer(getLister().getString(R.string.vdisk), "demo_user", "<password>", 
						getLister().getString(R.string.vdisk));
				break;
			case 5:
				dataManager.addCloudServer(getLister().getString(R.string.kdrive), "demo_user", "<password>", 
						getLister().getString(R.string.kdrive));
				break;
			case 6:
				dataManager.addCloudServer(getLister().getString(R.string.skydrive), "demo_user", "<password>", 
						getLister().getString(R.string.skydrive));
				break;
			default:
				break;
			}
			// The lister goes back after any index, including one that matched no case.
			getLister().backProcess();
			return;
		}
		
		if(!dataOk()){
			return;
		}
		// Index 0 creates an account, index 1 in SMB searches, and any other index opens the
		// mapped server if one exists.
		if(index == 0) {
			//Create a new connect account
			createNewAccount(filterType);
		}else if( (filterType == 0) && index == 1) {
			//Search for the existing shared folders.
			searchExisting();
		}else {
			NetworkServerMgr.networkServer ser = entry2ServerMap.get(index);
			if(ser != null) {
				FileLister lister = getLister();
				lastSelectServer = ser;
				lastSelectServerNumber = index;
				// Cloud accounts (type 4) open without Wi-Fi; every other type needs Wi-Fi,
				// otherwise the lister shows a warning.
				if(ser.mType == 4 || FeUtil.isWifiConnected(lister)) {
					//open the lastSelectServer
					//or, warn the user to connect the Wi-Fi network
					openNetworkServer();
				}else {
					lister.warnWifiConnection();
				}
			}
		}
	}
	
	/**
	 * open cloud system.
	 * @param lister
	 */
	private void openCloudSys(final FileLister lister, final NetworkServerMgr.networkServer server) {
		// Without a network, a Runnable that calls this method again is handed to
		// executeMethodIfConnectionOK, and the method returns without starting any login.
		if(!NetworkUtil.isConnectedToNetwork(lister)) {
			FeUtil.executeMethodIfConnectionOK(lister, new Runnable() {
				@Override
				public void run() {
					openCloudSys(lister, server);
				}
			});
			return;
		}
		// The stored class name is compared with localized provider names; a name that matches
		// none of them does nothing.
		String cloudName = server.mCloudClassName;
		
		//Start different system here according to the server.
		if(cloudName.equals(lister.getString(R.string.boxnet))) {
			statisticsHelper.recordMenuClick(4);
			BoxnetUtil.startBoxnetLoginProcess(lister, false, server.uuid);
		}else if(cloudName.equals(lister.getString(R.string.dropbox))) {
			statisticsHelper.recordMenuClick(3);
			DropboxUtil.startDropboxLoginProcessIfNeeded(server.uuid);
		}else if(cloudName.equals(lister.getString(R.string.kanbox))) {
			statisticsHelper.recordMenuClick(6);
			KanboxUtil.startKanboxLoginProcess(getLister(), server.uuid);
		}else if(cloudName.equals(getLister().getString(R.string.sugarsync))) {
			// SugarSync logs in directly and moves the lister to its root in SugarSyncMode, while
			// the other providers start a login keyed by the server uuid.
			SugarSyncUtil.login2SugarSync("user@mail.example", "<password>");
			getLister().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.SugarSyncMode);
		}else if(cloudName.equals(lister.getString(R.string.vdisk))) {
			statisticsHelper.recordMenuClick(5);
			VdiskUtil.startVdiskLoginProcess(lister, server.uuid);
		}else if(cloudName.equals(lister.getString(R.string.kdrive))) {
			statisticsHelper.recordMenuClick(7);
			KDriverUtil.startKDriverLoginProcessIfNeeded(lister, server.uuid);
		}else if(cloudName.equals(lister.getString(R.string.skydrive))) {
			statisticsHelper.recordMenuClick(37);
			SkyDriveUtil.startSkyDriveLoginProcess(lister, server.uuid);
		}
	}

	/**
	 * check weather Data manager works or not.
	 * @return
	 */
	private boolean dataOk() {
		return dataManager != null;
	}

	/**
	 * create new connect account.
	 */
	public void createNewAccount(int type) {
		
		// Cloud accounts open the cloud-account page in this provider's mode instead of the
		// account dialog.
		if(type == 4) {//internet cloud account
			getLister().gotoDirGeneric(CLOUD_ACCOUNT_URL, DIR_ENTER_MODE.FORWARD, getHandleMode());			
			return;
		}
		
		// Staged values are reset so that the dialog starts blank for the new type.
		createdNetworkMode = type;
		server_domain = null;
		server_ip = null;
		server_user = null;
		server_pass = null;
		server_any = false;
		m_smb_dlg_mode = 0;
		server_alias = "";

		// Default ports: FTP 21, SFTP 22, FTPS 990, WebDAV 80; SMB and other types get 0.
		int port = 0;
		if (type == 1) {
			port = 21;
		} else if (type == 2) {
			port = 22;
		} else if (type == 3) {
			port = 990;
		} else if (type == 6) {
			port = 80;
		}
		// createNewAccountDlg reads the port from server_port when it builds the first dialog.
		server_port = port;
		// A dialog built earlier is reused: it is reinitialized for the type and given the blank
		// values with an empty alias.
		if (null != getLister().mSmbIpDlg) {
			getLister().mSmbIpDlg.initView(type);
			getLister().mSmbIpDlg.setParameters(server_ip, port,
					server_user, server_pass, server_any, m_smb_dlg_mode, "",
					dataManager);
		}

		getLister().showDialog(R.id.smb_ip_dlg);
	}
	
	/**
	 * search for existing network server
	 */
	public void searchExisting() {
		// The search runs only when the helper reports Wi-Fi as available, and the helper receives
		// the no-connection message to show otherwise.
		boolean wifiAvailable = NetworkUtil.showWifiWarningIfPossibile(
				getLister(), getLister().getString(R.string.network_no_connection));

		if( wifiAvailable ) {
			// The search agent gets the manager and the current type, and it serves as both
			// arguments of the finder, which the progress dialog runs.
			LocalSharingSearchAgent searcher = new LocalSharingSearchAgent(dataManager, filterType);
			NetworkServerFinder finder = new NetworkServerFinder(searcher, searcher);
			FeProgressDialog dlg = new FeProgressDialog(getLister(), finder, false);
			dlg.start();
		}
	}

	public Dialog createNewAccountDlg() {
		// The new dialog is stored on the lister so that createNewAccount and editServer
		// reconfigure it later instead of building another one. The setParameters call then
		// supplies the port and alias, which the constructor does not take.
		getLister().mSmbIpDlg = new SmbIpDlg(getLister(), dataManager,
				server_domain, server_ip, server_user, server_pass, server_any,
				m_smb_dlg_mode, createdNetworkMode);
		getLister().mSmbIpDlg.setParameters(server_ip, server_port, server_user,
				server_pass, server_any, m_smb_dlg_mode, server_alias,
				dataManager);
		return getLister().mSmbIpDlg;
	}
	
	/**
	 * open the last selected server, let FileLister into it.
	 */
	public void openNetworkServer() {
		// Uses the server recorded by the last click or long click; nothing happens if none was
		// recorded.
		NetworkServerMgr.networkServer server = lastSelectServer;
		if(server == null) {
			return;
		}
		// When mAny is set, no user or password is staged or put into the URL.
		if (!server.mAny) {
			server_user = server.mUser;
			server_pass = server.mPassword;
		} else {
			server_user = null;
			server_pass = null;
		}
		server_ip = server.mIp;
		
		// FTP, SFTP and FTPS also set the static VfsDataProvider.dest_encode from the server's
		// encode value.
		String prefix = "smb://";
		switch(server.mType) {
		case 1:
			prefix = "ftp://";
			VfsDataProvider.dest_encode = server.encode;
			break;
		case 2:
			prefix = "sftp://";
			VfsDataProvider.dest_encode = server.encode;
			break;
		case 3:
			prefix = "ftps://";
			VfsDataProvider.dest_encode = server.encode;
			break;
		case 6:
			prefix = "webdav://";
			break;
		case 0:
		default :
			prefix = "smb://";
			break;
		}
		if (!server.mAny) {
			if ((server.mDomain == null) || (server.mDomain.length() <= 0))//$NON-NLS-1$
				getLister().setShareIp(
						prefix + server.mUser + ":" + server.mPassword + "@"
								+ server.mIp);//$NON-NLS-1$
			else
				getLister().setShareIp(
						prefix + server.mDomain + "\\" + server.mUser
								+ ":" + server.mPassword + "@"
								+ server.mIp);//$NON-NLS-1$
		} else {
			if ((server.mDomain == null) || (server.mDomain.length() <= 0))//$NON-NLS-1$
				getLister().setShareIp(prefix + server.mIp);
			else
				getLister().setShareIp(
						prefix + server.mDomain + "\\" + server.mIp);//$NON-NLS-1$
		}
		// Only FTP, SFTP, FTPS and WebDAV get the port appended. SMB gets /./ with no port, cloud
		// goes to the login, and type 5 sets the share IP without navigating.
		if(server.mType == 1 ||
				server.mType == 2 ||
				server.mType == 3 ||
				server.mType == 6) {
			getLister().setShareIp(getLister().getShareIp() + ":" + server.mPort);
			getLister().gotoDirGeneric(getLister().getShareIp()
					, DIR_ENTER_MODE.FORWARD, Mode.VFS_MODE);
		} else if (server.mType == 0 ){
			getLister().gotoDirGeneric(getLister().getShareIp() + "/./",
					DIR_ENTER_MODE.FORWARD, Mode.VFS_MODE);
		} else if(server.mType == 4) {
			//start cloud access.
			openCloudSys(getLister(),server);
		}
	}

	/**
	 * edit the server at the given position.
	 */
	public void editServer(int serverPosition) {
		// serverPosition is an index into the manager's full list, as returned by
		// getServerPostion, not an entry index; m_smb_dlg_mode 1 marks an edit.
		server_domain = dataManager.getDomain(serverPosition);
		server_ip = dataManager.getIp(serverPosition);
		server_port = dataManager.getPort(serverPosition);
		server_user = dataManager.getUserName(serverPosition);
		server_pass = dataManager.getPassword(serverPosition);
		server_any = dataManager.isAllowAny(serverPosition);
		server_alias = dataManager.getAlias(serverPosition);
		server_encode = dataManager.getEncode(serverPosition);
		createdNetworkMode = dataManager.getType(serverPosition);
		m_smb_dlg_mode = 1;
		
		// A dialog built earlier gets the saved values first and is then reinitialized for the
		// stored type.
		if(null != getLister().mSmbIpDlg) {
			getLister().mSmbIpDlg.setParameters(server_ip, server_port,
					server_user, server_pass, server_any, m_smb_dlg_mode, server_alias, dataManager);
			getLister().mSmbIpDlg.initView(createdNetworkMode);
		}
		getLister().showDialog(R.id.smb_ip_dlg);
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.NETWORK_SERVER_MODE;
	}
	
	public int getServerType() {
	     // Returns the type number chosen by the last gotoDir.
	     return filterType;
	}

	@Override
	public void sortResultIfNeeded() {
	}
	
	/**
	 * Takes an entry index; label indexes return null.
	 */
	public NetworkServerMgr.networkServer getServer(int pos) {
		return entry2ServerMap.get(pos);
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	public NetworkServerMgr getServerMgr() {
		return dataManager;
	}

	@Override
	public void onProviderExit() {
		// The index map is dropped on exit, so gotoDir must run again before entries can be
		// resolved.
		dataManager.updateCache();
		entries.clear();
		entry2ServerMap.clear();
	}
	
	@Override
	public boolean isSingleInstance() { return false; }
	

	/**
	 * select or unselect all server entries, skipping the leading indicator entries.
	 */
	@Override
	public void selectAll(boolean bCheck) {
		// Example: an SMB listing with a count of 5 selects 2, 3 and 4; an empty or label-only
		// listing selects nothing.
		isSelAll = bCheck;
		super.getMulResult().clear();

		if(isSelAll)
		{
			int count = getDataCount();
			if (count > 0) {
				int start;
				//Skip the beginning indicator entries
				if (filterType == 0) {
					start = 2;
				} else {
					start = 1;
				}
				for(; start < count; ++start) {
					super.getMulResult().add(start);
				}
			}
		}
	}
	
	/**
	 * tell FileLister whether a entry is checked.
	 */
	@Override
	public boolean isChecked(int index) {
		boolean bChecked = false;
		
		// Label entries never report as checked, whatever the base selection holds.
		if (filterType == 0 ? index > 1 : index != 0) {
			if (super.isChecked(index)) {
				bChecked = true;
			}
		}
		return bChecked;
	}
	
	/**
	 * check or uncheck entries.
	 */
	@Override
	public void setChecked(int index, boolean bCheck) {
		// Checks on label entries are ignored, so those entries never enter the selection set.
		if(filterType == 0) {
			if(index <= 1) {
				return;
			}
		} else if(index == 0) {
			return;
		}
		super.setChecked(index, bCheck);
	}

	/**
	 * return whether all items are selected...
	 */
	@Override
	public boolean isSelectAll() {
		return isSelAll;
	}

	public int removeSelected() {
		// Selected entry indexes are mapped to servers, removed through the manager, and the cache
		// is refreshed. The index map here is not rebuilt, so it still lists the removed servers
		// until gotoDir runs again.
		Set<Integer> selItems = getMulResult();
		List<NetworkServerMgr.networkServer> servers =
				new ArrayList<NetworkServerMgr.networkServer>(selItems.size());
		
		Iterator<Integer> ite = selItems.iterator();
		while(ite.hasNext()) {
			Integer num = ite.next();
			servers.add(entry2ServerMap.get(num));
		}
		
		int removedCount = dataManager.remove(servers);
		dataManager.updateCache();
		
		return removedCount;
	}
	
	/**
	 * judge whether the dataManager has servers.
	 * @return
	 */
	public boolean hasServer() {
		// The count includes the label entries, so at most 2 for SMB, or at most 1 otherwise,
		// means no saved server is listed.
		int serverCount = getDataCount();
		
		if(filterType == 0) { //judge whether server count is zero.
			if(serverCount <= 2) { //first two items are create account and search account.
				return false;
			}
		} else {
			if(serverCount <= 1) { //first item is create a new account.
				return false;
			}
		}
		
		return true;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// This provider offers no paste data; all three snapshot methods return null.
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
	
	/**
	 * Entry index recorded together with getLastServer by the last click or long click; it is 0 if
	 * nothing was recorded.
	 */
	public static int getLastServerNumber() {
		return lastSelectServerNumber;
	}
	
	public static NetworkServerMgr.networkServer getLastServer() {
		return lastSelectServer;
	}
}
