package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.StartTest.startLister;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.ProviderFactory;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import lordatix.filexpert.baidu.EventListener.TabEventListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class CloudsTest {

	/** The cloud kinds the account list does not offer still get their providers, each linked to its view. */
	@Test
	public void providerFactoryBuildsEveryOtherCloudKind() {
		startLister();
		int[] modes = { Mode.BOXNET_MODE, Mode.DROPBOX_MODE, Mode.KANBOX_MODE, Mode.SugarSyncMode, Mode.VDISK_MODE,
				Mode.KDRIVE_MODE, Mode.SKYDRIVE_MODE };
		Class<?>[] kinds = { BoxnetDataProvider.class, DropboxDataProvider.class, KanboxDataProvider.class,
				SugarSyncDataProvider.class, VdiskDataProvider.class, KDriveDataProvider.class,
				SkyDriveDataProvider.class };
		for (int i = 0; i < modes.length; i++) {
			FeDataProvider p = ProviderFactory.getProvider(modes[i], TabEventListener.getCurrentTab());
			assertEquals(kinds[i], p.getClass());
			assertSame(p, ((FeDataViewProviderBase) p.getViewProvider()).getDataSource());
		}
	}
}
