/*
 * Installs an APK that the client names by a root-relative path in the POSTed JSON field "src".
 * execute parses the request, confines the resolved file to the root and checks that it exists. It
 * then starts either a silent install or the regular install flow through the running FileLister,
 * and stores a small JSON status in result. writeTo runs afterwards and sends a 404 whenever
 * result is still null, which covers every early return.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class install extends FeServletBase {

	/**
	 * Stays null unless execute reaches the install step; writeTo treats null as failure.
	 */
	private String result;

	public void writeTo(OutputStream outstream) throws IOException {
		if (result == null) {
			set404(true);
			send404IfNeeded(outstream);
		} else {
			outString(outstream, result);
		}
	}

	@Override
	public boolean isContentTypeSet() {
		return false;
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		String src;
		try {
			JSONObject originalJson = getJsonFromPostData();
			src = originalJson.getString("src");
		} catch (Exception e) {
			set404(true);
			return;
		}
		File target = new File(getRoot(), src);
		String root = String.valueOf(getRoot());
		// Same canonical-path containment test as in download; an empty root skips it.
		if (root.length() > 0 && !isInside(new File(root), target)) {
			set404(true);
			return;
		}
		if (!target.exists()) {
			set404(true);
			return;
		}
		FileLister fl = FileLister.getInstance();
		// Without a live FileLister instance nothing can be installed, so the request ends in a
		// 404.
		if (fl != null) {
			boolean triged = false;
			// The settings flag selects the silent installer; triged then keeps the regular
			// installer from also running.
			if (fl.mSettings.isSlientInstallApk()) {
				FePackage.installPackageSlient(target.getAbsolutePath(),
						fl, 3);
				triged = true;
			}
			if (!triged) {
				FileOperator.install_apk(FeLogicFileFactory
						.getFeLogicFile(new File(target.getAbsolutePath())), fl);
			}
			// Set right after the install is started, without checking any result from the install
			// calls.
			this.result = generateStatusReportJson("success").toString();
		} else {
			set404(true);
		}
	}

	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	private JSONObject generateStatusReportJson(String status)
			throws JSONException {
		// Produces {"name":"name","type":"type","status":status}, where only status varies.
		JSONObject obj = new JSONObject();
		obj.put("name", "name");
		obj.put("type", "type");
		obj.put("status", status);
		return obj;
	}
}
