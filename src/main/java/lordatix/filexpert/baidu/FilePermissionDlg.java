/*
 * Shows the current rwx bits of one file as nine checkboxes and, on confirm, writes the checked
 * bits back as an octal chmod through RootShell. init reads the bits by running ls -ld, and
 * onClick builds the mode in the same BOXES order, so both depend on that order.
 */
package lordatix.filexpert.baidu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

/**
 * 修改文件权限(rwx)的对话框，由FileLister.onCreateDialog(R.id.ll_per_dlg)返回。
 * 确定后通过su执行chmod。
 */
public class FilePermissionDlg extends Dialog implements View.OnClickListener {
	public static FilePermissionDlg dlg;
	public static FeLogicFile lastFile;

	/** 依次为0400, 0200, 0100, 040 ... 01 **/
	private static final int[] BOXES = { R.id.user_r, R.id.user_w, R.id.user_x, R.id.group_r, R.id.group_w,
			R.id.group_x, R.id.all_r, R.id.all_w, R.id.all_x };

	private FeLogicFile mFile;

	public FilePermissionDlg(Context context, FeLogicFile file) {
		super(context);
		setTitle(R.string.set_permission);
		setContentView(R.layout.file_permission);
		findViewById(R.id.set_perm_ok).setOnClickListener(this);
		findViewById(R.id.set_perm_cancel).setOnClickListener(this);
		init(file);
	}

	/** 显示file现在的权限：ls -ld输出的第2到10个字符，如"rw-r--r--" **/
	public void init(FeLogicFile file) {
		mFile = file;
		// Stays all dashes when ls fails or prints a short line, which leaves every box unchecked.
		String mode = "---------";
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "ls", "-ld", file.getPath() });
			String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
			p.destroy();
			// ls -ld prints the type character first, so characters 1 to 9 are the permission
			// string: "-rw-r--r-- 1 ..." gives "rw-r--r--". Any character other than '-' checks
			// its box.
			if (line != null && line.length() >= 10) {
				mode = line.substring(1, 10);
			}
		} catch (IOException e) {
		}
		for (int i = 0; i < BOXES.length; i++) {
			((CheckBox) findViewById(BOXES[i])).setChecked(mode.charAt(i) != '-');
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.set_perm_ok) {
			int mode = 0;
			for (int i = 0; i < BOXES.length; i++) {
				if (((CheckBox) findViewById(BOXES[i])).isChecked()) {
					// Box i maps to bit 0400 >> i, so i=0 gives 0400, i=3 gives 040 and i=8 gives
					// 01. Checking rw-r--r-- gives 0644, which is sent as "644".
					mode |= 0400 >> i;
				}
			}
			// The path is wrapped in single quotes and each inner quote becomes '\'', so the shell
			// reads the path as one word.
			String path = "'" + mFile.getPath().replace("'", "'\\''") + "'";
			boolean ok = RootShell.exec("chmod " + Integer.toOctalString(mode) + " " + path);
			FeUtil.showToast(getContext(), ok ? R.string.operate_ok : R.string.operate_failed);
			FileLister.getInstance().refresh();
		}
		// Both OK and cancel close the dialog.
		dismiss();
	}
}
