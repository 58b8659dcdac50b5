/*
 * Renders the video classification tab from VideoDataProvider. List rows show the name, plus the
 * full path when not in simple list mode, and grid cells show only the name. Both kinds of item
 * pass the stock video drawable to processThumbnails, and getThumbTag and getThumb supply the item
 * path and its image. The options menu is cut down to sort, grid batch, search and more.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbHelper;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class VideoDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {

	public String getTitle() {
		return getLister().getString(R.string.video);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.video);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		VideoDataProvider mdp = (VideoDataProvider) getDataSource();
		// The path line is made visible only in the detailed list layout; in simple mode it is
		// left as the holder has it.
		if (!isSimpleList())
		{
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mdp.getPath(position));
		}
		vh.tv.setText(mdp.getName(position));
		setItemImageView(vh.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		setItemImageView(vh.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {
		processThumbnails(SkinUtil.getDrawable(R.drawable.video), iv,position);
	}
	
	@Override
    public int getToolbarId() {
        return R.id.toolbar_classification;
    }
	@Override
	public boolean isToolbarAlwaysOnTop()
	{
		return true;
	}
	/**
	 * Menu ids that stay visible on this tab; needMenu tests membership by linear scan.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search,R.id.SYS_MORE };
	
	private boolean needMenu(int menuId)
	{
		for (int i = 0 ; i < menuArr.length; i++)
		{
			if (menuArr[i] == menuId)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the first column of FileLister.SYS_MENU_IMG, showing each id found in menuArr and
	 * hiding every other one.
	 */
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i =0 ; i < FileLister.SYS_MENU_IMG.length; i++)
        {
            int id = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(id);
            if (needMenu(id))
            {
            	m.setVisible(true);
            }
            else
            {
            	m.setVisible(false);
            }
        }
	}

	/**
	 * Looks in the ThumbHelper cache first, keyed by path. On a miss it builds a video thumbnail;
	 * if that throws anything, the whole thumbnail cache is cleared and the stock video icon is
	 * used instead. Whichever drawable results is cached under the path, so later calls for the
	 * same path skip the rebuild.
	 */
	@Override
	public Drawable getThumb(String path) {
		Drawable d = ThumbHelper.getCachedThumb(path);
		if (d == null)
		{
			try {
				d = getVideoThumb(path);
			} catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.video);
			}
			ThumbHelper.cacheThumbDrawable(path, d);
		}
		return d;
	}

	/**
	 * The tag is the item's path, which is the same key getThumb caches under.
	 */
	@Override
	public String getThumbTag(int position) {
		VideoDataProvider vdp = (VideoDataProvider) getDataSource();
		return vdp.getPath(position);
	}
}
