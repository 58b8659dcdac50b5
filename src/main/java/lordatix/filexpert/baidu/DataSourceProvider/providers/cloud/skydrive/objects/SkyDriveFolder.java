/*
 * Marks a folder; create maps both "folder" and "album" here, and it adds nothing to
 * SkyDriveObject.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive上的目录或相册
 */
public class SkyDriveFolder extends SkyDriveObject {
	public SkyDriveFolder(JSONObject object) {
		super(object);
	}
}
