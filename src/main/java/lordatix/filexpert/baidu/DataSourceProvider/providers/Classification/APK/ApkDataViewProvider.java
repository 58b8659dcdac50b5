/*
 * Renders the results of ApkDataProvider in list and grid views and supplies their icons. Each
 * item's thumbnail tag is its file path, and getThumb turns that path back into the icon stored
 * inside the APK, using the package manager. processOptionsMenu hides every system menu entry
 * except sort, batch select, search and more. The view relies on its data source being an
 * ApkDataProvider, or at least a MyDocFsDataProvider, and casts it to that type.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ApkDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {
	public ApkDataViewProvider(FeDataProvider p) {
		super(p);
	}

	public ApkDataViewProvider() {
		super();
	}

	@Override
	public String getTabName() {
		return "APK";
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.apk_package);
	}

	/**
	 * The name line is always filled. The path line is shown only when the list is not in simple
	 * mode, and the icon is chosen by file type.
	 */
	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		ApkDataProvider dataSource = (ApkDataProvider) getDataSource();
		vh.tv.setText(getDataSource().getName(position));
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, vh.iv);
	}


	/**
	 * Reads every installed package and records, in a local list, a new ApplicationInfo that holds
	 * only the package's loaded label and its package name.
	 */
	public void getInfo() {
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		// 获取到包管理器
		PackageManager pm = getLister().getPackageManager();
		// 通过包管理器，获取到安装在手机上面的所有包的信息
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// 遍历有包信息的集合
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// 对应每个packageInfo就是一个应用的详细信息

			ApplicationInfo tmpInfo = new ApplicationInfo();
			tmpInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
			tmpInfo.packageName = packageInfo.packageName;
			appList.add(tmpInfo);
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, vh.iv);

	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification_apks;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	@Override
	public Drawable getThumb(String tag) {
		return FePackage.getLocalApkIcon(getLister().getPackageManager(), tag);
	}

	/**
	 * The path returned here is the tag later handed to getThumb. It is null for a position at or
	 * past the end of the results.
	 */
	@Override
	public String getThumbTag(int position) {
		ApkDataProvider p = (ApkDataProvider) getDataSource();
		return p.getPath(position);
	}

	/**
	 * Menu ids that stay visible for this tab; every other id in FileLister.SYS_MENU_IMG is
	 * hidden.
	 */
	private int menuArr[] = {
                R.id.SYS_SORT,
                R.id.menu_grid_batch,
                R.id.menu_search,
                R.id.SYS_MORE };

	private boolean needMenu(int menuId) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == menuId)
				return true;
		}
		return false;
	}

	/**
	 * Only column 0 of each SYS_MENU_IMG row is used as a menu id. That item's visibility follows
	 * whether needMenu finds the id in menuArr.
	 */
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
}
