/*
 * Keeps one static in-memory list of cloud accounts and mirrors it into a SharedPreferences file
 * under indexed keys (alias, class name and uuid per slot) plus a stored count. The constructor
 * loads the list and sets the shared preferences and editor, so it must run before any static
 * method that writes through them. Adding, removing and renaming change only the list;
 * commitCloudServers writes the list back slot by slot, and updateCache commits and then rebuilds
 * the list from storage.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class CloudStorageMgr
{
	private final String SETTINGS_NAME = "FE_CLOUD_CLIENT";
	private static final String CLOUD_CLIENT_COUNT = "NumberOfCloudClient";
	
	/**
	 * Static and shared by all instances; both stay null until the first constructor call.
	 */
	static SharedPreferences mSettings;
	static SharedPreferences.Editor mEditor;

	private static int mCount = 0;
	/**
	 * Public and static, so every instance and caller sees and edits the same list.
	 */
	public static List<CloudStorage> mAllServers = new ArrayList<CloudStorage>();
	
	public CloudStorageMgr( Context act )
	{
		mSettings = act.getSharedPreferences( SETTINGS_NAME, 0 );
		mCount = mSettings.getInt( CLOUD_CLIENT_COUNT, 0 );

		// Cleared before loading so that building a second manager does not append duplicate
		// accounts.
		mAllServers.clear();
		mEditor = mSettings.edit();
		if ( mCount != 0 )
		{
			for( int i = 0; i < mCount; i++ )
			{
				CloudStorage server = new CloudStorage();
				// A missing alias loads as "" here but as null in updateCache.
				server.mUser = mSettings.getString( "ServerAlias" + i, "" );
				server.mCloudClassName = mSettings.getString( "CLOUD_CLASS_NAME" + i, "" );
				server.uuid = mSettings.getString("SERVER_UUID" + i, "");
				mAllServers.add( server );
				
				// Drops the per-slot KEY and PATH entries; these removals are only staged on the
				// editor and are written at its next commit.
				mEditor.remove( "KEY" + i );
				mEditor.remove( "PATH" + i );
			}
		}
	}

	/**
	 * Collects aliases, skipping null ones and any alias equal to the localized baidu string.
	 */
	public static List<String> baiduUser(){
		List<String> strs = new ArrayList<String>();
		for(CloudStorage cloud:mAllServers){
			if(cloud.mUser!=null&&!cloud.mUser.equals(FileLister.getInstance().getString(R.string.baidu)))
				strs.add(cloud.mUser);
		}
		return strs;
	}
	public static CloudStorage getCloudServer(String username){
		for(CloudStorage cs:mAllServers){
			// Compares aliases exactly and returns the first match, so two accounts with the same
			// alias always resolve to the earlier one.
			if(cs.mUser.equals(username)){
				return cs;
			}
		}
		return null;
	}
	public static void updateCache()
	{
		// Commits first so unsaved in-memory edits are stored before the list is rebuilt; the
		// rebuilt entries are new objects that carry the same uuids.
		commitCloudServers();
		mCount = mSettings.getInt( CLOUD_CLIENT_COUNT, 0 );	
		mAllServers.clear();
		mEditor = mSettings.edit();
		if ( mCount != 0 )
		{
			for( int i = 0; i < mCount; i++ )
			{
				CloudStorage server = new CloudStorage();
				server.mUser = mSettings.getString( "ServerAlias" + i, null );
				server.mCloudClassName = mSettings.getString( "CLOUD_CLASS_NAME" + i, "" );
				server.uuid=mSettings.getString("SERVER_UUID" + i,"");
				mAllServers.add( server );
				
				mEditor.remove( "KEY" + i );
				mEditor.remove( "PATH" + i );
			}
		}
	}
	public static void commitCloudServers(){
		// Writes slots 0 to size-1 only; when the list shrinks from 3 to 2, slot 2 stays in
		// storage but the stored count of 2 keeps it from loading.
		for(int i=0;i<mAllServers.size();i++){
			CloudStorage server=mAllServers.get(i);
			mEditor.putString("CLOUD_CLASS_NAME"+i,server.mCloudClassName);
			mEditor.putString("ServerAlias"+i,server.mUser);
			mEditor.putString("SERVER_UUID"+i, server.uuid);
			mEditor.commit();
		}
		mEditor.putInt(CLOUD_CLIENT_COUNT, mAllServers.size());
		mEditor.commit();
	}
	/**
	 * Each pass builds a new manager, which reloads the shared list from storage, so uncommitted
	 * in-memory changes are lost; only the alias of the matching slot is written.
	 */
	public void updateCloudServers(Context context, String uuid, String newName) {
		for(int i=0;i<mAllServers.size();i++){
			CloudStorageMgr mgr=new CloudStorageMgr(context);
			CloudStorage server= mgr.getServer(i);
			if(server.uuid.equals(uuid)){
				server.mUser=newName;
				server.mCloudClassName= mSettings.getString( "CLOUD_CLASS_NAME" + i, "" );
				server.uuid=mSettings.getString("SERVER_UUID" + i,"");
				mEditor.putString( "ServerAlias" + i, server.mUser );
				mEditor.commit();
				break;
			}
		}
	}
	public String getUserName( int id )
	{
		if ( id >= mAllServers.size() )
		{
			return null;
		}
		else
		{
			return mAllServers.get( id ).mUser;
		}
	}
	
	public CloudStorage getServer( int id )
	{
		if ( id >= mAllServers.size() )
		{
			return null;
		}
		else
		{
			return mAllServers.get( id );
		}
	}
	
	public String getCloudClassName( int id )
	{
		if ( id >= mAllServers.size() )
		{
			return null;
		}
		else
		{
			return mAllServers.get( id ).mCloudClassName;
		}
	}
	
	/**
	 * The new account gets a random uuid and exists only in memory until commitCloudServers runs.
	 */
	private void add( String User,String alias, String ClassName )
	{
		CloudStorage server = new CloudStorage();
		server.mUser = alias;
		server.mCloudClassName = ClassName;
		mAllServers.add( server );
	}
	
	/**
	 * Renames in memory and rewrites all three keys for that slot, but the stored count is left
	 * unchanged.
	 */
	public static void update( String uuid,String newName){
		for(int i=0;i<mAllServers.size();i++){
			CloudStorage cs=mAllServers.get(i);
			if(cs.uuid.equals(uuid)){
				cs.mUser=newName;
				mEditor.putString("ServerAlias" + i,cs.mUser);
				mEditor.putString("CLOUD_CLASS_NAME" + i, cs.mCloudClassName);
				mEditor.putString("SERVER_UUID"+i, cs.uuid);
				mEditor.commit();
				break;
			}
		}
	}
	public void addCloudServer( String ClassName, String User,String alias )
	{
		add(User, alias, ClassName);
	}
	
	/**
	 * Only the in-memory list changes; storage keeps the old slots until commitCloudServers runs.
	 */
	public void remove( int id )
	{
		if ( id < mAllServers.size() )
		{
			mAllServers.remove( id );
		}
	}
	
	/**
	 * Returns how many entries were actually removed; matching is by uuid, so a list of 3 where
	 * one uuid is absent returns 2.
	 */
	public int remove( List<CloudStorage> list )
	{
		int num = 0;
		if ( mAllServers != null
				&& list != null
				&& !list.isEmpty() )
		{
			if (!mAllServers.isEmpty() )
			{
				int len = list.size();
				for ( int i = 0; i < len; ++i )
				{
					if ( mAllServers.remove( list.get( i ) ) )
					{
						++num;
					}
				}
			}
		}
		
		return num;
	}
	
	public boolean remove( CloudStorage ns )
	{
		return mAllServers.remove( ns );
	}
	
	public int getTotalCount()
	{
		return mAllServers.size();
	}
	
	public List<CloudStorage> getAllServers()
	{
		return mAllServers;
	}
	
	public static class CloudStorage
	{
		public String mUser;
		public String mCloudClassName;
		public String uuid;
		public CloudStorage(String uuid){
			this.uuid=uuid;
		}
		public CloudStorage(){
			this.uuid=UUID.randomUUID().toString();
		}
		/**
		 * Two accounts are equal when their uuids match, whatever their aliases or class names.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			CloudStorage other = (CloudStorage) obj;
			return other.uuid.equals(uuid);
		}
		
	}
}
