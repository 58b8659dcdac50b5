/*
 * Serves a network scan as both the per-address probe and the result listener. searchMethod tests
 * whether an address answers as an SMB server (type 0) or an FTP server (type 1), ignoring the
 * port, and any other type never matches. onDeviceFound then adds new hits to the
 * NetworkServerMgr, and isViewUpdateNeeded tells the caller a refresh is due once anything has
 * been found.
 */
package lordatix.filexpert.baidu.EventListener;

import valvolio.java.NetworkSearch.NetworkSearchListener;
import valvolio.java.NetworkSearch.NetworkSearchMethod;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import lordatix.filexpert.baidu.FeUtil;

public class LocalSharingSearchAgent implements NetworkSearchMethod, NetworkSearchListener
{
	public LocalSharingSearchAgent(NetworkServerMgr m, int filetype)
	{
		mgr = m;
		type = filetype;
	}

	@Override
	public void onDeviceFound(String address)
	{
		// 发现设备，若尚未添加则加入服务器列表
		if (!mgr.isAdded(address))
		{
			// New servers are added with empty name and credential fields; FTP entries get port 21
			// and UTF-8.
			switch (type)
			{
			case 0:
				mgr.add("", address, true, "", "", "");
				break;
			case 1:
				mgr.addFtpServer("", address, true, "", "", 21, "UTF-8", "");
				break;	
			default:
				break;
			}

			FeUtil.showToastSafeWay("Found SMB server: " + address);
		}
		// Set even for addresses already added, so any find in a scan triggers a view refresh; it
		// is never reset here.
		updateView = true;

	}

	@Override
	public void onSearchFinish()
	{
	}

	@Override
	public void BeforeDetect(String addr)
	{

	}

	@Override
	public void AfterDetect(String addr)
	{

	}

	@Override
	public boolean searchMethod(String address, int port)
	{
		boolean result = false;
		switch (type)
		{
		case 0:
			result = isSmbServer(address);
			break;
		case 1:
			result = isFTPServer(address);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * An address counts as SMB only if its share root lists at least one entry; any exception
	 * means not a server.
	 */
	private boolean isSmbServer(String address)
	{
		boolean result = false;
		try
		{
			FeLogicFile sf = FeLogicFileFactory.getFeLogicFile("smb://" + address + "/.");

			if (sf.isSupported())
			{
				FeLogicFile[] files = sf.listFiles();
				if (files != null && files.length > 0) result = true;
			}
		}
		catch (Exception e)
		{}
		return result;
	}

	private boolean isFTPServer(String address)
	{
		boolean result = false;
		try
		{
			FeLogicFile sf = FeLogicFileFactory.getFeLogicFile("ftp://" + address + "/");
			// FTP needs only isSupported on the root, with no listing.
			if (sf.isSupported()){
				result = true;
			}

		}
		catch (Exception e)
		{}
		return result;
	}

	@Override
	public boolean isViewUpdateNeeded()
	{
		return updateView;
	}

	private boolean		updateView	= false;
	private NetworkServerMgr	mgr;
	private int					type;
}
