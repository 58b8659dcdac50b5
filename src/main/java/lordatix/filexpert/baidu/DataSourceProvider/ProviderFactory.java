package lordatix.filexpert.baidu.DataSourceProvider;

// pending [bluetooth] import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientDataViewProvider;
// pending [bluetooth] import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientListDataProvider;
// pending [bluetooth] import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpDataProvider;
// pending [bluetooth] import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObextFtpClientListDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK.ApkDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK.ApkDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document.DocDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document.DocDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music.MusicDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music.MusicDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.PictureDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.PictureDataViewProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video.VideoDataProvider;
// pending [media] import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video.VideoDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Fav.FavDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Fav.FavDataViewProvider;
// pending [remote] import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
// pending [remote] import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataViewProvider;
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
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataViewProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
// pending [clouds] import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.PluginDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.PluginDataViewProvider;
// pending [archives] import lordatix.filexpert.baidu.DataSourceProvider.providers.rar.RarDataProvider;
// pending [archives] import lordatix.filexpert.baidu.DataSourceProvider.providers.rar.RarDataViewProvider;
// pending [archives] import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;
// pending [archives] import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataViewProvider;
import lordatix.filexpert.baidu.FileLister;
// pending [vendor] import lordatix.filexpert.baidu.statistics.StatisticsHelper;

/**
 * Builds a new data provider and its view provider for a mode and tab, links the two, and
 * registers the data provider with that tab's mode handler map.
 */
public class ProviderFactory {

