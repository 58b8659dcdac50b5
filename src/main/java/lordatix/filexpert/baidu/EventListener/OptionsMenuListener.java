/*
 * Dispatches options-menu choices for the file lister: each known id opens its popup menu, toggles
 * grid batch mode or starts a search, then returns true, while unknown ids return false.
 */
package lordatix.filexpert.baidu.EventListener;

import android.view.MenuItem;

import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchProcess;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.Listeners.BatchPopupMenuListener;
import lordatix.filexpert.baidu.PopupMenu.Listeners.NewOperateMenu;
import lordatix.filexpert.baidu.PopupMenu.Listeners.SortPopupMenuListener;
import lordatix.filexpert.baidu.PopupMenu.Listeners.SysPopupMenuListener;
import lordatix.filexpert.baidu.R;

public class OptionsMenuListener {
  public static boolean onOptionsItemSelected(MenuItem item, FileLister lister)
  {
    switch(item.getItemId())
    {
      case R.id.SYS_BATCH:
      {
        // 调用BatchPopupMenuListener实现不同操作模式的菜单
        BatchPopupMenuListener.showMenu(lister);
      }
      break;
      case R.id.SYS_CREATE:
      {
        NewOperateMenu menu = new NewOperateMenu(lister);
        menu.show();
      }
      break;
      case R.id.SYS_MORE:
      {
        SysPopupMenuListener.showMenu(lister);
      }
      break;
      case R.id.SYS_SORT:
      {
        SortPopupMenuListener.showMenu(lister);
      }
      break;
      case R.id.menu_grid_batch:
      {
        // Only flips the flag; nothing here redraws the grid.
        lister.mGridBatch = !lister.mGridBatch;
      }
      break;
      case R.id.menu_search:
      {
        SearchProcess.startSearchIfPossibile();
      }
      break;
      // False marks the item as not handled here.
      default:
          return false;
    }
    return true;
  }

}
