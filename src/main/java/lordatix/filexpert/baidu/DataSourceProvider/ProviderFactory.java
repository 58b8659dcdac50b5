/*
 * Builds the data provider for a mode code and tab, paired with its view provider, and registers
 * it with the tab's mode handler manager. Each case creates the view provider first and passes it
 * to the data provider's constructor. It then links the two both ways with setDataSource and
 * attachViewProvider. Many cases also record a menu click through StatisticsHelper before
 * construction. After the switch, the provider is attached under the requested code to the tab's
 * manager from FileLister; when the tab has no manager, the method returns null instead.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientListDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObextFtpClientListDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK.ApkDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK.ApkDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document.DocDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document.DocDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music.MusicDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music.MusicDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.PictureDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.PictureDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video.VideoDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video.VideoDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Fav.FavDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Fav.FavDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppViewDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchAppResultDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchAppResultViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.PluginDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.PluginDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.rar.RarDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.rar.RarDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataViewProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;

/**
 * Holds no state; each getProvider call builds a new provider pair.
 */
public class ProviderFactory {

	/**
	 * providerType is a Mode code, and tab is handed both to the provider constructor and to the
	 * lookup of the tab's mode handler manager.
	 */
	static public FeDataProvider getProvider(int providerType,
			int tab) {
		// Every branch, default included, assigns this, so it can only be null after the manager
		// check.
		FeDataProvider provider = null;
		// The same lister goes into every provider constructor and later supplies the tab's
		// manager, so a FileLister instance must already exist.
		FileLister lister = FileLister.getInstance();
		// Fetched for every mode, including those whose case records no click.
		StatisticsHelper statisticsHelper = StatisticsHelper.getInstance(lister);
		switch (providerType) {
		// default shares this branch, so any code without its own case gets a local-directory
		// provider. That covers REMOTE_DIR_MODE (1), CUSTOMIZE_FS_MODE (5), TASK_MODE (6),
		// GET_CONTENT_MODE (7) and any number outside Mode.
		case Mode.LOCAL_DIR_MODE:
		default:
			// viewProvider is declared here but stays in scope for every later case, which assign
			// it before use; moving this declaration into a block would break them.
			DataViewProvider viewProvider = new LocalFileDataViewProvider();
			// The data provider receives its view in the constructor, so the view must be created
			// first, and it can only be pointed back at the data provider once that exists.
			provider = new LocalFileDataProvider(lister,
					viewProvider, tab);
			// Each case repeats these two calls in this order, closing the two-way link: the view
			// gets its data source, then the view is attached to the provider.
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		case Mode.VFS_MODE:
			viewProvider = new VfsDataViewProvider();
			provider = new VfsDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		case Mode.NETWORK_SERVER_MODE:
			viewProvider = new NetworkServerDataViewProvider();
			provider = new NetworkServerDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		case Mode.CLOUD_MODE:
			viewProvider = new CloudDataViewProvider();
			provider = new CloudDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		case Mode.BOXNET_MODE:
			// Click codes are their own numbering, not Mode values: Boxnet records 4 while its
			// mode is 21. The click is recorded before construction, so it counts even if a
			// constructor throws.
			statisticsHelper.recordMenuClick(4);
			viewProvider = new BoxnetDataViewProvider();
			provider = new BoxnetDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.DROPBOX_MODE:
			// The cloud services record 4 (Boxnet), 3 (Dropbox), 6 (Kanbox), 5 (Vdisk), 7 (KDrive)
			// and 8 (Baidu), while SugarSync and SkyDrive record none.
			statisticsHelper.recordMenuClick(3);
			viewProvider = new DropboxDataViewProvider();
			provider = new DropboxDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// App search records no click, while the file search result case below records 32.
		case Mode.APP_SEARCH_MODE:
			viewProvider = new SearchAppResultViewProvider();
			provider = new SearchAppResultDataProvider(lister, viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.SEARCH_RESULT_MODE:
			statisticsHelper.recordMenuClick(32);
			viewProvider = new SearchResultViewProvider();
			provider = new SearchResultDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.KANBOX_MODE:
			statisticsHelper.recordMenuClick(6);
			viewProvider = new KanboxDataViewProvider();
			provider = new KanboxDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// Records no click; the constant keeps its mixed-case name SugarSyncMode but is matched
		// like the others.
		case Mode.SugarSyncMode:
			viewProvider = new SugarSyncDataViewProvider();
			provider = new SugarSyncDataProvider(lister,viewProvider,tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.VDISK_MODE:
			statisticsHelper.recordMenuClick(5);
			viewProvider = new VdiskDataViewProvider();
			provider = new VdiskDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.KDRIVE_MODE:
			statisticsHelper.recordMenuClick(7);
			viewProvider = new KDriveDataViewProvider();
			provider = new KDriveDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.BAIDU_CLOUD_DISK:
			statisticsHelper.recordMenuClick(8);
			viewProvider = new BaiduDataViewProvider();
			provider = new BaiduDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.SKYDRIVE_MODE:
			viewProvider = new SkyDriveDataViewProvider();
			provider = new SkyDriveDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// Bookmarks record 28 and apps record 17.
		case Mode.BOOKMARK_MODE:
			statisticsHelper.recordMenuClick(28);
			viewProvider = new FavDataViewProvider();
			provider = new FavDataProvider(lister, viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.APP_MODE:
			statisticsHelper.recordMenuClick(17);
			viewProvider = new AppDataViewProvider();
			provider = new AppDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// The general class view records no click; the per-type cases below record image 11, video
		// 12, music 13, doc 14, APK 15 and compressed packages 16.
		case Mode.CLASS_MODE:
			viewProvider = new ClassDataViewProvider();
			provider = new ClassDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_IMAGE_MODE:
			statisticsHelper.recordMenuClick(11);
			viewProvider = new PictureDataViewProvider();
			provider = new PictureDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_VIDEO_MODE:
			statisticsHelper.recordMenuClick(12);
			viewProvider = new VideoDataViewProvider();
			provider = new VideoDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// Doc (14) comes before music (13) here, but every case ends in break and records its own
		// value, so case order changes nothing.
		case Mode.CLASS_DOC_MODE:
			statisticsHelper.recordMenuClick(14);
			viewProvider = new DocDataViewProvider();
			provider = new DocDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_MUSIC_MODE:
			statisticsHelper.recordMenuClick(13);
			viewProvider = new MusicDataViewProvider();
			provider = new MusicDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_APK_MODE:
			statisticsHelper.recordMenuClick(15);
			viewProvider = new ApkDataViewProvider();
			provider = new ApkDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// BtObexFtpDataProvider is the type FeLogicFileFactory.getFeLogicFile(String) tests for
		// when routing OBEX-style paths; neither Bluetooth case records a click.
		case Mode.BT_OBEX_CLIENT_MODE:
			viewProvider = new BtObexFtpClientDataViewProvider();
			provider = new BtObexFtpDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.BT_OBEX_CLIENT_SEARCH_MODE:
			// The search mode uses its own list provider and view classes, separate from the
			// client mode above.
			viewProvider = new BtObextFtpClientListDataViewProvider();
			provider = new BtObexFtpClientListDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.NEW_APP_MODE:
			// New app listing records no click.
			viewProvider = new NewAppViewDataProvider();
			provider = new NewAppDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_COMPRESS_PACK_MODE:
			statisticsHelper.recordMenuClick(16);
			viewProvider = new CompressedPackageDataViewProvider();
			provider = new CompressedPackageDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.PLUGIN_MANAGER:
			// Plugin manager records 31 and RAR below records 33, so click codes do not follow
			// case order.
			statisticsHelper.recordMenuClick(31);
			viewProvider = new PluginDataViewProvider();
			provider = new PluginDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		case Mode.RAR_MODE:
			statisticsHelper.recordMenuClick(33);
			viewProvider = new RarDataViewProvider();
			provider = new RarDataProvider(lister, viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		}

		// The manager is read only after construction, so a missing manager still costs a full
		// provider build and any click recording.
		FileLister.FeModeHandlerManager providerMng = lister.getModeHandlerMap(tab);
		if (null != providerMng) {
			// Stored under the requested code, not the built type: a TASK_MODE request that fell
			// to default is kept under 6 although it holds a LocalFileDataProvider.
			providerMng.attachProvider(providerType, provider);
		} else {
			// Without a manager, the new provider is dropped and never reaches the caller.
			provider = null;
		}

		// Null only in the no-manager case above.
		return provider;
	}
}
