/*
 * Wraps a file item and adds its size; optLong reads a missing or non-numeric "size" as 0.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive上的文件，有大小
 */
public class SkyDriveFile extends SkyDriveObject {
	public SkyDriveFile(JSONObject object) {
		super(object);
	}

	public long getSize() {
		return mObject.optLong("size");
	}
}
