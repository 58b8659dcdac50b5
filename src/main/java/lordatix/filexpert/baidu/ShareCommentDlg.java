/*
 * Shows a dialog that lets the user edit a prefilled share comment. On OK it posts the comment on
 * a background thread through SocialShareUtil.writeComment, with the chosen share target.
 */
package lordatix.filexpert.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import lordatix.filexpert.baidu.SocialShare.SocialShareUtil;

public class ShareCommentDlg implements android.content.DialogInterface.OnClickListener {

	public static final int APP_SHARE = 1;
	public static final int CLOUD_SHARE = 2;

	public FileLister m_context;
	private View v;
	/**
	 * Share target handed to writeComment unchanged.
	 */
	public int shareTo;

	public ShareCommentDlg(FileLister c, String fileName, String link,
			int share, int from) {
		m_context = c;
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = inflater.inflate(R.layout.share_comment_dlg, null);
		shareTo = share;
		EditText et = (EditText) v.findViewById(R.id.share_comment_edit);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				m_context);
		String comment = "";
		// from picks the prefix: APP_SHARE and CLOUD_SHARE each join a resource string, the file
		// name, another resource string and the link with spaces. Any other value leaves the
		// comment empty.
		switch (from) {
		case APP_SHARE:
			comment = c.getString(R.string.social_share_android_app) + " "
					+ fileName + " "
					+ c.getString(R.string.social_share_add) + " " + link;
			break;
		case CLOUD_SHARE:
			comment = c.getString(R.string.social_share_file) + " " + fileName
					+ " " + c.getString(R.string.social_share_add) + " " + link;
			break;
		}
		et.setText(comment);
		alertDialogBuilder.setTitle(m_context
				.getString(R.string.edit_share_comment));
		alertDialogBuilder.setPositiveButton(
				m_context.getString(R.string.Okay), this);
		alertDialogBuilder.setNegativeButton(
				m_context.getString(R.string.cancel), this);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; Cancel shares this listener and just lets the dialog
		// close.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Thread getThread = new Thread() {
				@Override
				public void run() {
					super.run();
					// The text is read when the thread runs, from the view inflated in the
					// constructor, so the user's edits are what get written.
					EditText et = (EditText) v
							.findViewById(R.id.share_comment_edit);
					String comment = et.getText().toString();
					SocialShareUtil.writeComment(comment, shareTo);
				}

			};
			getThread.start();
			break;
		}
	}
}
