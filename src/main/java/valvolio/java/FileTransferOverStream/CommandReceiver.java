/*
 * Reads commands from an input stream and applies them to a local directory tree rooted at the
 * base directory, as the counterpart of CommandSender. Each command is a four-byte code followed
 * by its arguments. mSaveDir is the current target folder: change, up, reset and open commands
 * move it, and files and folders are created inside it. Processing ends only at code 0xff; any
 * other unknown value stops with an IOException.
 */
package valvolio.java.FileTransferOverStream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

public class CommandReceiver {

	/**
	 * The current folder where received files and folders go; it starts at mBaseDir.
	 */
	private File mSaveDir;
	private String mBaseDir;
	private InputStream is;
	private ProgressUpdater mPu;
	private Activity act;
	public CommandReceiver(String dir, InputStream instream, ProgressUpdater pu, Activity act){
		mSaveDir = new File(dir);
		mBaseDir = dir;
		is = instream;
		mPu = pu;
		this.act=act;
	}

	/**
	 * The handlers' boolean results are ignored here, so a failed createDirs or chDir just leaves
	 * mSaveDir unchanged and reading continues with the next command.
	 */
	public void processStreamCommands() throws IOException {

		boolean finished = false;
		while (!finished) {
			int cmd = ByteStream.toInt(is);
			switch (cmd) {
				case 1:
					this.receiveFiles();
					break;
				case 2:
					this.createDirs();
					break;
				case 3:
					this.reset();
					break;
				case 4:
					this.chDir();
					break;
				case 5:
					this.receiveApps();
					break;
				case 6:
					this.upDir();
					break;
				case 7:
					this.openFolder();
					break;
				case 0xff:
					finished = true;
					break;
				default:
					// also the end of the stream (-1) before 0xff
					throw new IOException("Unknown command: " + cmd);
			}
		}
		is.close();
	}

	/**
	 * Receives files, which are transmitted over the stream, and stores them in the current directory.
	 * @return
	 * @throws IOException 
	 */
	private boolean receiveFiles() throws IOException {

		int nof_files = ByteStream.toInt(is);
		for (int cur_file = 0; cur_file < nof_files; cur_file++) {
			// getName keeps only the last path element, so a sent name such as "a/b.txt" is stored
			// as b.txt in the current folder.
			String file_name = new File(ByteStream.toString(is)).getName();
			File file = new File(mSaveDir.getAbsolutePath(), file_name);		
			if (mPu!=null) {
				mPu.setName(file_name);
			}
			ByteStream.toFile(is, file, mPu, act, file_name);
		}
		
		return true;
	}
	
	private boolean receiveApps() throws IOException {

		int nof_files = ByteStream.toInt(is);
		for (int cur_file = 0; cur_file < nof_files; cur_file++) {
			// Each app entry carries a display name used for progress and then a file name used
			// for storage.
			String name = ByteStream.toString(is);
			String file_name = new File(ByteStream.toString(is)).getName();
			File file = new File(mSaveDir.getAbsolutePath(), file_name);
			// The received package file is marked for deletion when the VM exits.
			file.deleteOnExit();
			ByteStream.toFile(is, file, mPu, act, name);
			
			FileOperator.perform_file_operation(FeLogicFileFactory.getFeLogicFile(file), act);
		}
		
		return true;
	}

	private boolean createDirs() {
		try {

			int nof_dirs = ByteStream.toInt(is);
			for (int cur_file = 0;cur_file<nof_dirs;cur_file++) {
				String dir_name = new File(ByteStream.toString(is)).getName();
				FileOperator.localCreateFolder(dir_name, mSaveDir.getCanonicalPath());
			}
			
			return true;
		}
		catch (IOException e) {				
		}

		return false;
	}

	private boolean chDir() {
		try {
			String dir = new File(ByteStream.toString(is)).getName();
			File sub = new File(mSaveDir.getAbsolutePath(), dir);
			// the save folder is kept inside the base folder (a name such as ".." would climb out)
			if (!sub.getCanonicalPath().startsWith(new File(mBaseDir).getCanonicalPath() + File.separator)) {
				return false;
			}
			mSaveDir = sub;
			if (!mSaveDir.exists()) {
				mSaveDir.mkdir();
			}
			return true;
		}
		catch (IOException e) {				
		}

		return false;
	}
	
	private boolean upDir() {
		
		// Compares path strings, so stepping up stops once the path equals the base exactly.
		if (!mSaveDir.getPath().equals(mBaseDir)) {
			mSaveDir = mSaveDir.getParentFile();
		}
		return true;
	}
	
	private boolean reset() {

		mSaveDir = new File(mBaseDir);		
		return true;
	}
	
	private boolean openFolder() {
		mSaveDir = new File(mBaseDir);
		Intent i = new Intent();
		i.setClass(act, FileLister.class);
		i.setData(Uri.fromFile(mSaveDir));
		i.setAction(Intent.ACTION_VIEW);
		act.startActivity(i);		
		return true;
	}
}
