/*
 * Gives the tab strip its click and long-click handling and switches tabs by saving the current
 * tab's state on its stack, then reopening the newest state of the target tab. Click listeners are
 * made lazily, one per tab-part kind, and cached in listeners; selected left and middle parts get
 * none. All tab data lives in the FileLister singleton, which these methods read and change.
 */
package lordatix.filexpert.baidu.EventListener;

import android.view.View;

import java.util.Stack;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FeRunningState;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.Listeners.TabOperationListener;
import lordatix.filexpert.baidu.UiPainter.TabPainter;

public class TabEventListener implements View.OnLongClickListener
{
	/**
	 * These constants index listeners, so valid values run 0 to 6, matching its size of 7.
	 */
	public static final int NEW_TAB = 0;

	public static final int NOR_LEFT = 1;

	public static final int NOR_RIGHT = 2;

	public static final int SEL_LEFT = 3;

	public static final int SEL_RIGHT = 4;

	public static final int NOR_MIDDLE = 5;

	public static final int SEL_MIDDLE = 6;
	
	/**
	 * For SEL_LEFT and SEL_MIDDLE the slot stays null, so the switch runs again on every call and
	 * null is returned.
	 */
	public View.OnClickListener getOnClickListener(int index)
	{
		if (listeners[index] == null)
		{
			switch (index)
			{
			case NEW_TAB:
				listeners[index] = new NewTabListener();
				break;
			case NOR_LEFT:
				listeners[index] = new NormalTabClickListener();
				break;
			case NOR_RIGHT:
				listeners[index] = new NormalTabClickListener();
				break;
			case SEL_LEFT:
				listeners[index] = null;
				break;
			case SEL_RIGHT:
				listeners[index] = new SelectedTabRightClickListener();
				break;	
			case NOR_MIDDLE:
				listeners[index] = new NormalTabClickListener();
				break;
			case SEL_MIDDLE:
				listeners[index] = null;
				break;	
			}
		}

		return listeners[index];
	}

	/**
	 * 根据tab的tag来获得tab的id（tag第4个字符之后的数字）
	 * 
	 * @param tabName
	 *            指定的tabName
	 * @return int 返回tabName的ID
	 */
	public static int getTabIdByTag(String tabName)
	{
		// For example, a tag of tab_12 gives substring "12" and id 12; a non-numeric tail throws
		// NumberFormatException.
		String tabId = tabName.substring(4);
		return Integer.parseInt(tabId);
	}

	/**
	 * 获得所有tab的个数
	 * 
	 * @return tab的个数
	 */
	public static int getTabCount() {
		return FileLister.getInstance().getTabCount();
	}

	public static int getCurrentTab() {
		return FileLister.getInstance().getCurrentTabId();
	}

	public static void updateCurrentTab(int tabId) {
		FileLister.getInstance().setCurrentTabId(tabId);
	}

	public void switch2Tab(int newTabId) {
		FileLister lister = FileLister.getInstance();
		View oldTab = lister.getCurrentTab();
		View newTab = lister.getTab(newTabId);

		if (oldTab != null) {
			TabPainter.makeTabNormal(oldTab);
		}
		TabPainter.makeTabHighlight(newTab);

		// No provider yet means the tabs are still being set up, so no state is saved.
		FeDataProvider curPro = FileLister.getCurrentProvider();
		if (curPro == null) {
			// tab初始化时
		} else {

			int curMode = curPro.getHandleMode();
			String curPath = lister.getCurrentPath();

			FeRunningState r = new FeRunningState(curMode, curPath);
			Stack<FeRunningState> stackOld = lister.getCurrentStack();		

			// contains relies on FeRunningState.equals, so the same mode and path are not pushed
			// twice when switching back and forth.
			if (stackOld != null && !stackOld.contains(r)) {
				stackOld.push(r);
			}
		}

		// 恢复新tab最后的状态
		Stack<FeRunningState> stackNew = lister.getStack(newTabId);
		// peek throws EmptyStackException on an empty stack, so a tab needs at least one saved
		// state before it is switched to.
		FeRunningState state = stackNew.peek();
		lister.gotoDirGeneric(state.path, DIR_ENTER_MODE.FORWARD, state.runningMode, newTabId, state.position);
	}

	private class NewTabListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			FileLister lister = FileLister.getInstance();
			int id = lister.addNewTab();
			TabPainter.makeTabNormal(lister.getTab(id));
		}

	}

	private class NormalTabClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Clicks are ignored while a directory change is still running.
			if (!FileLister.getInstance().m_goto_in_progress)
			{
				// The clicked part's tag holds the id of its tab view.
				View tab = FileLister.getInstance().findViewById((Integer) v.getTag());
				if (tab != null)
				{
					switch2Tab(tab.getId());
				}
			}
		}
	}

	private class SelectedTabRightClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int tabId = (Integer) v.getTag();
			FileLister lister = FileLister.getInstance();
			lister.removeTab(tabId);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		TabOperationListener.showMenu(FileLister.getInstance(), (Integer) v.getTag());
		// Returning true consumes the long click so no normal click follows.
		return true;
	}

	private View.OnClickListener[]	listeners	= new View.OnClickListener[7];

}
