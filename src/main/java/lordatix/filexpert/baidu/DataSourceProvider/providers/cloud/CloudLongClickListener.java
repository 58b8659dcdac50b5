/*
 * Shows the long-press menu for a cloud file and applies the chosen action through the lister's
 * current provider. Copy, cut and delete go through FileOperator with the lister's selected
 * position. Rename, detail and share use the FeLogicFile captured when the menu opened. Choosing
 * share opens sharePopup, which fetches a link on a background thread, records it in
 * SocialSaveDatabase, reports first-time shares to a server and posts the result to the static
 * handler. The handler then opens a share comment dialog, or shows a failure toast when no link
 * came back.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.ShareCommentDlg;
import lordatix.filexpert.baidu.ShowFileDetail;
import lordatix.filexpert.baidu.SocialShare.SocialSaveDatabase;
import lordatix.filexpert.baidu.SocialShare.SocialShareConstant;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.NetworkUtil;
import lordatix.filexpert.baidu.utils.ServerAddress;

@SuppressWarnings("deprecation")
public class CloudLongClickListener implements FePopuMenuListener
{
	/**
	 * popupMenu sets this before the menu is shown, and onClick relies on it for rename, detail
	 * and share.
	 */
	private FeLogicFile file;
	
	/**
	 * These string ids also serve as the item ids, so onClick receives one of them in which.
	 */
	private int[] IDS = {
			R.string.copy,
			R.string.cut,
			R.string.delete,
			R.string.rename,
			R.string.detail,
			R.string.share
			};

	public static void popupMenu(FeLogicFile file, Activity a)
	{
		// create one
		CloudLongClickListener listener = new CloudLongClickListener();
		listener.file = file;
		
		FePopupMenu dlg = new FePopupMenu(listener.IDS, a.getString(R.string.file_operation), a);
		dlg.registerOnClickListener(listener);
		dlg.popup();
		
		return;
	}



	@Override
	// For "Long click" popup dialog operations.
	public void onClick(int which, Context context)
	{
		// Clicks from a context that is not a FileLister are ignored, because the selected
		// position and the provider both come from the lister.
		if(! (context instanceof FileLister))
			return;
		
		FileLister lister = (FileLister) context;

		// The cast requires the current provider to be an FeLogicFileDataProvider.
		FeLogicFileDataProvider src = (FeLogicFileDataProvider) FileLister.getCurrentProvider();
		switch (which) 
		{
			case R.string.copy:
				FileOperator.CopyCutProcess(src, lister.getItemPosition(),false);
				// "Copy to "
				break;
			case R.string.cut:                        
				FileOperator.CopyCutProcess(src, lister.getItemPosition(),true);
				// "Cut to "
				break;
			case R.string.delete:
				FileOperator.deleteProcessFirstStep(src, lister.getItemPosition());
				break;
			case R.string.rename:
				new RenameDlg(lister,file);
				break;
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.share :
				CloudLongClickListener.sharePopup.popupMenu(file, lister);
				break;
			default:
				break;
		}
		
		return;
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * share worker threads post here so that dialogs are built on that thread. A message without a
	 * "fileLink" entry, such as the empty message sent when no link exists, produces the failure
	 * toast.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			Bundle bundle = msg.getData();
			String fileLink = bundle.getString("fileLink");
			String name = bundle.getString("name");
			int id = bundle.getInt("id");
			if(fileLink != null)
			{
				new ShareCommentDlg(FileLister.getInstance(), name, fileLink, id, ShareCommentDlg.CLOUD_SHARE);
			}
			else
			{
				FeUtil.showToast(FileLister.getInstance(),R.string.get_share_link_fail);
			}
		};
	};
	
	
	
	static class sharePopup implements  FePopuMenuListener
	{
		 /**
		  * Share targets come from SocialShareConstant.IDS, and the chosen one comes back as
		  * which.
		  */
		 private static int[] IDS = SocialShareConstant.IDS;
		 FeLogicFile file;
		 public sharePopup(FeLogicFile file)
		 {
			 super();
			 this.file = file;
		 }
		public static void popupMenu(FeLogicFile file,Context context)
		{
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.share_to), context);
			dlg.registerOnClickListener(new sharePopup(file));
			dlg.popup();
		}
		
		/**
		 * Returns the result of inserting this name and link into SocialSaveDatabase; onClick
		 * reports to the server only when that result is false.
		 */
		public boolean hasSharedBefore(Context context,String name,String fileLink)
		{
			SocialSaveDatabase db = new SocialSaveDatabase(context);
			return db.insertInfo(name, fileLink);
		}
		
		/**
		 * Runs on its own thread and only logs its errors, so the share dialog never waits for
		 * this report or fails because of it.
		 */
		public void sendFileInfoToGeekServer(final Context context,final String fileName,final String shareLink,final long filesize)
		{
			new Thread () {
				public void run() {
					try {
						String server = ServerAddress.getServerAddress(context);
						DES mydes = new DES("DES_KEY_PLACEHOLDER");
						String mDeviceId = FeUtil.getUniqueDeviceId(context);

						// Code carries the DES-encrypted device id, while Data carries the same id
						// unencrypted under Name.
						String mDesCode = mydes.encrypt(mDeviceId);

						JSONObject data = new JSONObject();
						String fileNameUTF8 = new String(fileName.getBytes(), "UTF-8");
						Log.e("hha", fileNameUTF8);
						data.put("FileName", fileNameUTF8);
						data.put("ShareLink", shareLink);
						data.put("Name", mDeviceId);
						data.put("Size", FeUtil.getFileSizeShowStr(filesize));
						data.put("Language", context.getString(R.string.language));
						data.put("Version", String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu", context.getPackageManager())));

						JSONObject json = new JSONObject();
						json.put("Type", "FileShare");
						json.put("Code", mDesCode);
						json.put("Data", data);

						// The whole JSON message is sent as one form field named "Msg".
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

						nameValuePairs.add(new BasicNameValuePair("Msg", json.toString()));

						NetworkUtil.post(server, nameValuePairs, false);

					} catch (Exception e) {
						Log.e("FE", "send file info error - " + e.toString());
					}
				}
			}.start();

		}
		
		
		@Override
		public void onClick(final int which,final Context context)
		{
			if (!(context instanceof FileLister))
				return;

			final FileLister lister = (FileLister) context;
			
			Object prov = FileLister.getCurrentProvider();
			// Providers that do not implement CloudFileLink cannot produce a link, so the user
			// gets a not-supported toast instead.
			if (!(prov instanceof CloudFileLink)) {
				FeUtil.showToast(FileLister.getInstance(), R.string.donot_support);
			}
			else {
				new Thread(){
					public void run()
					{
						super.run();
						// The provider and the item position are both read on the worker thread,
						// so they reflect the lister's state when the thread runs, not when the
						// click happened.
						CloudFileLink link = (CloudFileLink) FileLister.getCurrentProvider();
						String fileLink = link.getFileLink(lister.getItemPosition());
						
						if(fileLink == null)
						{
							handler.sendEmptyMessage(0);	// no link: the handler shows the failure
							return;
						}
						
						Bundle bundle = new Bundle();
						bundle.putString("fileLink", fileLink);
						bundle.putString("name", file.getName());
						
						
						// The server report starts only when hasSharedBefore returns false, and it
						// runs on a separate thread so this one is not held up.
						if(!hasSharedBefore(context, file.getName(), fileLink))
						{
							sendFileInfoToGeekServer(context, file.getName(), fileLink, file.getSize());
						}
						// which is the chosen share target, and the handler passes it on to
						// ShareCommentDlg.
						bundle.putInt("id", which);
						Message msg = handler.obtainMessage();
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}
				}.start();
			
			
			}
	}
	
	}

}
