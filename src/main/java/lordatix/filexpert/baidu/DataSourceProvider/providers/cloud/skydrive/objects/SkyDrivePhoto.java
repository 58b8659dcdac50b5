/*
 * Marks a photo item; it adds nothing to SkyDriveFile, so the class alone tells the kind.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive上的照片文件
 */
public class SkyDrivePhoto extends SkyDriveFile {
	public SkyDrivePhoto(JSONObject object) {
		super(object);
	}
}
