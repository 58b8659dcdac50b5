/*
 * Handles taps on the saved-server list toolbar, and acts only when the current provider's runtime
 * class is exactly NetworkServerDataProvider. Select-all and delete are ignored when there is
 * nothing to act on. Delete first asks for confirmation in a dialog whose OK button removes the
 * selected servers, clears the selection and refreshes the list.
 */
package lordatix.filexpert.baidu.EventListener;

import android.content.DialogInterface;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerServerList extends ToolbarListenerBase{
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
		{R.id.toolbar_server_list_selall, R.id.toolbar_server_list_selall_img,R.id.toolbar_server_list_selall_txt, R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed, R.string.selall },
		// 删除
		{R.id.toolbar_server_list_delete, R.id.toolbar_server_list_delete_img, R.id.toolbar_server_list_delete_txt, R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed, R.string.delete },
		// 返回
		{R.id.toolbar_server_list_back, R.id.toolbar_server_list_back_img, R.id.toolbar_server_list_back_txt, R.drawable.btn_back_normal, R.drawable.btn_back_pressed, R.string.back } 
	};

	/**
	 * 构造函数
	 * 
	 * @param act
	 *            服务器列表界面
	 */
	public ToolbarListenerServerList(FileLister act)
	{
		super(BUTTONS, act);
		mLister = act;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		FeDataProvider dp = FileLister.getCurrentProvider();
		// This is an exact class comparison, so a null provider or a subclass of
		// NetworkServerDataProvider makes every button do nothing, including back.
		if(dp != null && dp.getClass() == NetworkServerDataProvider.class){
			NetworkServerDataProvider ndp = (NetworkServerDataProvider) dp;
			switch (touchedViewId) {
			case R.id.toolbar_server_list_selall:
				if(ndp.hasServer())onClickSelectAll(touchedViewId);
				break;
				
			case R.id.toolbar_server_list_delete://删除选中的服务器列表
				// The guard means the confirmation dialog never opens when nothing is selected.
				if(!ndp.getMulResult().isEmpty())removeSelected(ndp);
				break;
				
			case R.id.toolbar_server_list_back:
				mLister.backProcess();
				break;
			}
		}
	}

	
	private void removeSelected(final NetworkServerDataProvider ndp){
		FEAlertDialog.Builder fb = new FEAlertDialog.Builder(mLister, mLister.getString(R.string.warning), mLister.getString(R.string.delete_confirm));
		// One listener serves both buttons. It dismisses the dialog in every case and changes data
		// only for the positive button, so cancel leaves the list untouched.
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Removal runs before the selection is cleared and the list is redrawn, so the
					// refresh shows the removed servers gone and nothing selected.
					ndp.removeSelected();
					ndp.selectAll(false);
					mLister.refresh();
					break;

				default:
					break;
				}
			}
		};
		fb.setPositiveButton(mLister.getString(R.string.Okay),lis);
		fb.setNegativeButton(mLister.getString(R.string.cancel),lis);
		fb.show();
	}
}
