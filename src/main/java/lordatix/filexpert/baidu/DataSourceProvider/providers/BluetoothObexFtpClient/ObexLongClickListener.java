/*
 * Shows the long-press menu for a remote OBEX entry and carries out the chosen action. popupMenu
 * creates a listener that holds the file and activity, then shows the menu. onClick acts only when
 * the context is a FileLister: it sends copy, cut and delete to FileOperator by the lister's
 * current item position, and it uses the held file for detail and rename. The send entry opens a
 * second menu whose choices pass the file's path to a Wi-Fi send search or to the tap activity.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import lordatix.filexpert.baidu.Batch.NetworkServerFinder;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchProcess;
import lordatix.filexpert.baidu.EventListener.WiFiSendServiceFinder;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.ShowFileDetail;
import lordatix.filexpert.baidu.TapProcessActivity;
import lordatix.filexpert.baidu.utils.PhoneDevices;

public class ObexLongClickListener implements FePopuMenuListener {

	private Activity act;
	private FeLogicFile file;

	/**
	 * Menu entries as string resource ids; onClick switches on the same ids.
	 */
	private int[] IDS = { R.string.copy, R.string.cut,R.string.delete,
			R.string.rename, R.string.detail, R.string.send,
			R.string.search};

	public static void popupMenu(FeLogicFile f, Activity activity) {
		ObexLongClickListener listener = new ObexLongClickListener();
		listener.file = f;
		listener.act = activity;
		FePopupMenu m = new FePopupMenu(listener.IDS,
				activity.getString(R.string.file_operation), activity);
		m.registerOnClickListener(listener);
		m.popup();

	}

	@Override
	public void onClick(int resId, Context context) {

		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			// The provider comes from the lister's current provider, not from the file, and is
			// cast to both provider interfaces.
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) FileLister
					.getCurrentProvider();

			switch (resId) {
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.search:
				SearchProcess.startSearchIfPossibile();
				break;
			case R.string.send:
				new SendPopup().showMenu();
				break;
			case R.string.delete:
				// Delete, copy and cut use lister.getItemPosition() rather than the held file.
				FileOperator.deleteProcessFirstStep((FeDataProvider) provider,
						lister.getItemPosition());
				break;
				case R.string.copy:
					FileOperator.CopyCutProcess((FeDataProvider) provider,
							lister.getItemPosition(), false);
					break;
				case R.string.cut:
					FileOperator.CopyCutProcess((FeDataProvider) provider,
							lister.getItemPosition(), true);
					break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			default:
				break;
			}

		}
	}

	private class SendPopup implements FePopuMenuListener {
		/**
		 * Each new SendPopup starts from this array; resetIds overwrites the second slot before
		 * the menu is built.
		 */
		int[] IDS = { R.string.sendWifi, R.string.nfc_tapping };

		void showMenu() {
			resetIds(act, file);
			FePopupMenu m = new FePopupMenu(IDS, act.getString(R.string.operation),
					act);
			m.registerOnClickListener(this);
			m.popup();
		}

		// hides the NFC entry on devices without NFC
		void resetIds(Context context, FeLogicFile file) {

			if (PhoneDevices.isSupportNFC(context)) {
				IDS[1] = R.string.nfc_tapping;
			} else {
				// -1 matches no case in onClick.
				IDS[1] = -1;
			}

		}

		@Override
		public void onClick(int resId, Context context) {

			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (resId) {
				case R.string.sendWifi: {
					// The file's path is wrapped as a local File for the Wi-Fi send search; the
					// same finder is passed as both arguments of NetworkServerFinder, and the
					// progress dialog runs the search.
					WiFiSendServiceFinder wiFiSendServiceFinder = new WiFiSendServiceFinder(
							new File(file.getPath()), lister);
					NetworkServerFinder networkServerFinder = new NetworkServerFinder(
							wiFiSendServiceFinder, wiFiSendServiceFinder);
					FeProgressDialog dlg = new FeProgressDialog(lister,
							networkServerFinder, false);
					dlg.start();
					break;
				}
				case R.string.nfc_tapping: {
					Intent intent = new Intent();
					// The path is parsed as a URI and given to TapProcessActivity as the intent
					// data.
					Uri uri = Uri.parse(file.getPath());
					intent.setData(uri);
					intent.setClass(lister, TapProcessActivity.class);
					lister.startActivity(intent);
					break;
				}

				default:
					break;
				}

			}
		}
	}
}
