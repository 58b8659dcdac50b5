/*
 * Runs the FTP server as a started service. The first start binds the listening socket and starts
 * TcpListener, while later starts only update the shared directory and show the address again. The
 * running instance and the root are static, so other code can query state, root and port without
 * binding to the service. Sessions register here so onDestroy can close their control sockets and
 * end them.
 */
package lordatix.filexpert.baidu.FtpServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ServerController;

/**
 * 本机FTP服务器：监听端口(设置ftp_port)，每个连接由TcpListener交给一个SessionThread。
 * Intent的EXTRA_DIR为共享目录。
 */
public class FTPServerService extends Service {
	public static final String EXTRA_DIR = "dir";

	/**
	 * Set only after the socket is bound; null means stopped, which isRunning and getPort rely on.
	 */
	private static FTPServerService sRunning;
	/**
	 * Kept across starts, so a start intent without EXTRA_DIR reuses the previous directory.
	 */
	private static String sRoot;

	private ServerSocket mListenSocket;
	private TcpListener mTcpListener;
	private final List<SessionThread> mSessions = new ArrayList<SessionThread>();

	public static boolean isRunning() {
		return sRunning != null;
	}

	/** 共享目录 **/
	public static String getRoot() {
		return sRoot;
	}

	/** 监听的端口，未运行时为0 **/
	public static int getPort() {
		return sRunning == null ? 0 : sRunning.mListenSocket.getLocalPort();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra(EXTRA_DIR) != null) {
			sRoot = intent.getStringExtra(EXTRA_DIR);
		}
		// While the listener exists, a further start command does not bind again.
		if (mTcpListener == null) {
			try {
				mListenSocket = new ServerSocket();
				// Must be set before bind so a restart can reuse a port whose old connections are
				// still closing.
				mListenSocket.setReuseAddress(true);
				mListenSocket.bind(new InetSocketAddress(new FileExpertSettings(this).getFtpPort()));
			} catch (IOException e) {
				FeUtil.showToast(this, R.string.error);
				// On bind failure the service stops itself and returns before sRunning is set.
				stopSelf();
				return START_NOT_STICKY;
			}
			mTcpListener = new TcpListener(mListenSocket, this);
			mTcpListener.start();
		}
		sRunning = this;
		FeUtil.showToast(this, getString(R.string.ftp_sharing_on, ServerController.getFtpAddress()));
		refreshLister();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		sRunning = null;
		if (mTcpListener != null) {
			mTcpListener.quit();
		}
		// Closing each control socket makes that session's read fail, which ends its thread.
		synchronized (mSessions) {
			for (SessionThread s : mSessions) {
				s.closeSocket();
			}
		}
		refreshLister();
		super.onDestroy();
	}

	/**
	 * Dead sessions are pruned on every registration, so the list keeps only threads that were
	 * alive. The lock is shared with the loop in onDestroy.
	 */
	public void registerSessionThread(SessionThread session) {
		synchronized (mSessions) {
			for (int i = mSessions.size() - 1; i >= 0; i--) {
				if (!mSessions.get(i).isAlive()) {
					mSessions.remove(i);
				}
			}
			mSessions.add(session);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 共享页显示服务器的状态 **/
	private static void refreshLister() {
		FileLister lister = FileLister.getInstance();
		if (lister != null) {
			lister.refresh();
		}
	}
}
