/*
 * Asks for a new name for one FeLogicFile and renames it when OK is pressed. The field starts with
 * the current name. onClick checks for a sibling with the new name before calling renameTo,
 * reports failures through FileLister, and refreshes the list every time it gets past the early
 * return.
 */
package lordatix.filexpert.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

/**
 * 重命名对话框：新名称已存在或改名失败时提示
 */
public class RenameDlg implements DialogInterface.OnClickListener {
	private FileLister m_context;
	private FeLogicFile mFile;
	private EditText mEt;

	public RenameDlg(FileLister context, FeLogicFile file) {
		m_context = context;
		mFile = file;
		View v = LayoutInflater.from(context).inflate(R.layout.rename_dlg, null);
		mEt = (EditText) v.findViewById(R.id.et_rename);
		mEt.setText(file.getName());
		new AlertDialog.Builder(context).setTitle(R.string.rename).setView(v)
				.setPositiveButton(R.string.Okay, this).setNegativeButton(R.string.cancel, null).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		String name = mEt.getText().toString().trim();
		// The name is trimmed, so blanks alone count as empty; an empty or unchanged name does
		// nothing, not even a refresh.
		if (name.length() == 0 || name.equals(mFile.getName())) {
			return;
		}
		FeLogicFile parent = mFile.getParentLogicFile();
		// The duplicate check needs a parent with a path; without one the rename is tried
		// directly.
		if (parent != null && parent.getPath() != null && mFile.getFile(parent, name).exists()) {
			m_context.showInfo(m_context.getString(R.string.cannot_rename_duplicate), m_context.getString(R.string.error), false);
		} else if (!mFile.renameTo(name)) {
			m_context.showInfo(m_context.getString(R.string.cannot_rename), m_context.getString(R.string.error), false);
		}
		// Refreshes even after an error, so the list shows the real state of the folder.
		m_context.refresh();
	}
}
