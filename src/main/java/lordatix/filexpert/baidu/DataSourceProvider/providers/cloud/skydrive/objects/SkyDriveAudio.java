/*
 * Marks an audio item; it adds nothing to SkyDriveFile, so the class alone tells the kind.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects;

import org.json.JSONObject;

/**
 * SkyDrive上的音频文件
 */
public class SkyDriveAudio extends SkyDriveFile {
	public SkyDriveAudio(JSONObject object) {
		super(object);
	}
}
