/*
 * Shows a dialog with a name field for creating either a folder or an empty file in the file
 * lister's current directory. When a button is pressed, a worker thread checks the name, tests
 * whether the entry already exists and creates it through the current FeLogicFile. Failures are
 * posted as message codes to handler, which shows an error via FileLister.showInfo. The click
 * method waits for the worker to signal completion, then refreshes the listing.
 */
package lordatix.filexpert.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;

public class NewFileDlg implements android.content.DialogInterface.OnClickListener {
	
	public static final int NEW_DIR = 0;
	public static final int NEW_FILE = 1;
	
	/**
	 * Any cmd other than NEW_DIR is treated as a request for a plain file.
	 */
	private int mode = NEW_DIR;
	private FileLister m_context;
	private View v;
	
	/**
	 * Result codes, used directly as Message.what values for handler.
	 */
	public final int CREATE_SUCCESS = 0;
	public final int CREATE_WRONG_FILE_NAME = 1;
	public final int CREATE_WRONG_FILE_EXIST = 2;
	public final int CREATE_WRONG_FAIL = 3;
	
	/**
	 * A Handler built with no looper binds to the constructing thread's looper, so messages from
	 * the worker thread are handled on that thread. CREATE_SUCCESS is never posted; it is handled
	 * only for completeness of the switch.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case CREATE_SUCCESS:
				break;
			case CREATE_WRONG_FILE_EXIST:
				m_context.showInfo(m_context.getString(R.string.create_file_exist), m_context.getString(R.string.error), false);
				break;
			case CREATE_WRONG_FILE_NAME:
				m_context.showInfo(m_context.getString(R.string.wrong_file_name), m_context.getString(R.string.error), false);
				break;
			case CREATE_WRONG_FAIL:
				m_context.showInfo(m_context.getString(R.string.create_fail), m_context.getString(R.string.error), false);
				break;
			}
		}
	};
	
	/**
	 * The dialog is built and shown in the constructor. This instance listens to both buttons.
	 */
	public NewFileDlg(FileLister context, String initDir, int cmd) {
		m_context = context;
		mode = cmd;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Kept in v so onClick can later read the entered name from the same inflated view.
		v = inflater.inflate(R.layout.new_folder_dlg, null);
		EditText et =(EditText)v.findViewById(R.id.new_dir_et);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		if(mode == NEW_DIR) {
			et.setText(R.string.default_new_folder_name);
			builder.setTitle(m_context.getString(R.string.create_new_folder));
		}else {
			et.setText(R.string.new_file);
			builder.setTitle(m_context.getString(R.string.create_empty_file));
		}
		builder.setPositiveButton(m_context.getString(R.string.Okay), this);
		builder.setNegativeButton(m_context.getString(R.string.cancel), this);
		builder.setView(v);
		builder.create();
		builder.show();
	}
	
	
	/**
	 * Runs for both buttons. A negative click does nothing on the worker except set finished, then
	 * the listing still refreshes.
	 */
	public void onClick(DialogInterface dialog, final int which) {
		// Set on every exit path of the worker, both the early return on error and the normal end,
		// so the wait loop below always ends.
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread() {
			
			public void run() {
				super.run();
				if(which == DialogInterface.BUTTON_POSITIVE) {
					EditText et =(EditText)v.findViewById(R.id.new_dir_et);
					String name = et.getText().toString();
					int createRet = CREATE_SUCCESS;
					if(name != null) {
						// Rejects names containing ? * : " < > / or \. For example, "a/b" yields
						// CREATE_WRONG_FILE_NAME. An empty name passes this check.
						if(name.contains("?") || name.contains("*") ||
								name.contains(":") || name.contains("\"") ||
								name.contains("<") || name.contains(">") ||
								name.contains("/") || name.contains("\\")){
						    createRet = CREATE_WRONG_FILE_NAME;
						}else {
							if(mode == NEW_DIR) {
								FeDataProvider p = FileLister.getCurrentProvider(); 
								// If the current provider is not a FeLogicFileDataProvider,
								// nothing is created and createRet stays CREATE_SUCCESS, so no
								// error is shown.
								if(p instanceof FeLogicFileDataProvider) {
									FeLogicFileDataProvider fp = (FeLogicFileDataProvider) p;
									FeLogicFile file = fp.getCurrentPathLogicFile();	
									// Existence is checked first so that a clash reports
									// CREATE_WRONG_FILE_EXIST rather than a generic failure.
									if(!file.getFile(file, name).exists()) {
										// 1 creates a directory
										if(!file.create(name, 1)) {
											createRet = CREATE_WRONG_FAIL;
										}
									}else {
										createRet = CREATE_WRONG_FILE_EXIST;
									}
								}
							}else {
								FeDataProvider p = FileLister.getCurrentProvider(); 
								if(p instanceof FeLogicFileDataProvider) {
									FeLogicFileDataProvider fp = (FeLogicFileDataProvider) p;
									FeLogicFile file = fp.getCurrentPathLogicFile();	
									if(!file.getFile(file, name).exists()) {
										// 0 creates a plain file
										if(!file.create(name, 0)) {
											createRet = CREATE_WRONG_FAIL;
										}
									}else {
										createRet = CREATE_WRONG_FILE_EXIST;
									}
								}
							}
						}
						// Only failures post a message; success ends silently.
						if(createRet != CREATE_SUCCESS) {
							Message msg = handler.obtainMessage(createRet);
							handler.sendMessage(msg);
							finished.set(true);
							return;
						}
					}	
				}
				finished.set(true);
			}
		}.start();
		// The calling thread spins until the worker finishes, so refresh() sees the newly created
		// entry.
		while(!finished.get()) {
			; // waiting to finish
		}
		// Refreshes after every click, including cancel and failed attempts.
		m_context.refresh();
	}
}
