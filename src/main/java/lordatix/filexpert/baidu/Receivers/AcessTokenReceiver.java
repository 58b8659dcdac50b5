package lordatix.filexpert.baidu.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybedor.openapi.exception.SybedorException;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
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
			// The worker thread sets this whether accessToken returns or throws SybedorException,
			// so the wait below ends in both cases.
			final AtomicBoolean accountInfofinished = new AtomicBoolean(false);
			new Thread(){
				public void run() {
					super.run();
					try{
						KDriverUtil.api.accessToken();
					}catch(SybedorException e)
					{
						// A failed exchange clears authorization, so the check below skips saving
						// the token.
						KDriverUtil.api.getSession().unAuth();
					}
					accountInfofinished.set(true);
				}
			}.start();
			while(!accountInfofinished.get());//等待修改access_token完成。
			// Safe to read only after the wait above, once the worker thread has finished.
			if(KDriverUtil.api.getSession().isAuth())
			{
				KDriverUtil.saveAuthToken(KDriverUtil.api.getSession().token);
			}
			// 28：快盘数据源
			FileLister.getInstance().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 28);
			
		}

	}

}
