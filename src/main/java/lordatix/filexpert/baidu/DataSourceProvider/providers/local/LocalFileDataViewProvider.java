/*
 * Fills list and grid rows for a local folder, reading each entry by position from the attached
 * LocalFileDataProvider. Folders get the skin's folder drawable and files get a type-based image.
 * The title and tab name both come from that provider's listing path. getThumbTag keys each row's
 * thumbnail by the entry's full path, and getThumb builds a drawable only for image files or APK
 * packages, returning null for everything else.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.local;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

import java.io.File;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 本地文件夹的视图：名称、大小|日期、图标或缩略图
 */
public class LocalFileDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {

	@Override
	public String getTitle() {
		// The data source is cast to LocalFileDataProvider, and every other accessor here does the
		// same, so this view works only when paired with that provider.
		return ((LocalFileDataProvider) getDataSource()).getListingPath();
	}

	@Override
	public String getTabName() {
		String name = new File(getTitle()).getName();
		// File.getName is empty for the root "/", so the separator itself is shown as the tab
		// name.
		return name.length() == 0 ? File.separator : name;
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		FeLogicFile f = ((LocalFileDataProvider) getDataSource()).getFile(position);
		vh.tv.setText(f.getName());
		// In simple-list mode the info line is hidden. Type 1 is a folder, which shows only its
		// modification time. Files show size and time joined by " | ", e.g. "1.5 MB | " followed
		// by the time.
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		} else if (f.getType() == 1) {
			vh.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified()));
		} else {
			vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(f.length()) + " | "
					+ FeUtil.getLastModifiedString(f.lastModified()));
		}
		setItemImageView(vh.iv, f, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		FeLogicFile f = ((LocalFileDataProvider) getDataSource()).getFile(position);
		vh.tv.setText(f.getName());
		setItemImageView(vh.iv, f, position);
	}

	private void setItemImageView(android.widget.ImageView iv, FeLogicFile f, int position) {
		if (f.getType() == 1) {
			// The tag is cleared so that a view reused from a file row no longer carries that
			// file's tag.
			iv.setTag(null);
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		} else {
			setImageBasedOnFileType(position, iv);
		}
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	/** 本地文件夹显示全部选项菜单 **/
	@Override
	public void processOptionsMenu(Menu menu) {
		// Each SYS_MENU_IMG entry holds the menu item id as its first element, and every such item
		// is made visible.
		for (int[] item : FileLister.SYS_MENU_IMG) {
			menu.findItem(item[0]).setVisible(true);
		}
	}

	@Override
	public String getThumbTag(int position) {
		return ((LocalFileDataProvider) getDataSource()).getPath(position);
	}

	@Override
	public Drawable getThumb(String path) {
		// Images get a scaled thumbnail, APK packages get their icon, and any other path yields
		// null, meaning no thumbnail.
		if (FileOperator.isImageFile(path)) {
			return getImageThumb(path);
		}
		return FileOperator.isApkPackage(path) ? getApkIcon(path) : null;
	}
}
