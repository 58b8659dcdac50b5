package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class UnknowFileOpenListener implements FePopuMenuListener {

	/**
	 * Array order is the order the entries appear in the popup.
	 */
	public static final int[] MENU_IDS = new int[] { R.string.images, R.string.music, R.string.video, R.string.text, R.string.choose_app };

	public UnknowFileOpenListener(FeLogicFile target) {
		file = target;
	}

	public void onClick(int index, Context context) {
		// The cast throws ClassCastException if the menu was opened from a context that is not a
		// FileLister.
		FileLister lister = (FileLister) context;
		switch (index) {
			case R.string.video:
				FileOperator.open_file_with_type(file, "video/*", lister);
				break;
	
			case R.string.music:
				FileOperator.open_file_with_type(file, "audio/*", lister);
				break;
	
			case R.string.images:
				FileOperator.open_file_with_type(file, "image/*", lister);
				break;
	
			case R.string.text:
				FileOperator.open_file_with_type(file, "text/plain", lister);
				break;
	
			case R.string.choose_app:
				FileOperator.open_file_with_type(file, "*/*", lister);
				break;
		}
	}

	public static void showMenu(Context context, FeLogicFile file) {
		FePopupMenu dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.openas), context);
		dlg.registerOnClickListener(new UnknowFileOpenListener(file));
		dlg.popup();
	}

	/**
	 * Set only by the constructor and read by every onClick branch.
	 */
	private FeLogicFile file;
}
