/*
 * Stand-in for the Box class of Box's Android library (com.box.androidlib): it names the class that
 * stands for a file, which BoxnetDataProvider instantiates for a file still to be uploaded.
 */
package com.box.androidlib;

import com.box.androidlib.DAO.BoxFile;

public class Box {

	public static Class<? extends BoxFile> getBoxFileClass() {
		return BoxFile.class;
	}
}
