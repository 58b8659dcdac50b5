/*
 * Contract for a source of directory contents shown on the main screen. An implementation handles
 * navigation through gotoDir, with beforeGotoDir and afterGotoDir hooks, and through backProcess.
 * It exposes items by position and count, and keeps per-item and select-all check state. It is
 * linked to a DataViewProvider that renders it, and the OPER_ codes name the file operations whose
 * completion onOperationDone reports.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;

/**
 * 数据提供者，向主界面提供当前目录的数据
 */
public interface FeDataProvider {
	public boolean isSingleInstance();

	public boolean isNeedBackgroudRunning();

	/**
	 * 当前数据提供者的操作是否需要生命周期处理
	 */
	public boolean isProcessOperationLifyCycle();

	public boolean isSavedOnExit();

	public void onProviderCreated();

	public void onProviderExit();

	public String getName(int pos);

	public List<String> getContentsNames();

	/**
	 * 切换目录
	 * 
	 * @param name
	 *            新目录
	 * @param mode
	 *            进入模式
	 */
	public int gotoDir(String name, DIR_ENTER_MODE mode);

	/** 返回操作被处理了则返回true **/
	public boolean backProcess();

	/**
	 * 获取等待时显示的消息
	 */
	public String getWaitMessage();

	/**
	 * 数据项总数
	 */
	public int getDataCount();

	/** 设置第index项的选中状态 **/
	public void setChecked(int index, boolean flag);

	/** 第index项当前是否被选中 **/
	public boolean isChecked(int index);

	/**
	 * 关联视图提供者
	 */
	public void attachViewProvider(DataViewProvider provider);

	/**
	 * 获得当前关联的视图提供者，可能返回null
	 * 
	 * @see #attachViewProvider
	 */
	public DataViewProvider getViewProvider();

	public void onSettingsChanged();

	/**
	 * 目录进入后的处理
	 */
	public void afterGotoDir();

	/**
	 * 目录进入前的处理
	 * 
	 * @param name
	 *            新文件名
	 * @param mode
	 *            进入模式
	 */
	public void beforeGotoDir(String name, DIR_ENTER_MODE mode);

	/**
	 * @param mode
	 *            进入模式
	 */
	public void onProviderChange(DIR_ENTER_MODE mode);

	// 复制操作
	public final static int OPER_COPY = 0;
	// 剪切操作
	public final static int OPER_CUT = 1;
	// 删除操作
	public final static int OPER_DELETE = 2;
	// 创建文件夹操作
	public final static int OPER_CREATE_FOLDER = 3;

	/**
	 * 标明一次文件操作完成
	 * 
	 * @param opCookie
	 *            见OPER_COPY，OPER_CUT字段
	 */
	public void onOperationDone(int opCookie);

	/** 全选或取消全选 **/
	public void selectAll(boolean isChecked);

	/** 当前是否为全选状态 **/
	public boolean isSelectAll();

	/**
	 * 返回多选的结果
	 */
	public Set<Integer> getMulResult();

	/**
	 * 获取当前操作的类型
	 */
	public int getHandleMode();

	/** 返回当前provider对应的tab **/
	public int getTab();

	/** 列表项长按处理 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id);

	public void sortResultIfNeeded();

	/**
	 * The signature matches AdapterView.OnItemClickListener.onItemClick, so a list's click events
	 * can be forwarded unchanged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id);
}