	/**
	 * providerType is a Mode constant and tab selects the handler map. The result is null when the
	 * tab has no handler map. A new pair is built on every call; nothing is reused from earlier
	 * calls.
	 */
	static public FeDataProvider getProvider(int providerType,
			int tab) {
		FeDataProvider provider = null;
		// lister is dereferenced after the switch, so FileLister.getInstance() must be non-null by
		// the time this runs.
		FileLister lister = FileLister.getInstance();
		// Fetched once before the switch so that any case can record a menu click. It is fetched
		// even for modes that record nothing.
		// pending [vendor] StatisticsHelper nccStat = StatisticsHelper.getInstance(lister);
		// Every case keeps the same order. First it creates the view provider, then the data
		// provider that takes it. Then it points the view at its data source and attaches the view
		// to the provider. Skip either of the last two steps and one side is never linked to the
		// other.
		switch (providerType) {
		case Mode.LOCAL_DIR_MODE:
		// default shares the local-directory branch, so unhandled or unknown mode numbers get a
		// local provider. The provider is still registered under the original providerType below,
		// not under LOCAL_DIR_MODE.
		default:
			// Declared inside the first case. Later cases reuse this variable because all cases of
			// a switch share one scope.
			DataViewProvider viewProvider = new LocalFileDataViewProvider();
			provider = new LocalFileDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		// pending [archives] case Mode.VFS_MODE:
			// pending [archives] viewProvider = new VfsDataViewProvider();
			// pending [archives] provider = new VfsDataProvider(lister,
					// pending [archives] viewProvider, tab);
			// pending [archives] viewProvider.setDataSource(provider);
			// pending [archives] provider.attachViewProvider(viewProvider);
			// pending [archives] break;

		// pending [remote] case Mode.NETWORK_SERVER_MODE:
			// pending [remote] viewProvider = new NetworkServerDataViewProvider();
			// pending [remote] provider = new NetworkServerDataProvider(lister,
					// pending [remote] viewProvider, tab);
			// pending [remote] viewProvider.setDataSource(provider);
			// pending [remote] provider.attachViewProvider(viewProvider);
			// pending [remote] break;

		case Mode.CLOUD_MODE:
			viewProvider = new CloudDataViewProvider();
			provider = new CloudDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		// pending [clouds] case Mode.BOXNET_MODE:
			// pending [clouds] // The number passed to recordMenuClick is a statistics id, not the Mode value; here
			// pending [clouds] // BOXNET_MODE (21) records 4. The click is recorded before the providers are built, so
			// pending [clouds] // it counts even if construction fails.
			// pending [vendor] nccStat.recordMenuClick(4);
			// pending [clouds] viewProvider = new BoxnetDataViewProvider();
			// pending [clouds] provider = new BoxnetDataProvider(lister,
					// pending [clouds] viewProvider, tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		// pending [clouds] case Mode.DROPBOX_MODE:
			// pending [vendor] nccStat.recordMenuClick(3);
			// pending [clouds] viewProvider = new DropboxDataViewProvider();
			// pending [clouds] provider = new DropboxDataProvider(lister, viewProvider,
					// pending [clouds] tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		// This case records no menu click, unlike SEARCH_RESULT_MODE below.
		case Mode.APP_SEARCH_MODE:
			viewProvider = new SearchAppResultViewProvider();
			provider = new SearchAppResultDataProvider(lister, viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.SEARCH_RESULT_MODE:
			// pending [vendor] nccStat.recordMenuClick(32);
			viewProvider = new SearchResultViewProvider();
			provider = new SearchResultDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// pending [clouds] case Mode.KANBOX_MODE:
			// pending [vendor] nccStat.recordMenuClick(6);
			// pending [clouds] viewProvider = new KanboxDataViewProvider();
			// pending [clouds] provider = new KanboxDataProvider(lister, viewProvider,
					// pending [clouds] tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		// pending [clouds] // SugarSync, SkyDrive, VFS, network server and cloud modes record no menu click.
		// pending [clouds] case Mode.SugarSyncMode:
			// pending [clouds] viewProvider = new SugarSyncDataViewProvider();
			// pending [clouds] provider = new SugarSyncDataProvider(lister,viewProvider,tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		// pending [clouds] case Mode.VDISK_MODE:
			// pending [vendor] nccStat.recordMenuClick(5);
			// pending [clouds] viewProvider = new VdiskDataViewProvider();
			// pending [clouds] provider = new VdiskDataProvider(lister, viewProvider,
					// pending [clouds] tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		// pending [clouds] case Mode.KDRIVE_MODE:
			// pending [vendor] nccStat.recordMenuClick(7);
			// pending [clouds] viewProvider = new KDriveDataViewProvider();
			// pending [clouds] provider = new KDriveDataProvider(lister,
					// pending [clouds] viewProvider, tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		case Mode.BAIDU_CLOUD_DISK:
			// pending [vendor] nccStat.recordMenuClick(8);
			viewProvider = new BaiduDataViewProvider();
			provider = new BaiduDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// pending [clouds] case Mode.SKYDRIVE_MODE:
			// pending [clouds] viewProvider = new SkyDriveDataViewProvider();
			// pending [clouds] provider = new SkyDriveDataProvider(lister,
					// pending [clouds] viewProvider, tab);
			// pending [clouds] viewProvider.setDataSource(provider);
			// pending [clouds] provider.attachViewProvider(viewProvider);
			// pending [clouds] break;
		case Mode.BOOKMARK_MODE:
			// pending [vendor] nccStat.recordMenuClick(28);
			viewProvider = new FavDataViewProvider();
			provider = new FavDataProvider(lister, viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.APP_MODE:
			// pending [vendor] nccStat.recordMenuClick(17);
			viewProvider = new AppDataViewProvider();
			provider = new AppDataProvider(lister, viewProvider,
					tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		case Mode.CLASS_MODE:
			viewProvider = new ClassDataViewProvider();
			provider = new ClassDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// pending [media] case Mode.CLASS_IMAGE_MODE:
			// pending [vendor] nccStat.recordMenuClick(11);
			// pending [media] viewProvider = new PictureDataViewProvider();
			// pending [media] provider = new PictureDataProvider(lister,
					// pending [media] viewProvider, tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		// pending [media] case Mode.CLASS_VIDEO_MODE:
			// pending [vendor] nccStat.recordMenuClick(12);
			// pending [media] viewProvider = new VideoDataViewProvider();
			// pending [media] provider = new VideoDataProvider(lister,
					// pending [media] viewProvider, tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		// pending [media] case Mode.CLASS_DOC_MODE:
			// pending [vendor] nccStat.recordMenuClick(14);
			// pending [media] viewProvider = new DocDataViewProvider();
			// pending [media] provider = new DocDataProvider(lister, viewProvider,
					// pending [media] tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		// pending [media] case Mode.CLASS_MUSIC_MODE:
			// pending [vendor] nccStat.recordMenuClick(13);
			// pending [media] viewProvider = new MusicDataViewProvider();
			// pending [media] provider = new MusicDataProvider(lister, viewProvider,
					// pending [media] tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		// pending [media] case Mode.CLASS_APK_MODE:
			// pending [vendor] nccStat.recordMenuClick(15);
			// pending [media] viewProvider = new ApkDataViewProvider();
			// pending [media] provider = new ApkDataProvider(lister, viewProvider,
					// pending [media] tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		// pending [bluetooth] case Mode.BT_OBEX_CLIENT_MODE:
			// pending [bluetooth] viewProvider = new BtObexFtpClientDataViewProvider();
			// pending [bluetooth] provider = new BtObexFtpDataProvider(lister,
					// pending [bluetooth] viewProvider, tab);
			// pending [bluetooth] viewProvider.setDataSource(provider);
			// pending [bluetooth] provider.attachViewProvider(viewProvider);
			// pending [bluetooth] break;
		// pending [bluetooth] // The device search list uses its own list provider pair, separate from the
		// pending [bluetooth] // BT_OBEX_CLIENT_MODE pair above.
		// pending [bluetooth] case Mode.BT_OBEX_CLIENT_SEARCH_MODE:
			// pending [bluetooth] viewProvider = new BtObextFtpClientListDataViewProvider();
			// pending [bluetooth] provider = new BtObexFtpClientListDataProvider(lister,
					// pending [bluetooth] viewProvider, tab);
			// pending [bluetooth] viewProvider.setDataSource(provider);
			// pending [bluetooth] provider.attachViewProvider(viewProvider);
			// pending [bluetooth] break;
		case Mode.NEW_APP_MODE:
			viewProvider = new NewAppViewDataProvider();
			provider = new NewAppDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;
		// pending [media] case Mode.CLASS_COMPRESS_PACK_MODE:
			// pending [vendor] nccStat.recordMenuClick(16);
			// pending [media] viewProvider = new CompressedPackageDataViewProvider();
			// pending [media] provider = new CompressedPackageDataProvider(lister,
					// pending [media] viewProvider, tab);
			// pending [media] viewProvider.setDataSource(provider);
			// pending [media] provider.attachViewProvider(viewProvider);
			// pending [media] break;
		case Mode.PLUGIN_MANAGER:
			// pending [vendor] nccStat.recordMenuClick(31);
			viewProvider = new PluginDataViewProvider();
			provider = new PluginDataProvider(lister,
					viewProvider, tab);
			viewProvider.setDataSource(provider);
			provider.attachViewProvider(viewProvider);
			break;

		// pending [archives] case Mode.RAR_MODE:
			// pending [vendor] nccStat.recordMenuClick(33);
			// pending [archives] viewProvider = new RarDataViewProvider();
			// pending [archives] provider = new RarDataProvider(lister, viewProvider, tab);
			// pending [archives] viewProvider.setDataSource(provider);
			// pending [archives] provider.attachViewProvider(viewProvider);
			// pending [archives] break;
		}

		// Registration happens after the switch for every mode. It is keyed by the requested
		// providerType, so a fallback local provider sits under the mode that was asked for.
		FileLister.FeModeHandlerManager providerMng = lister.getModeHandlerMap(tab);
		if (null != providerMng) {
			providerMng.attachProvider(providerType, provider);
		} else {
			// With no handler map for this tab, the new provider is dropped and null is returned.
			// The recorded menu click and the objects already built are not undone. Callers such
			// as the FeLogicFileFactory helpers must handle a null provider.
			provider = null;
		}

		return provider;
	}
}
