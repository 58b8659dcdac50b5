/*
 * Builds the long-press popup for a local folder and dispatches the chosen action. showMenu picks
 * the base id list, or a list with an extra permission entry when root is enabled, and registers
 * this listener. onClick acts only when the context is a FileLister and sends each id to the
 * matching dialog or operation. The send and more entries open nested popups, SendPopup and
 * MorePopup, which hold the same FeLogicFile and handle their own ids the same way.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.local;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lordatix.filexpert.baidu.Batch.NetworkServerFinder;
import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchProcess;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BackupDlg;
import lordatix.filexpert.baidu.EventListener.WiFiSendServiceFinder;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.FilePermissionDlg;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.PopupMenu.Listeners.FileSharingMenuListener;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.RootShell;
import lordatix.filexpert.baidu.Shortcut;
import lordatix.filexpert.baidu.ShowFileDetail;
import lordatix.filexpert.baidu.TapProcessActivity;
import lordatix.filexpert.baidu.utils.PhoneDevices;

/*
 * 本地目录操作
 */
public class LocalDirLongClickListener implements FePopuMenuListener {

	/**
	 * Each entry is a string resource id that serves as both the item's label and the id passed
	 * back to onClick.
	 */
	private int[] MENU_IDS = { R.string.one_click_backup, R.string.network_share, R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip, R.string.add_bookmark, R.string.send, R.string.more };
	/**
	 * Same order as MENU_IDS, with set_permission inserted before more.
	 */
	private int[] MENU_IDS_ROOT = { R.string.one_click_backup, R.string.network_share, R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip, R.string.add_bookmark, R.string.send, R.string.set_permission, R.string.more };

	protected FeLogicFile file;

	public LocalDirLongClickListener(FeLogicFile file) {
		this.file = file;
	}

