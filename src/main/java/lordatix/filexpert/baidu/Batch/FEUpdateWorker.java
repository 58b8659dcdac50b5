/*
 * Downloads an update package over HTTP into the temp directory and hands it to the system
 * installer. work streams the response body into mApk, reports bytes against the content length,
 * and records success in mOk. onFinish then runs on the UI thread. On failure it deletes the file
 * and shows a toast; on success it starts an install intent. mOk stays false unless the whole body
 * was read without a cancel.
 */
package lordatix.filexpert.baidu.Batch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.VfsFileOperator;

/**
 * 下载新版本的APK到临时文件夹，完成后交给系统安装程序
 */
public class FEUpdateWorker extends FeProgressWorker {
	private Activity mActivity;
	private String mUrl;
	private File mApk;
	private boolean mOk;

	public FEUpdateWorker(Activity activity, String url) {
		mActivity = activity;
		mUrl = url;
		// The local file name is the last segment of the URL path, without any query. For example,
		// a path /dl/fe.apk gives fe.apk.
		mApk = new File(FeUtil.getTempDirName(), new File(Uri.parse(url).getPath()).getName());
	}

	@Override
	public void work(Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse res = new DefaultHttpClient().execute(new HttpGet(mUrl));
			// A non-200 status returns with mOk still false, so onFinish deletes the file and
			// reports failure.
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return;
			}
			HttpEntity entity = res.getEntity();
			updateProgressMax((int) entity.getContentLength());
			updateProgressText(mApk.getName());
			mApk.getParentFile().mkdirs();
			in = entity.getContent();
			out = new FileOutputStream(mApk);
			byte[] buf = new byte[16 * 1024];
			int n, sum = 0;
			// Cancel is checked before each 16 KB read, and the running byte total is the progress
			// value.
			while (!isCancel() && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				updateProgressValue(sum += n);
			}
			// A cancel mid-stream leaves mOk false, so the partial file is removed. In that case
			// the failure toast is suppressed.
			mOk = !isCancel();
		} catch (Exception e) {
			mOk = false;
		} finally {
			VfsFileOperator.closeCloseable(in, out);
		}
	}

	@Override
	public void onFinish() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (!mOk) {
					mApk.delete();
					if (!isCancel()) {
						FeUtil.showToast(mActivity, R.string.down_load_apk_fail);
					}
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(mApk), "application/vnd.android.package-archive");
				mActivity.startActivity(i);
			}
		});
	}

	@Override
	public void onBackgroud() {
	}

	@Override
	public void onCancel() {
	}
}
