/*
 * Keeps the list of saved servers in memory and stores it in the private preferences file
 * FE_NETWORK_SERVER. Each server's fields sit under keys with its index as suffix, and
 * SERVER_COUNT says how many slots are valid. add and remove change only the in-memory list.
 * updateCache() writes every slot and the count, then reloads, which rebuilds all networkServer
 * objects.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Saved servers (SMB, FTP, SFTP, FTPS, WebDAV and cloud accounts), kept in preferences under
 * index-suffixed keys with a count key, the same way as CloudStorageMgr. Changes stay in memory
 * until updateCache() writes them.
 */
public class NetworkServerMgr
{
	private static final String SETTINGS_NAME = "FE_NETWORK_SERVER";
	private static final String SERVER_COUNT = "NumberOfServer";

	private SharedPreferences mSettings;
	/**
	 * Index in this list is the id used by getServer, remove and the field getters.
	 */
	private List<networkServer> mAllServers = new ArrayList<networkServer>();

	public NetworkServerMgr( Context context )
	{
		mSettings = context.getSharedPreferences( SETTINGS_NAME, Context.MODE_PRIVATE );
		load();
	}

	/**
	 * Reads slots 0 to count-1; a missing key falls back to its default, for example an empty
	 * string, port 0, or UTF-8 encoding.
	 */
	private void load()
	{
		mAllServers.clear();
		int count = mSettings.getInt( SERVER_COUNT, 0 );
		for( int i = 0; i < count; i++ )
		{
			networkServer server = new networkServer( mSettings.getString( "SERVER_UUID" + i, "" ) );
			server.mType = mSettings.getInt( "ServerType" + i, 0 );
			server.alias = mSettings.getString( "ServerAlias" + i, "" );
			server.mDomain = mSettings.getString( "ServerDomain" + i, "" );
			server.mIp = mSettings.getString( "ServerIp" + i, "" );
			server.mPort = mSettings.getInt( "ServerPort" + i, 0 );
			server.mUser = mSettings.getString( "ServerUser" + i, "" );
			server.mPassword = mSettings.getString( "ServerPassword" + i, "" );
			server.mAny = mSettings.getBoolean( "ServerAny" + i, false );
			server.encode = mSettings.getString( "ServerEncode" + i, "UTF-8" );
			server.mCloudClassName = mSettings.getString( "CLOUD_CLASS_NAME" + i, "" );
			mAllServers.add( server );
		}
	}

	/**
	 * Writes the list (slots 0 to size-1, then the count) and reads it back.
	 */
	public void updateCache()
	{
		SharedPreferences.Editor editor = mSettings.edit();
		for( int i = 0; i < mAllServers.size(); i++ )
		{
			networkServer server = mAllServers.get( i );
			editor.putString( "SERVER_UUID" + i, server.uuid );
			editor.putInt( "ServerType" + i, server.mType );
			editor.putString( "ServerAlias" + i, server.alias );
			editor.putString( "ServerDomain" + i, server.mDomain );
			editor.putString( "ServerIp" + i, server.mIp );
			editor.putInt( "ServerPort" + i, server.mPort );
			editor.putString( "ServerUser" + i, server.mUser );
			editor.putString( "ServerPassword" + i, server.mPassword );
			editor.putBoolean( "ServerAny" + i, server.mAny );
			editor.putString( "ServerEncode" + i, server.encode );
			editor.putString( "CLOUD_CLASS_NAME" + i, server.mCloudClassName );
		}
		editor.putInt( SERVER_COUNT, mAllServers.size() );
		editor.commit();
		// load() clears the list and creates new objects, so networkServer references taken before
		// this call are no longer in the list.
		load();
	}

	/**
	 * A server of the given type (0 SMB, 1 FTP, 2 SFTP, 3 FTPS, 4 cloud, 6 WebDAV); a null alias
	 * is kept as "".
	 */
	public networkServer add( int type, String domain, String ip, boolean any, String user,
			String pass, int port, String encode, String alias )
	{
		networkServer server = new networkServer( UUID.randomUUID().toString() );
		server.mType = type;
		server.mDomain = domain;
		server.mIp = ip;
		server.mAny = any;
		server.mUser = user;
		server.mPassword = pass;
		server.mPort = port;
		server.encode = encode;
		server.alias = alias == null ? "" : alias;
		mAllServers.add( server );
		return server;
	}

	public void add( String domain, String ip, boolean any, String user, String pass, String alias )
	{
		// Adds an SMB server (type 0) with port 0 and UTF-8 encoding.
		add( 0, domain, ip, any, user, pass, 0, "UTF-8", alias );
	}

	public void addFtpServer( String domain, String ip, boolean any, String user, String pass,
			int port, String encode, String alias )
	{
		add( 1, domain, ip, any, user, pass, port, encode, alias );
	}

	public void addCloudServer( String className, String user, String pass, String alias )
	{
		// Sets the class name on the object that add returns, since the general add has no
		// parameter for it.
		add( 4, "", "", false, user, pass, 0, "UTF-8", alias ).mCloudClassName = className;
	}

	/** 是否已有这个地址的服务器 **/
	public boolean isAdded( String ip )
	{
		for( networkServer server : mAllServers )
		{
			// Compares by IP only, so ip must not be null; servers of different types with the
			// same IP also count as added.
			if( ip.equals( server.mIp ) )
			{
				return true;
			}
		}
		return false;
	}

	public List<networkServer> getAllServers()
	{
		return mAllServers;
	}

	public networkServer getServer( int id )
	{
		// Returns null for an id outside 0 to size-1 instead of throwing.
		return id >= 0 && id < mAllServers.size() ? mAllServers.get( id ) : null;
	}

	public void remove( int id )
	{
		// Ignores an id out of range; ids of later servers shift down by one after a removal.
		if( id >= 0 && id < mAllServers.size() )
		{
			mAllServers.remove( id );
		}
	}

	/** 返回删除了几个 **/
	public int remove( List<networkServer> list )
	{
		int num = 0;
		for( networkServer server : list )
		{
			// networkServer does not override equals, so only the same objects taken from the
			// current list are removed. Objects held from before a reload count as not found.
			if( mAllServers.remove( server ) )
			{
				++num;
			}
		}
		return num;
	}

	public String getDomain( int id )
	{
		// These getters expect a valid id, because getServer gives null for any other id.
		return getServer( id ).mDomain;
	}

	public String getIp( int id )
	{
		return getServer( id ).mIp;
	}

	public int getPort( int id )
	{
		return getServer( id ).mPort;
	}

	public String getUserName( int id )
	{
		return getServer( id ).mUser;
	}

	public String getPassword( int id )
	{
		return getServer( id ).mPassword;
	}

	public boolean isAllowAny( int id )
	{
		return getServer( id ).mAny;
	}

	public String getAlias( int id )
	{
		return getServer( id ).alias;
	}

	public String getEncode( int id )
	{
		return getServer( id ).encode;
	}

	public int getType( int id )
	{
		return getServer( id ).mType;
	}

	/**
	 * One saved server; mAny means anonymous access (no user name and password).
	 */
	public static class networkServer
	{
		public int mType;
		public String alias = "";
		public String mIp;
		public String mUser;
		public String mPassword;
		public String mDomain;
		public String encode;
		public String mCloudClassName;
		public String uuid;
		public boolean mAny;
		public int mPort;

		public networkServer( String uuid )
		{
			this.uuid = uuid;
		}
	}
}
