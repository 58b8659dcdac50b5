/*
 * Wraps every operation on a cloud drive, each call building a new CloudDriveClient from client().
 * Every operation catches IOException, shows the error message on the UI thread through
 * reportError, and returns false, or null for list. login stores the account's token in the static
 * TOKEN and in settings, then opens the drive's root. Subclasses override client() to reach other
 * drive kinds with their own tokens, and all other methods are shared.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.clouddriveapi.BasicOjbects;
import com.baidu.clouddriveapi.CloudDriveClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.EventListener.TabEventListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.ProgressDlg.WaitDlgWorker;
import lordatix.filexpert.baidu.R;

/**
 * 百度云盘的操作：登录、列目录、上传、下载、删除、改名、新建目录、复制和移动。
 * 当前帐户的令牌在TOKEN中；出错时显示错误信息并返回false(列目录返回null)。
 */
public class BaiduCLoudDiskUtil implements BaiduKeys {
	/**
	 * One token shared by all instances; it is set only by a successful login, and client() sends
	 * it with every request.
	 */
	public static String TOKEN;

	/** 输入帐户名登录，成功后保存令牌，帐户名作为别名，然后打开云盘的根目录 **/
	public static void login(final FileLister lis, final CloudStorageMgr.CloudStorage server) {
		final EditText et = new EditText(lis);
		et.setHint(R.string.user_name);
		new AlertDialog.Builder(lis).setTitle(R.string.login).setView(et)
				.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed account name is both the login name and the alias saved for
						// this server.
						final String account = et.getText().toString().trim();
						final String[] token = new String[1];
						WaitDlgWorker wait = new WaitDlgWorker(lis, new WaitDlgWorker.BackgroundWorker() {
							public void workQuietly() {
								try {
									// On failure the token stays null, so the dismiss listener
									// does nothing beyond the error already reported.
									token[0] = CloudDriveClient.login(account);
								} catch (IOException e) {
									reportError(e);
								}
							}
						}, lis.getString(R.string.wait_title), lis.getString(R.string.login));
						wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface d) {
								if (token[0] != null) {
									TOKEN = token[0];
									// The token is stored under CLOUD_NAME plus the server's uuid,
									// so each saved account keeps its own token.
									lis.mSettings.setAuthToken(CLOUD_NAME + server.uuid, TOKEN);
									CloudStorageMgr.update(server.uuid, account);
									// update changes only the in-memory alias; the commit writes
									// it out.
									CloudStorageMgr.commitCloudServers();
									lis.gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD, Mode.BAIDU_CLOUD_DISK);
								}
							}
						});
						wait.alertWaitAndWork();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** 一键备份的目标目录(云盘根目录下的name目录，上传时自动建立) **/
	public static FeLogicFile getRootBackupDir(String name) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) FileLister.getProvider(Mode.BAIDU_CLOUD_DISK,
				TabEventListener.getCurrentTab());
		// With "/" as separator, name "Backup" gives the path "/Backup" on the current tab's Baidu
		// provider.
		return p.getWritableLogicFileFromFullPath(File.separator + name);
	}

	/**
	 * 其它云盘(Dropbox、Kanbox、SkyDrive)的登录：令牌存于设置中的该云盘名加uuid下；
	 * 还没有时以uuid为帐户在kind种类的云盘上登录并保存令牌。失败时显示错误并返回null
	 */
	public static String signIn(String kind, int cloudName, String uuid) {
		FileLister lis = FileLister.getInstance();
		String key = lis.getString(cloudName) + uuid;
		String token = lis.mSettings.getAuthToken(key);
		// A saved token is reused without a network call; only a missing one triggers a login.
		if (token == null) {
			try {
				token = CloudDriveClient.login(kind, uuid);
				lis.mSettings.setAuthToken(key, token);
			} catch (IOException e) {
				// After a failed login the token is still null and is not saved, so the next call
				// tries again.
				reportError(e);
			}
		}
		return token;
	}

	/** 云盘的客户端；其它云盘的util以自己的种类和令牌改写它 **/
	protected CloudDriveClient client() throws IOException {
		return new CloudDriveClient(TOKEN);
	}

	protected static void reportError(final IOException e) {
		final FileLister lister = FileLister.getInstance();
		if (lister != null) {
			// Posts to the UI thread because these operations run in background workers; with no
			// lister instance the error is dropped.
			lister.runOnUiThread(new Runnable() {
				public void run() {
					lister.showInfo(e.getMessage(), EXCEPTION_TITLE, false);
				}
			});
		}
	}

	private static String child(String dir, String name) {
		// Adds a separator only when needed: ("/a", "b") gives "/a/b" and ("/", "b") gives "/b".
		return (dir.endsWith(File.separator) ? dir : dir + File.separator) + name;
	}

	public List<BasicOjbects.FileData> list(String path) {
		try {
			return client().list(path);
		} catch (IOException e) {
			reportError(e);
			return null;
		}
	}

	/** 把云盘上的文件下载到本地目录dir中 **/
	public boolean downloadFile(BasicOjbects.FileData data, File dir, FeProgressWorker worker) {
		if (worker != null) {
			worker.updateProgressText(data.getFilename());
		}
		try {
			// Creates or overwrites a file with the same name in dir; closing it in finally also
			// runs when the download fails.
			OutputStream out = new FileOutputStream(new File(dir, data.getFilename()));
			try {
				client().download(data.getPath(), out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	/** 把本地文件或目录(连同其中的内容)上传到云盘目录dir中 **/
	public boolean upload(String dir, File local, FeProgressWorker worker) {
		try {
			upload(client(), child(dir, local.getName()), local, worker);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	/**
	 * listFiles() is non-null only for a directory. A directory is created on the drive when meta
	 * finds nothing there, and then each child is uploaded below it. For example, uploading local
	 * "pics" containing "a.jpg" to "/" makes "/pics" and then uploads "/pics/a.jpg".
	 */
	private void upload(CloudDriveClient client, String path, File local, FeProgressWorker worker) throws IOException {
		// Cancellation is checked before each entry, so the files already sent stay on the drive
		// and the rest are skipped.
		if (worker != null && worker.isCancel()) {
			return;
		}
		File[] children = local.listFiles();
		if (children != null) {
			if (client.meta(path) == null) {
				client.mkdir(path);
			}
			for (File c : children) {
				upload(client, child(path, c.getName()), c, worker);
			}
			return;
		}
		if (worker != null) {
			worker.updateProgressText(local.getName());
		}
		InputStream in = new FileInputStream(local);
		try {
			client.upload(path, in);
		} finally {
			in.close();
		}
	}

	public boolean delete(BasicOjbects.FileData data) {
		try {
			client().delete(data.getPath());
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	public boolean rename(BasicOjbects.FileData data, String name) {
		try {
			client().rename(data.getPath(), name);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	public boolean mkdir(String path) {
		try {
			client().mkdir(path);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	/** 复制到云盘目录destDir中 **/
	public boolean copy(BasicOjbects.FileData data, String destDir, FileCopyWorker worker) {
		if (worker != null) {
			worker.updateProgressText(data.getFilename());
		}
		try {
			client().copy(data.getPath(), destDir);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	/** 移动到云盘目录destDir中 **/
	public boolean move(BasicOjbects.FileData data, String destDir, FileCopyWorker worker) {
		if (worker != null) {
			worker.updateProgressText(data.getFilename());
		}
		try {
			client().move(data.getPath(), destDir);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}

	/** 设为公共空间 **/
	public void setPublicPath(String path, int mode) {
		// The result of shareTo is dropped here; failures are only reported to the user.
		shareTo(path, mode);
	}

	public boolean shareTo(String path, int mode) {
		try {
			client().share(path, mode);
			return true;
		} catch (IOException e) {
			reportError(e);
			return false;
		}
	}
}
