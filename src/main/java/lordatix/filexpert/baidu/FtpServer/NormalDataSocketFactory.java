/*
 * Holds the data-connection setup of one FTP session. PASV or PORT records either a listening
 * socket or a client address, and the next onTransfer turns that into one connected socket. Each
 * setup is single use, because every call clears the previous state.
 */
package lordatix.filexpert.baidu.FtpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * 本机FTP服务器的数据连接：被动模式在本机开一个端口等客户端连入，主动模式连到客户端给出的地址。
 */
public class NormalDataSocketFactory extends DataSocketFactory {
	/** 被动模式下等客户端连入的最长时间 **/
	private static final int ACCEPT_TIMEOUT = 30000;

	private ServerSocket mPasvSocket;
	private InetAddress mRemoteAddr;
	private int mRemotePort;
	private long mTraffic;

	@Override
	public Socket onTransfer() {
		try {
			// If both were set, passive would win, but clear() in onPasv and onPort already keeps
			// only the last one.
			if (mPasvSocket != null) {
				mPasvSocket.setSoTimeout(ACCEPT_TIMEOUT);
				return mPasvSocket.accept();
			} else if (mRemoteAddr != null) {
				return new Socket(mRemoteAddr, mRemotePort);
			}
		} catch (IOException e) {
		} finally {
			// Runs after both success and failure, so each PASV or PORT serves exactly one
			// transfer.
			clear();
		}
		return null;
	}

	@Override
	public int onPasv() {
		clear();
		try {
			// Port 0 asks the system for a free port. The method returns 0 on failure, which
			// SessionThread answers with 425.
			mPasvSocket = new ServerSocket(0);
			return mPasvSocket.getLocalPort();
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public boolean onPort(InetAddress remoteAddr, int remotePort) {
		clear();
		mRemoteAddr = remoteAddr;
		mRemotePort = remotePort;
		return true;
	}

	/** 本机的网络地址(即共享页上显示的地址) **/
	@Override
	public InetAddress getPasvIp() {
		try {
			return InetAddress.getByName(NetworkUtil.getLocalIpAddress());
		} catch (UnknownHostException e) {
			return null;
		}
	}

	@Override
	public void reportTraffic(long traffic) {
		mTraffic += traffic;
	}

	private void clear() {
		if (mPasvSocket != null) {
			try {
				mPasvSocket.close();
			} catch (IOException e) {
			}
			mPasvSocket = null;
		}
		// mRemotePort is left as it is; it is read only while mRemoteAddr is set.
		mRemoteAddr = null;
	}
}
