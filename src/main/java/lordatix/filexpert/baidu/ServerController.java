/*
 * Static switches for sharing a folder over HTTP or FTP. A non-null sHttpServer is what marks HTTP
 * sharing as on. FTP runs as a service, started and stopped by Intent, and its running state and
 * port come from FTPServerService. Both address builders join the device's local IP with the port.
 */
package lordatix.filexpert.baidu;

import android.content.Intent;

import java.io.IOException;

import lordatix.filexpert.baidu.FtpServer.FTPServerService;
import lordatix.filexpert.baidu.utils.NetworkUtil;
import lordatix.filexpert.baidu.WebServer.FeHttpServer;

/**
 * 网络共享的开关：网页共享(内置网页服务器)和FTP共享(FTPServerService)
 */
public class ServerController {
	private static FeHttpServer sHttpServer;

	public static boolean isHttpServerStarted() {
		return sHttpServer != null;
	}

	/** 共享dir；已在共享时换成dir。成功后提示访问地址 **/
	public static void startHttpSharing(String dir) {
		FileLister lister = FileLister.getInstance();
		// Any running server is stopped quietly first, so a new dir replaces the old one and the
		// port is free before the new server binds.
		shutdownHttpServer(false);
		FeHttpServer server = new FeHttpServer(lister.getApplicationContext(), dir, lister.mSettings.getHttpPort());
		try {
			// sHttpServer is set only after start succeeds; on failure sharing stays off, and any
			// earlier server has already stopped.
			server.start();
		} catch (IOException e) {
			FeUtil.showToast(lister, R.string.error);
			return;
		}
		sHttpServer = server;
		// The server is stored before the address is built, since getHttpAddress returns null
		// without it.
		FeUtil.showToast(lister, lister.getString(R.string.http_sharing_on, getHttpAddress()));
	}

	public static void shutdownHttpServer(boolean showMsg) {
		if (sHttpServer != null) {
			sHttpServer.stop();
			sHttpServer = null;
			if (showMsg) {
				FeUtil.showToastSafeWay(R.string.httpoff);
			}
		}
	}

	/** 网页共享的地址，如"http://192.168.1.5:8080/"；未共享时为null **/
	public static String getHttpAddress() {
		return sHttpServer == null ? null : "http://" + NetworkUtil.getLocalIpAddress() + ":" + sHttpServer.getPort() + "/";
	}

	public static boolean isFtpServerStarted() {
		return FTPServerService.isRunning();
	}

	/** 启动FTPServerService共享dir；服务启动后提示访问地址 **/
	public static void startFtpSharing(String dir) {
		FileLister lister = FileLister.getInstance();
		// startService returns before the service runs, so isFtpServerStarted can still be false
		// right after this call.
		lister.startService(new Intent(lister, FTPServerService.class).putExtra(FTPServerService.EXTRA_DIR, dir));
	}

	public static void shutdownFtpServer(boolean showMsg) {
		FileLister lister = FileLister.getInstance();
		// The message is shown even if the service was not running.
		lister.stopService(new Intent(lister, FTPServerService.class));
		if (showMsg) {
			FeUtil.showToast(lister, R.string.ftpoff);
		}
	}

	/** FTP共享的地址，如"ftp://192.168.1.5:2121/"；未共享时为null **/
	public static String getFtpAddress() {
		return isFtpServerStarted() ? "ftp://" + NetworkUtil.getLocalIpAddress() + ":" + FTPServerService.getPort() + "/" : null;
	}
}
