/*
 * Stand-in for the objects of Baidu's cloud-drive SDK (com.baidu.clouddriveapi), which no registry
 * serves. FileData is one entry of the disk as CloudDriveClient lists it: a path from the account's
 * root ("/docs/a.txt"), its name, size, modification time and whether it is a folder.
 */
package com.baidu.clouddriveapi;

public class BasicOjbects {

	public static class FileData {
		private String path;
		private String filename;
		private boolean is_directory;
		private long file_size;
		private long local_mtime;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/** The folder holding this entry: "/docs" for "/docs/a.txt", "/" for "/docs" and for "/". */
		public String GetParentDir() {
			int i = path.lastIndexOf('/');
			return i <= 0 ? "/" : path.substring(0, i);
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public boolean is_directory() {
			return is_directory;
		}

		public void setIs_directory(boolean directory) {
			is_directory = directory;
		}

		public long getFile_size() {
			return file_size;
		}

		public void setFile_size(long size) {
			file_size = size;
		}

		/** Milliseconds since 1970. */
		public long getLocal_mtime() {
			return local_mtime;
		}

		public void setLocal_mtime(long mtime) {
			local_mtime = mtime;
		}
	}
}