	public void showMenu(Context context) {
		FePopupMenu dlg;
		if (RootShell.isRootEnabled())
			dlg = new FePopupMenu(MENU_IDS_ROOT, context.getString(R.string.file_operation), context); // add root permission option
		else
			dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.file_operation), context);
		dlg.registerOnClickListener(this);
		dlg.popup();
	}

	@Override
	public void onClick(int id, Context context) {
		// Clicks from any other kind of context do nothing.
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeDataProvider provider = FileLister.getCurrentProvider();
			switch (id) {
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.search:
				SearchProcess.startSearchIfPossibile();
				break;
			case R.string.send:
				SendPopup.showMenu(context, file);
				break;
			case R.string.add_bookmark:
				FeBookmarkMgr.addFeLogicFile(file);
				break;
			case R.string.network_share:
				FileSharingMenuListener.showMenu(context, file);
				break;
			case R.string.delete:
				// Delete, copy and cut act on the lister's current item position in the active
				// provider, not on the stored file object.
				FileOperator.deleteProcessFirstStep(provider, lister.getItemPosition());
				break;
			case R.string.copy:
				FileOperator.CopyCutProcess(provider, lister.getItemPosition(), false);
				break;
			case R.string.cut:
				FileOperator.CopyCutProcess(provider, lister.getItemPosition(), true);
				break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			case R.string.zip:
				// zipUnzip is given UTF8 as the name encoding; a false result is reported as an
				// error saying support comes in a later version.
				if (!lister.zipUnzip(file, "UTF8"))
					lister.showInfo(lister.getString(R.string.next_version_support), lister.getString(R.string.error), false);
				break;
			case R.string.unzip:
				lister.decompressProcess((File) file);
				break;
			case R.string.more:
				MorePopup.showMenu(context, file);
				break;
			case R.string.set_permission:
				// The permission dialog is one static instance: it is created on first use and
				// reinitialized with the new file afterward, then shown through the lister's
				// dialog id.
				FilePermissionDlg.lastFile = file;
				if (FilePermissionDlg.dlg == null)
					FilePermissionDlg.dlg = new FilePermissionDlg(context, FilePermissionDlg.lastFile);
				else
					FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
				lister.showDialog(R.id.ll_per_dlg);
				break;
			case R.string.one_click_backup:
				// Backup first starts a copy of the current item, then looks up Baidu accounts
				// through CloudStorageMgr.
				FileOperator.CopyCutProcess(provider, lister.getItemPosition(), false);
				new CloudStorageMgr(lister);
				final List<String> usernames = CloudStorageMgr.baiduUser();
				if (usernames.isEmpty()) {
					new AlertDialog.Builder(lister).setTitle(R.string.not_has_baidu).setMessage(R.string.create_baidu_acount)
							.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									lister.gotoDirGeneric("fe://cloud", DIR_ENTER_MODE.FORWARD, Mode.CLOUD_MODE);
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					new BackupDlg(lister, usernames);
				}
			default:
				break;
			}
		}
	}

	/*
	 * 发送部分
	 */
	private static class SendPopup implements FePopuMenuListener {
		/**
		 * Static and shared by every SendPopup; resetIds overwrites slot 1 before each display.
		 */
		static int[] IDS = { R.string.sendWifi, R.string.nfc_tapping };
		FeLogicFile file;

		SendPopup(FeLogicFile file) {
			this.file = file;
		}

		static void showMenu(Context context, FeLogicFile file) {
			resetIds(context, file);
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.operation), context);
			dlg.registerOnClickListener(new SendPopup(file));
			dlg.popup();
		}

		static void resetIds(Context context, FeLogicFile file) {
			// MEMO check nfc send function condition
			if (PhoneDevices.isSupportNFC(context)) {
				IDS[1] = R.string.nfc_tapping;
			} else {
				IDS[1] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (id) {
				case R.string.nfc_tapping:
					Intent i = new Intent();
					// The folder path is passed to TapProcessActivity as the intent's data URI.
					i.setData(Uri.parse(file.getPath()));
					i.setClass(lister, TapProcessActivity.class);
					lister.startActivity(i);
					break;
				case R.string.sendWifi:
					// A NetworkServerFinder driven by the WiFi finder runs inside a progress
					// dialog, which starts the search.
					WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()), lister);
					NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
					FeProgressDialog dlg = new FeProgressDialog(lister, finder, false);
					dlg.start();
					break;
				}
			}
		}

	}

	/*
	 * 更多 部分
	 */
	private static class MorePopup implements FePopuMenuListener {
		/**
		 * IDS_1 and IDS_2 differ only at index 1: enable_media_pic when a .nomedia file is
		 * present, and disable_media_pic when it is absent.
		 */
		static int[] IDS_1 = { R.string.open_in_new_tab, R.string.enable_media_pic, R.string.default_sharing_dir, R.string.install_all_apk, R.string.create_shortcut,
				R.string.ftp_sharing_shortcut, R.string.web_sharing_shortcut };
		static int[] IDS_2 = { R.string.open_in_new_tab, R.string.disable_media_pic, R.string.default_sharing_dir, R.string.install_all_apk, R.string.create_shortcut,
				R.string.ftp_sharing_shortcut, R.string.web_sharing_shortcut };
		FeLogicFile file;

		MorePopup(FeLogicFile file) {
			this.file = file;
		}

		static void showMenu(Context context, FeLogicFile file) {
			FePopupMenu dlg;
			// The .nomedia marker inside the folder decides which media label the menu shows.
			File media_file = new File(file.getPath(), ".nomedia");
			if (media_file.exists())
				dlg = new FePopupMenu(IDS_1, context.getString(R.string.operation), context);
			else
				dlg = new FePopupMenu(IDS_2, context.getString(R.string.operation), context);
			dlg.registerOnClickListener(new MorePopup(file));
			dlg.popup();
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (id) {
				case R.string.enable_media_pic:
				case R.string.disable_media_pic:
					// Both media ids toggle the marker: an existing .nomedia is deleted, otherwise
					// a new one is created; only the creation path reports success or an
					// IOException by toast.
					File media_file = new File(file.getPath(), ".nomedia");
					if (media_file.exists())
						media_file.delete();
					else {
						try {
							media_file.createNewFile();
							FeUtil.showToast(context, R.string.success);
						} catch (IOException e) {
							FeUtil.showToast(context, R.string.error);
						}
					}

					// The reboot-required notice appears after either toggle.
					lister.showInfo(lister.getString(R.string.reboot_requ), lister.getString(R.string.info), false);

					break;
				case R.string.default_sharing_dir:
					lister.mSettings.setDefaultSharingDir(file.getPath());
					break;
				case R.string.install_all_apk:
					// A false result from installAllApk is shown as an install error.
					boolean result = lister.installAllApk(new File(file.getPath()));
					if (!result)
						lister.showInfo(context.getString(R.string.install_error), context.getString(R.string.error), false);
					break;
				case R.string.create_shortcut:
					Shortcut.createFolderShortcut(lister, file);
					break;
				case R.string.ftp_sharing_shortcut:
					Shortcut.createFtpSharingShortcut(lister, file);
					break;
				case R.string.web_sharing_shortcut:
					Shortcut.createWebSharingShortcut(lister, file);
					break;
				case R.string.open_in_new_tab:
					// addNewTab returns the new tab's index, and that tab is switched to at once.
					int tab = lister.addNewTab(Mode.LOCAL_DIR_MODE, file.getPath());
					lister.switch2Tab(tab);
					break;

				}
			}
		}
	}// end MorePopup
}// end LocalDirLongClickListener
