package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification;

import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ServerController;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class ClassDataViewProvider extends FeDataViewProviderBase {

    /**
     * Only menu ids in this array stay visible, currently just SYS_MORE.
     */
    private int[] menuArr = { R.id.SYS_MORE};//本页显示的菜单
    @Override
    public String getTitle() {
        // A null or unknown path gets the home title. NetworkURL is titled with the remote label,
        // matching the home row that leads to it.
        String path = getLister().getCurrentPath();
        String name;
        if(path == null) {
            name = getLister().getString(R.string.home);
        } else if(path.equals(ClassDataProvider.HomeURL)) {
            name = getLister().getString(R.string.home);
        } else if (path.equals(ClassDataProvider.MyFileURL)) {
            name = getLister().getString(R.string.myfile);
        } else if (path.equals(ClassDataProvider.MyDocsURL)) {
            name = getLister().getString(R.string.mydoc);
        } else if (path.equals(ClassDataProvider.ToolURL)) {
            name = getLister().getString(R.string.tool);
        } else if (path.equals(ClassDataProvider.ShareURL)) {
            name = getLister().getString(R.string.share);
        } else if (path.equals(ClassDataProvider.NetworkURL)) {
            name = getLister().getString(R.string.remote);
        } else {
            name = getLister().getString(R.string.home);
        }
        return name;
    }

    @Override
    public void fillListItemView(ListViewHolder vh , int position) {

        ClassDataProvider provider = (ClassDataProvider)getDataSource();
        String name = provider.getName(position);
        vh.tv.setText(provider.getName(position));
        // Rows are matched by their displayed text rather than by position, because the storage
        // list varies per device and the sharing labels change with server state.
        if(name.equals(getLister().getString(R.string.sdcard))) {
            vh.tv_file_info.setVisibility(View.VISIBLE);
            vh.tv_file_info.setText(getSdCardInfo());
        } else if(name.equals(getLister().getString(R.string.emmc))) {
            vh.tv_file_info.setVisibility(View.VISIBLE);
            vh.tv_file_info.setText(getEMMCInfo());
        } else if(name.equals(getLister().getString(R.string.sdcard_ext))) {
            vh.tv_file_info.setVisibility(View.VISIBLE);
            vh.tv_file_info.setText(getSdcardExtInfo());
        } else if(name.equals(getLister().getString(R.string.stop_web_pc_suite))) {
            // 共享中的行显示访问地址
            vh.tv_file_info.setVisibility(View.VISIBLE);
            // The stop label only appears while the HTTP server runs, so an address is shown
            // exactly for an active share.
            vh.tv_file_info.setText(ServerController.getHttpAddress());
        } else if(name.equals(getLister().getString(R.string.stop_share_via_ftp))) {
            vh.tv_file_info.setVisibility(View.VISIBLE);
            vh.tv_file_info.setText(ServerController.getFtpAddress());
        } else {
            // View holders are reused, so the info line is hidden explicitly for rows that have
            // none.
            vh.tv_file_info.setVisibility(View.GONE);
        }
        vh.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position)));

    }

    @Override
    public void fillGridItemView(GridViewHolder vh , int position) {
        ClassDataProvider provider = (ClassDataProvider)getDataSource();
        vh.tv.setText(provider.getName(position));
        vh.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position)));

    }

    @Override
    public String getTabName() {
        // Uses the same path-to-label mapping as getTitle, with home as the fallback.
        String path = getLister().getCurrentPath();
        String name;
        if (path == null) {
            name = getLister().getString(R.string.home);
        } else if(path.equals(ClassDataProvider.HomeURL)) {
            name = getLister().getString(R.string.home);
        } else if(path.equals(ClassDataProvider.MyFileURL)) {
            name = getLister().getString(R.string.myfile);
        } else if(path.equals(ClassDataProvider.MyDocsURL)) {
            name = getLister().getString(R.string.mydoc);
        } else if(path.equals(ClassDataProvider.ToolURL)) {
            name = getLister().getString(R.string.tool);
        } else if(path.equals(ClassDataProvider.ShareURL)) {
            name = getLister().getString(R.string.share);
        } else if(path.equals(ClassDataProvider.NetworkURL)) {
            name = getLister().getString(R.string.remote);
        } else {
            name = getLister().getString(R.string.home);
        }
        return name;
    }

    @Override
    public  int getToolbarId() {
        return R.id.toolbar_main_page;
    }

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return true;
    }

    private String getSdCardInfo() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return getInfo(path);
    }

    private String getEMMCInfo() {
        // Only /mnt/emmc is queried. If the device exposes eMMC only at /emmc, getDriveInfo finds
        // no such directory and the row shows an empty string.
        return getDriveInfo("/mnt/emmc");
    }

    private String getSdcardExtInfo() {
        ClassDataProvider p = (ClassDataProvider)getDataSource();
        return getDriveInfo(p.getExternalSdCardPath());
    }

    private String getDriveInfo(String path) {
        File dir = new File(path);
        // A missing directory yields an empty string instead of size figures.
        return dir.exists() ? getInfo(dir.getAbsolutePath()) : "";
    }

    private String getInfo(String path) {
        // Produces text like "1.2 GB free/ 8 GB total", with both sizes trimmed and labels taken
        // from resources.
        String freeSize = FeUtil.getFileSizeShowStr(FeUtil.getDirFreeSize(path));
        String totalSize = FeUtil.getFileSizeShowStr(FeUtil.getDirTotalSize(path));
        return freeSize.trim() + " " + getLister().getString(R.string.free) +
                        "/ " +  totalSize.trim() + " " + getLister().getString(R.string.total);
    }
    private boolean needMenu(int res) {
        for(int i = 0; i < menuArr.length; i++) {
            if(menuArr[i] == res) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void processOptionsMenu(Menu menu) {
        // Walks every system menu id in the first column of FileLister.SYS_MENU_IMG and makes each
        // visible only when needMenu finds it in menuArr.
        for(int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
            int res = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(res);
            if(needMenu(res)) {
                m.setVisible(true);
            } else {
                m.setVisible(false);
            }
        }
    }
}
