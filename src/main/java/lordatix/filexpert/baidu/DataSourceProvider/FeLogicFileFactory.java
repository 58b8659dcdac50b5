/*
 * Turns a path or File into a writable FeLogicFile by picking a data provider from FileLister and,
 * when that provider implements FeLogicFileDataProvider, calling getWritableLogicFileFromFullPath
 * on it. Every method returns null when the provider is null or of another type. The string
 * overload tries three sources in order: the local provider's static instance when no FileLister
 * exists, then the current OBEX provider for OBEX-style paths, then the current tab's provider
 * chosen by path prefix.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import java.io.File;

import lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.EventListener.TabEventListener;
import lordatix.filexpert.baidu.FileLister;

public class FeLogicFileFactory {

	/**
	 * Always asks the current tab's local-directory provider, whatever the file's path.
	 */
	public static FeLogicFile getFeLogicFile(File file) {
		FeDataProvider provider = FileLister.getProvider(
				Mode.LOCAL_DIR_MODE, TabEventListener.getCurrentTab());
		if (null != provider && provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider) provider;
			return wrt.getWritableLogicFileFromFullPath(file.getPath());
		}

		return null;
	}

	public static FeLogicFile getFeLogicFile(String path) {
		if(null == FileLister.getInstance()) {
			return LocalFileDataProvider.getLocalFeLogicFileInstance(path);
		}
		// A copy into an OBEX folder names its target as that folder's name plus the file name
		// ("//a.txt", "music/a.txt").
		FeDataProvider current = FileLister.getCurrentProvider();
		if (current instanceof BtObexFtpDataProvider
				&& (path.startsWith("//") || (!path.startsWith("/") && path.indexOf("://") < 0))) {
			return getFeLogicFile(path, current);
		}
		return getFeLogicFileFromTab(path, TabEventListener.getCurrentTab());
	}

	public static FeLogicFile getFeLogicFileFromTab(String path, int tab) {
		int runningMode = path.startsWith("file://")
				|| path.startsWith("/") ? Mode.LOCAL_DIR_MODE
				: Mode.VFS_MODE;
		FeDataProvider provider = FileLister.getProvider(runningMode, tab);
		if (null != provider && provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider) provider;
			return wrt.getWritableLogicFileFromFullPath(path);
		}

		return null;
	}

	public static FeLogicFile getFeLogicFile(String path,
			FeDataProvider provider) {
		if (provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider) provider;
			return wrt.getWritableLogicFileFromFullPath(path);
		}

		return null;
	}

	public static FeLogicFile getFeLogicFileUseCurrentProvider(
			final String path) {
		// Needs a live FileLister, since its mRunningMode field is read directly to pick the
		// provider.
		return getFeLogicFileUseProvider(path, FileLister.getInstance().mRunningMode, TabEventListener.getCurrentTab());
	}

	public static FeLogicFile getFeLogicFileUseProvider(
			final String path, int runMode, int tab) {
		FeDataProvider provider = FileLister.getProvider(runMode, tab);

		if (provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider) provider;
			return wrt.getWritableLogicFileFromFullPath(path);
		}

		return null;
	}
}
