/*
 * Writes the command stream that CommandReceiver reads, and encodes every value with ByteStream.
 * Each method emits one command code followed by its arguments: 1 files, 2 create dirs, 3 reset, 4
 * change dir, 5 apps, 6 up, 7 open folder, 0xff end. send walks a directory tree depth-first and
 * pairs every change-dir with an up-dir, so the receiver's current folder returns to where it
 * started. endCmds must come last because it closes the stream.
 */
package valvolio.java.FileTransferOverStream;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lordatix.filexpert.baidu.R;

public class CommandSender {
	
	/**
	 * Sends the given array of files in a byte serialized way.
	 * The transmitted data consists of the command to file, then the number of files to send and then, for each file, its name, its length and its content.
	 * @param file
	 * @param outstream
	 * @throws IOException 
	 */
	private static void sendFiles(File file[], OutputStream outstream,ProgressUpdater pu, Context con) throws IOException {
		ByteStream.toStream(outstream, 1);
		int cnt_files = file.length;
		ByteStream.toStream(outstream, cnt_files);
		for (int cur_file = 0; cur_file < cnt_files; cur_file++) {
			File target = file[cur_file];
			if (pu!=null) {
				pu.clear();
				pu.setInfo(con.getString(R.string.nfc_sending) + ": " + target.getName());
			}
			// The name goes first so the receiver can pick the target file before the
			// length-prefixed content arrives.
			ByteStream.toStream(outstream, new String(target.getName().getBytes(),"UTF-8"));
			ByteStream.toStream(outstream, target, pu);
		}		
	}

	/**
	 * Sends the content of the passed InputStream as a single file with the given name and length.
	 */
	public static void sendInStreamAsFile(String name, InputStream sourceIn, int length, OutputStream outstream,ProgressUpdater pu) throws IOException {
		// Command code 1 followed by a count of 1, the same framing sendFiles uses for a single
		// file.
		ByteStream.toStream(outstream, 1);
		ByteStream.toStream(outstream, 1);
		ByteStream.toStream(outstream, name);

		// The receiver reads exactly length bytes after this header, but this loop copies until
		// sourceIn ends. The source must therefore yield exactly length bytes, or the commands
		// that follow fall out of alignment.
		ByteStream.toStream(outstream, length);
		byte[] b = new byte[16384];
		int numRead;
		if (pu!=null) {
			pu.setMax(length);
		}
		int sum = 0;
		while ((numRead = sourceIn.read(b)) > 0) {
			if (pu!=null) {
				sum += numRead;
				pu.setValue(sum);
			}
			outstream.write(b, 0, numRead);
		}

		outstream.flush();
	}	

	/**
	 * Transmits a file or a directory recursively to the receiver
	 * as an encoded stream, which can be restored to its original file or folder tree form.
	 * @param file
	 * @throws IOException
	 */
	public static void send(File file, OutputStream outstream, ProgressUpdater pu, Context con) throws IOException {
		// Anything that is not a plain file is treated as a directory; listFiles may return null,
		// and the checks below allow for that.
		if (file.isFile()) {
			File[] files = {file};
			sendFiles(files, outstream, pu, con);			
		}
		else {		
			File[] file_array = new File[1];
			file_array[0] = file;
			// The directory is created in the receiver's current folder and entered before its
			// contents are sent, so file and subfolder names arrive relative to it.
			createDirs(file_array, outstream);
			CommandSender.chDir(file.getName(), outstream);

			File[] files = file.listFiles(new FileFilter() {					
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			File[] dirs = file.listFiles(new FileFilter() {					
				@Override
				public boolean accept(File pathname) {
					return !pathname.isFile();
				}
			});

			// Send all files of the current directory
			if ((files != null)&&(files.length>0)) {
				sendFiles(files, outstream, pu, con);
			}

			// Create all dirs of the current directory
			if ((dirs != null)&&(dirs.length>0)) {
				createDirs(dirs, outstream);

				// Recursively dive in all sub-folders
				for (File dir: dirs) {
					// Each recursive call enters its subfolder and ends with upDir, so after the
					// loop the receiver is back in this folder.
					CommandSender.send(dir, outstream, pu, con);
				}
			}	
			// Navigate up to the starting point
			CommandSender.upDir(outstream);
		}
	}
	
	public static void sendApps(File[] file, OutputStream outstream, ProgressUpdater pu, Activity act) throws IOException {
		ByteStream.toStream(outstream, 5);
		int cnt_files = file.length;
		ByteStream.toStream(outstream, cnt_files);
		PackageManager pm = null;
		// Labels are looked up only when both an Activity and a ProgressUpdater are given, because
		// the label feeds progress info; otherwise the placeholder name is sent.
		if((act!=null)&&(pu!=null)){
			pm = act.getPackageManager();
		}
		for (int cur_file = 0; cur_file < cnt_files; cur_file++) {
			String name = "Unknown Application";
			if(pm!=null){
	            pu.clear();
	            ApplicationInfo ai = pm.getPackageArchiveInfo(file[cur_file].getAbsolutePath(), PackageManager.GET_ACTIVITIES).applicationInfo;
	            name = pm.getApplicationLabel(ai).toString();
				pu.setInfo(act.getString(R.string.nfc_sending) + ": " + name);
			}
			ByteStream.toStream(outstream, name);
			ByteStream.toStream(outstream, file[cur_file].getName());
			ByteStream.toStream(outstream, file[cur_file], pu);	    	
		}		
	}
	
	public static void endCmds(OutputStream outstream) throws IOException {
		// Writes the end code that the receiver's loop waits for, then closes the stream, so no
		// command can follow.
		ByteStream.toStream(outstream, 0xff);
		outstream.flush();
		outstream.close();
	}
	
	public static void createDirs(File dirs[], OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, 2);
		int cnt_dirs = dirs.length;
		ByteStream.toStream(outstream, cnt_dirs);
		for (int cur_file = 0; cur_file < cnt_dirs; cur_file++) {
			ByteStream.toStream(outstream, dirs[cur_file].getName());
		}
	}

	public static void reset2BaseDir(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, 3);
	}

	public static void upDir(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, 6);
	}
	
	public static void chDir(String dir, OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, 4);
		ByteStream.toStream(outstream, dir);
	}
	public static void openFolder(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, 7);
	}
}
