/*
 * Stand-in for a folder of Box's Android library (com.box.androidlib.DAO): its number, name and path
 * and, for the folder BoxSynchronous.getAccountTree lists, the folders and files in it and the sum
 * of their sizes.
 */
package com.box.androidlib.DAO;

import java.util.ArrayList;
import java.util.List;

public class BoxFolder {
	private final long mId;
	private final String mFolderName;
	private final String mPath;
	private final List<BoxFolder> mFolders = new ArrayList<BoxFolder>();
	private final List<BoxFile> mFiles = new ArrayList<BoxFile>();

	public BoxFolder(long id, String folderName, String path) {
		mId = id;
		mFolderName = folderName;
		mPath = path;
	}

	public long getId() {
		return mId;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public String getPath() {
		return mPath;
	}

	public List<? extends BoxFolder> getFoldersInFolder() {
		return mFolders;
	}

	public List<? extends BoxFile> getFilesInFolder() {
		return mFiles;
	}

	public void add(BoxFolder folder) {
		mFolders.add(folder);
	}

	public void add(BoxFile file) {
		mFiles.add(file);
	}

	public long getSize() {
		long size = 0;
		for (BoxFile f : mFiles) {
			size += f.getSize();
		}
		return size;
	}
}
