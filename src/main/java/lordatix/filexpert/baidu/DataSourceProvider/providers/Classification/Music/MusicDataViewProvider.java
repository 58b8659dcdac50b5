/*
 * Renders music rows and supplies their thumbnails. The fill methods take name and path from
 * MusicDataProvider and pass the default audio drawable to processThumbnails. getThumbTag returns
 * the item's path. getThumb uses that path to return a cached drawable, or builds one with
 * getMusicThumb and caches it. The options menu shows only the four ids in menuArr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbHelper;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class MusicDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {

	@Override
	public String getTitle() {
		return getLister().getString(R.string.music);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.music);
	}
	
	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		// The cast requires the data source to be a MusicDataProvider.
		MusicDataProvider mdp = ((MusicDataProvider)getDataSource());
		vh.tv.setText(mdp.getName(position));
		if (!isSimpleList()) {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mdp.getPath(position));
		}
		processThumbnails(SkinUtil.getDrawable(R.drawable.audio), vh.iv, position);
	}
	
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.audio), vh.iv, position);
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	private int[] menuArr = {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
		};
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id)
				return true;
		}
		return false;
	}
	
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

	@Override
	public Drawable getThumb(String itemTag) {
		// The cache is checked by path first, and only a miss reaches getMusicThumb.
		Drawable d = ThumbHelper.getCachedThumb(itemTag);
		if (d == null) {
			try {
				d = getMusicThumb(itemTag);
			} catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.audio);
			}
			ThumbHelper.cacheThumbDrawable(itemTag, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		MusicDataProvider mdp = (MusicDataProvider)getDataSource();
		// The path is the tag, so getThumb receives paths; an out-of-range position gives an empty
		// string.
		return mdp.getPath(position);
	}
	
}
