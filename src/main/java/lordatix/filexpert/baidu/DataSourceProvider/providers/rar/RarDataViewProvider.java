/*
 * Draws archive listings from RarDataProvider. The title is the current path inside the archive.
 * Each row shows the entry name and, unless simple list is on, its full path. The icon is a folder
 * for directory entries and a file-type icon otherwise. The methods that read entries cast the
 * data source to RarDataProvider, so this must be paired with one.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.rar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class RarDataViewProvider
        extends FeDataViewProviderBase {
    public RarDataViewProvider(FeDataProvider dp) {
        super(dp);
    }

    public RarDataViewProvider() {
        super();
    }

    @Override
    public String getTitle() {
        String s = ((RarDataProvider) getDataSource()).getListingPath();
        if (s == null) {
            // Before any gotoDir succeeds the listing path is null, which is shown as an empty
            // title.
            s = "";
        }
        return s;
    }

    @Override
    public Drawable getApkIcon(int index) {
        // Archive entries are not installed packages, so every apk icon request gets the default
        // activity icon.
        return super.getLister().getPackageManager().getDefaultActivityIcon();
    }

    @Override
    public String getTabName() {
        return getLister().getResources().getString(R.string.class_rar);
    }

    @Override
    public void fillListItemView(ListViewHolder vh, int position) {
        FileLister lister = super.getLister();
        RarDataProvider dataSource = (RarDataProvider) getDataSource();

        // Only simple-list mode hides the info line. Otherwise it shows the entry's path in the archive.
        if (lister.mSettings.isSimpleList()) {
            vh.tv_file_info.setVisibility(View.GONE);
        } else {
            vh.tv_file_info.setText(dataSource.getPath(position));
        }
        vh.tv.setText(dataSource.getName(position));
        setItemImageView(vh.iv, position);
    }

    private void setItemImageView(ImageView iv, int position) {
        RarDataProvider provider = (RarDataProvider) getDataSource();
        String s = provider.getPath(position);
        // A trailing separator marks a directory entry, the same test the data provider uses to
        // decide whether a click enters it.
        if (s.endsWith(File.separator)) {
            iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
        } else {
            setImageBasedOnFileType(position, iv);
        }
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        gvh.tv.setText(getDataSource().getName(position));
        setItemImageView(gvh.iv, position);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_file_operate;
    }

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return true;
    }
}
