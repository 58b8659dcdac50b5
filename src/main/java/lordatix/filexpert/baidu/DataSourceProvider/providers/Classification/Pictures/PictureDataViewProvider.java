/*
 * Draws the rows and grid cells for PictureDataProvider and supplies their thumbnails. A thumbnail
 * comes from ThumbHelper's cache first; otherwise it is generated and cached, and a default icon
 * is used if generation fails. The options menu is cut down to sort, batch, search and more.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbHelper;
import lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class PictureDataViewProvider extends FeDataViewProviderBase implements
		DataThumbViewProvider {
	@Override
	public String getTitle() {
		return getLister().getString(R.string.images);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.images);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		PictureDataProvider mdp = (PictureDataProvider) getDataSource();
		// The path line appears only in the detailed list layout; the simple layout hides it.
		if (!isSimpleList()) {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mdp.getPath(position));
		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		vh.tv.setText(mdp.getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.image), vh.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.image), vh.iv, position);
	}

	@Override
	public Drawable getThumb(String path) {
		// A failed load of any kind, including running out of memory, clears the whole thumbnail
		// cache and falls back to the default image. That fallback is then cached under the path,
		// so the same file is not retried while the entry stays cached.
		Drawable ret = ThumbHelper.getCachedThumb(path);
		if (ret == null) {
			try {
				ret = ThumbnailUtils.getImageThumb(getLister(), path);
			} catch (Throwable t) {
				ThumbHelper.clear();
				ret = getLister().getResources().getDrawable(R.drawable.image);
			}
			ThumbHelper.cacheThumbDrawable(path, ret);
		}
		return ret;
	}

	@Override
	public String getThumbTag(int position) {
		 // The tag is the item's path, the same key getThumb caches under; "" for positions past
		 // the end.
		 PictureDataProvider dataProvider = (PictureDataProvider) getDataSource();
		return dataProvider.getPath(position);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE };

	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Each entry in the first column of SYS_MENU_IMG is shown only if it appears in menuArr;
		// every other one is hidden.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	}
}
