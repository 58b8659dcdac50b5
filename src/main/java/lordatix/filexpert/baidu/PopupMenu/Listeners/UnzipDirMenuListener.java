/*
 * Shows a one-entry menu for decompressing an archive. The listener keeps the archive path and the
 * from string, and onClick passes both to a new DecompressDlg.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import java.io.File;

import lordatix.filexpert.baidu.DecompressDlg;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class UnzipDirMenuListener implements FePopuMenuListener {
	public void onClick(int id, Context context) {
		switch (id) {
		case R.string.unzip:
			// Constructing the dialog is the whole action; the instance is not kept.
			new DecompressDlg(context, new File(zipFile), from);
			break;
		}
	}

	public static final int[] MENU_IDS = new int[] { R.string.unzip };
	
	/**
	 * Passed unchanged to DecompressDlg alongside the archive file.
	 */
	private String from;
	
	private String zipFile;
	public static void showMenu(String zipFile, String from, Context context) {
		FePopupMenu dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.oper),
				context);
		dlg.registerOnClickListener(new UnzipDirMenuListener(zipFile, from));
		dlg.popup();
	}
	
	public UnzipDirMenuListener(String zipFile, String from) {
		this.zipFile = zipFile;
		this.from = from;
	}
}
