package lordatix.filexpert.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageArchiveInfo("/tmp/theme/theme1.apk", 0);
		System.out.println("ARCHIVE " + pi + " " + (pi == null ? "" : pi.packageName + " " + pi.applicationInfo));
		pi.applicationInfo.sourceDir = "/tmp/theme/theme1.apk";
		pi.applicationInfo.publicSourceDir = "/tmp/theme/theme1.apk";
		shadowOf(app.getPackageManager()).installPackage(pi);
		Context c = app.createPackageContext(pi.packageName, Context.CONTEXT_IGNORE_SECURITY);
		System.out.println("SD " + c.getApplicationInfo().sourceDir);
		try {
			java.io.InputStream in = c.getAssets().open("skin_info.properties");
			System.out.println("ASSET " + new String(in.readAllBytes()));
		} catch (Exception e) { System.out.println("ASSET FAIL " + e); }
		Resources r = c.getResources();
		int id = r.getIdentifier("main_vertical_view_b_g", "drawable", pi.packageName);
		System.out.println("ID " + Integer.toHexString(id));
		if (id != 0) System.out.println("DR " + r.getDrawable(id));
	}
}
