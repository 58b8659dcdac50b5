/*
 * Handles the third authorization step. It passes the token and verifier from the broadcast to the
 * shared API object, then exchanges them for an access token on a new thread. If the session is
 * then authorized, it saves the token. Finally it opens the root of that data source on the UI
 * thread.
 */
package lordatix.filexpert.baidu.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybedor.openapi.exception.SybedorException;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriverUtil;
import lordatix.filexpert.baidu.FileLister;

public class AcessTokenReceiver extends BroadcastReceiver {
	/**
	 * 接收第三步骤的广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("lordatix.filexpert.baidu.action.ACESS_TOKEN")) {
			System.out.println("收到广播，开始执行第三步，获取access_token");
			KDriverUtil.api.setVerifier(intent.getStringExtra("oauthToken"), intent.getStringExtra("veryfier"));
			// The exchange goes over the network, so it runs on a worker thread and the main
			// thread does not wait for it.
			new Thread(){
				public void run() {
					super.run();
					try{
						KDriverUtil.api.accessToken();
					}catch(SybedorException e)
					{
						// A failed exchange clears the session's authorization, so the check below
						// skips saving.
						KDriverUtil.api.getSession().unAuth();
					}
					if(KDriverUtil.api.getSession().isAuth())
					{
						KDriverUtil.saveAuthToken(KDriverUtil.api.getSession().token);
					}
					// This navigation happens whether or not authorization succeeded.
					FileLister.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							// 28：快盘数据源
							FileLister.getInstance().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.KDRIVE_MODE);
						}
					});
				}
			}.start();
		}

	}

}
