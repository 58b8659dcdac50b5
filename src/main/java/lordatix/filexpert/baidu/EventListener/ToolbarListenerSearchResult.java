/*
 * Handles taps on the search-result toolbar. The five-row button table goes to the superclass,
 * which calls executeClick with the main view id of the tapped button. Each case turns that id
 * into an action on the current provider or on the owning list screen.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

/**
 * 搜索结果的工具栏click事件监听器类
 * 
 */
public class ToolbarListenerSearchResult extends ToolbarListenerBase
{

	/** 所属的文件列表界面 */
	private FileLister mLister;

	/** 工具按钮的各种属性值<br/>
	 * id_id_id_d_d_s <br/>
     *	0	1	2	  3	 4	  5<br/>
     * 0 文件夹主view的id<br/>
     * 1 图标view的id<br/> 
     * 2 文字view 的id<br/> 
     * 3 普通状态的图标 <br/>
     * 4 按下的状态的图标<br/>
     * 5 文字<br/>
	 */
	private static final int[][] BUTTONS = { 
		// 全选
		{R.id.toolbar_search_result_selall, R.id.toolbar_search_result_selall_img,R.id.toolbar_search_result_selall_txt, R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed, R.string.selall },
		// 复制
		{R.id.toolbar_search_result_copy, R.id.toolbar_search_result_copy_img, R.id.toolbar_search_result_copy_txt, R.drawable.btn_copy_normal, R.drawable.btn_copy_pressed, R.string.copy },
		// 剪切
		{R.id.toolbar_search_result_cut, R.id.toolbar_search_result_cut_img, R.id.toolbar_search_result_cut_txt, R.drawable.btn_cut_normal, R.drawable.btn_cut_pressed, R.string.cut },
		// 删除
		{R.id.toolbar_search_result_delete, R.id.toolbar_search_result_delete_img, R.id.toolbar_search_result_delete_txt, R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed, R.string.delete },
		// 返回
		{R.id.toolbar_search_result_back, R.id.toolbar_search_result_back_img, R.id.toolbar_search_result_back_txt, R.drawable.tb_file_list_back, R.drawable.tb_file_list_back_pressed, R.string.back } 
	};

	/**
	 * 构造函数
	 * 
	 * @param act
	 *            搜索结果界面
	 */
	public ToolbarListenerSearchResult(FileLister act)
	{
		// Each row's first column is the main view id that executeClick later receives and matches
		// in its switch.
		super(BUTTONS, act);
		mLister = act;
	}

	@Override
	protected void executeClick(int touchedViewId)
	{
		// The provider is fetched on every tap, before the switch, so copy, cut and delete act on
		// whichever provider is current at that moment. An id not listed in the switch does
		// nothing.
		FeDataProvider provider = FileLister.getCurrentProvider();
		
		switch (touchedViewId)
		{
			// 全选
			case R.id.toolbar_search_result_selall:
				onClickSelectAll(touchedViewId);
				break;

			// 复制
			case R.id.toolbar_search_result_copy:
				// The flag is false here and true for cut below. Otherwise both buttons go through
				// the same CopyCutProcess call.
				FileOperator.CopyCutProcess(provider, false);
				break;

			// 剪切
			case R.id.toolbar_search_result_cut:
				FileOperator.CopyCutProcess(provider, true);
				break;

			// 删除
			case R.id.toolbar_search_result_delete:
				FileOperator.deleteProcessFirstStep(provider);
				break;

			// 返回
			case R.id.toolbar_search_result_back:
				mLister.backProcess();
				break;
		}
	}

}
