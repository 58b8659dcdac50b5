/*
 * Marks a video item; it adds nothing to SkyDriveFile, so the class alone tells the kind.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive上的视频文件
 */
public class SkyDriveVideo extends SkyDriveFile {
	public SkyDriveVideo(JSONObject object) {
		super(object);
	}
}
