/*
 * Builds a popup for creating a folder, plus an empty file unless the current provider is one of
 * the listed cloud providers, and opens NewFileDlg in the current path for the chosen kind. The
 * constructor fills in the labels and builds and wires the popup once; show and showMenu only
 * display it.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.NewFileDlg;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

/**
 * Popup for creating a folder or, where the provider allows it, an empty file. Clicks are handled
 * by the inner MenuListener.
 */
public class NewOperateMenu {
    
    private FePopupMenu dlg;
    private FileLister fl;
    
    public void show() {
        dlg.popup();
    }
    
    public static void showMenu(FileLister fl) {
        NewOperateMenu menu = new NewOperateMenu(fl);
        menu.show();
    }
    
    public NewOperateMenu(FileLister fl) {
        this.fl = fl;
        // This must run before the FePopupMenu is built, because the popup receives the items
        // list, which stays null until initItems assigns it.
        initItems();
        dlg = new FePopupMenu(items, fl.getString(R.string.create_somthing), fl);
        dlg.registerOnClickListener(new MenuListener());
    }
    
    private void initItems(){
        // Order matters because MenuListener switches on position: 0 is the folder and 1 is the file, so
        // the folder entry must stay first.
        items = new ArrayList<String>(5);
        items.add(fl.getString(R.string.create_new_folder));
        if(needCreateEmptyFile()){
            items.add(fl.getString(R.string.create_empty_file));
        }
    }
    
    private List<String> items;
    
    /**
     * The check uses the provider that is current at construction, and the list is built only
     * once. For the five cloud types the menu holds only the folder entry, so position 1 never
     * arrives.
     */
    private boolean needCreateEmptyFile(){       
        FeDataProvider p = FileLister.getCurrentProvider();
        if(p instanceof KanboxDataProvider ||p instanceof VdiskDataProvider || p instanceof KDriveDataProvider
                ||p instanceof BaiduDataProvider ||p instanceof SkyDriveDataProvider){
            return false;
        }else{
            return true;
        }
    }
    
    private class MenuListener implements FePopuMenuListener{
        
        @Override
        public void onClick(int index, Context context) {
            switch (index) {
                case 0:// 新建目录
                    // Both kinds are created in the directory that FileLister reports as current
                    // at click time.
                    new NewFileDlg(fl, fl.getCurrentPath(), NewFileDlg.NEW_DIR);
                    break;
                case 1:// 新建文件
                    new NewFileDlg(fl, fl.getCurrentPath(), NewFileDlg.NEW_FILE);
                    break;
            }
            
        }
        
    }
}
