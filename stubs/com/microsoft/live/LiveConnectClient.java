/*
 * Stand-in for the REST client of the Live SDK (com.microsoft.live) and for the SkyDrive server,
 * neither of which can be had. Each account's files are kept in a folder of this machine by
 * CloudDriveClient, kind "skydrive" (system property skydrive.clouddisk.root, default
 * target/skydrive-clouddisk); the session's token is the one the account signed in with. An item's
 * id is "folder." or "file." and its path, URL-encoded; "me/skydrive" is the root folder. An item is
 * the JSON object {id, name, type ("folder" or "file"), parent_id, size}; ID/files answers
 * {"data": [items]} and ID/content the file's bytes. A failure is a LiveOperationException.
 */
package com.microsoft.live;

import com.baidu.clouddriveapi.BasicOjbects;
import com.baidu.clouddriveapi.CloudDriveClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveConnectClient {
	public static final String KIND = "skydrive";
	private static final String ROOT = "me/skydrive";

	private final LiveConnectSession mSession;

	public LiveConnectClient(LiveConnectSession session) {
		mSession = session;
	}

	private CloudDriveClient client() throws LiveOperationException {
		if (mSession == null) {
			throw new LiveOperationException("not signed in");
		}
		try {
			return new CloudDriveClient(KIND, mSession.getAccessToken());
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private static String id(BasicOjbects.FileData d) throws UnsupportedEncodingException {
		return (d.is_directory() ? "folder." : "file.") + URLEncoder.encode(d.getPath(), "UTF-8");
	}

	private static String path(String id) throws LiveOperationException {
		if (ROOT.equals(id)) {
			return "/";
		}
		int dot = id == null ? -1 : id.indexOf('.');
		if (dot < 0) {
			throw new LiveOperationException("unknown id " + id);
		}
		try {
			return URLDecoder.decode(id.substring(dot + 1), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private static String child(String dir, String name) {
		return (dir.endsWith("/") ? dir : dir + "/") + name;
	}

	private static JSONObject item(CloudDriveClient c, String path) throws LiveOperationException,
			JSONException, UnsupportedEncodingException {
		BasicOjbects.FileData d = c.meta(path);
		if (d == null) {
			throw new LiveOperationException(path + ": no such file or folder");
		}
		JSONObject o = new JSONObject();
		o.put("id", "/".equals(path) ? ROOT : id(d));
		o.put("name", "/".equals(path) ? "SkyDrive" : d.getFilename());
		o.put("type", d.is_directory() ? "folder" : "file");
		if (!"/".equals(path)) {
			o.put("parent_id", "/".equals(d.GetParentDir()) ? ROOT : "folder." + URLEncoder.encode(d.GetParentDir(), "UTF-8"));
		}
		o.put("size", d.getFile_size());
		return o;
	}

	/** The item ID, or with ID/files the items in the folder. */
	public LiveOperation get(String path) throws LiveOperationException {
		CloudDriveClient c = client();
		try {
			if (path != null && path.endsWith("/files")) {
				JSONArray data = new JSONArray();
				for (BasicOjbects.FileData d : c.list(path(path.substring(0, path.length() - 6)))) {
					data.put(item(c, d.getPath()));
				}
				return new LiveOperation(new JSONObject().put("data", data));
			}
			return new LiveOperation(item(c, path(path)));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** ID/content: the file's bytes. */
	public LiveDownloadOperation download(String path) throws LiveOperationException {
		if (!path.endsWith("/content")) {
			throw new LiveOperationException("unknown request " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			client().download(path(path.substring(0, path.length() - 8)), out);
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
		return new LiveDownloadOperation(new ByteArrayInputStream(out.toByteArray()));
	}

	/** Copies the item into the folder destId. */
	public void copy(String id, String destId) throws LiveOperationException {
		try {
			client().copy(path(id), path(destId));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Stores the bytes as the file name in the folder folderId. */
	public void upload(String folderId, String name, InputStream in) throws LiveOperationException {
		try {
			client().upload(child(path(folderId), name), in);
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	public void delete(String id) throws LiveOperationException {
		try {
			client().delete(path(id));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Renames the item to body's "name". */
	public void put(String id, JSONObject body) throws LiveOperationException {
		try {
			client().rename(path(id), body.optString("name"));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Makes the folder body's "name" in the folder parentId. */
	public void post(String parentId, JSONObject body) throws LiveOperationException {
		try {
			client().mkdir(child(path(parentId), body.optString("name")));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}
}
