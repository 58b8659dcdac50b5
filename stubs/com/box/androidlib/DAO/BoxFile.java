/*
 * Stand-in for a file of Box's Android library (com.box.androidlib.DAO): its number, name, size and
 * the folder that holds it, as BoxSynchronous lists them.
 */
package com.box.androidlib.DAO;

public class BoxFile {
	private long mId;
	private String mFileName;
	private long mSize;
	private long mFolderId;
	private BoxFolder mFolder;

	public BoxFile() {
	}

	public BoxFile(long id, String fileName, long size, BoxFolder folder) {
		mId = id;
		mFileName = fileName;
		mSize = size;
		mFolder = folder;
		mFolderId = folder.getId();
	}

	public long getId() {
		return mId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public long getSize() {
		return mSize;
	}

	public long getFolderId() {
		return mFolderId;
	}

	public void setFolderId(long folderId) {
		mFolderId = folderId;
	}

	/** The folder the file was listed in; null for a file made with the empty constructor. */
	public BoxFolder getFolder() {
		return mFolder;
	}
}
