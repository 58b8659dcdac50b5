/*
 * Wraps one JSON item of a SkyDrive listing and reads its fields on demand rather than copying
 * them. create picks the subclass from the "type" field.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive返回的一个项目(JSON对象)：id、名称、类型、所在目录的id
 */
public class SkyDriveObject {
	/**
	 * Every getter reads from this object through optString, so a missing key gives an empty
	 * string rather than an exception.
	 */
	protected final JSONObject mObject;

	public SkyDriveObject(JSONObject object) {
		mObject = object;
	}

	/** 按"type"生成对应的对象：目录(相册也是目录)、文件、照片、音频、视频 **/
	public static SkyDriveObject create(JSONObject object) {
		String type = object.optString("type");
		if ("folder".equals(type) || "album".equals(type)) {
			return new SkyDriveFolder(object);
		} else if ("file".equals(type)) {
			return new SkyDriveFile(object);
		} else if ("photo".equals(type)) {
			return new SkyDrivePhoto(object);
		} else if ("audio".equals(type)) {
			return new SkyDriveAudio(object);
		} else if ("video".equals(type)) {
			return new SkyDriveVideo(object);
		}
		// An unknown or missing type falls back to the plain wrapper, so create never returns
		// null.
		return new SkyDriveObject(object);
	}

	public String getType() {
		return mObject.optString("type");
	}

	public String getName() {
		return mObject.optString("name");
	}

	public String getId() {
		return mObject.optString("id");
	}

	public String getParentId() {
		return mObject.optString("parent_id");
	}
}
