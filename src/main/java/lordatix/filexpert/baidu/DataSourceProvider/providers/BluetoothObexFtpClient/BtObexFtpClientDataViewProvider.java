/*
 * Draws rows and grid cells for the Bluetooth OBEX folder being browsed, reading each entry from
 * BtObexFtpDataProvider by position. The title is the provider's listing path, and the file
 * toolbar always stays on top.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 蓝牙OBEX FTP文件夹的视图(模式18)：文件夹图标或按类型的文件图标，文件显示大小(没有修改时间)
 */
public class BtObexFtpClientDataViewProvider extends FeDataViewProviderBase {

	@Override
	public String getTitle() {
		// The title follows whichever remote folder the provider last listed.
		return ((BtObexFtpDataProvider) getDataSource()).getListingPath();
	}

	@Override
	public String getTabName() {
		return "OBEX";
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		FeLogicFile f = ((BtObexFtpDataProvider) getDataSource()).getWritableLogicFile(position);
		lvh.tv.setText(f.getName());
		// Folders have no size, and the simple list mode shows names only, so the info line is
		// hidden in both cases.
		if (f.getType() == 1 || isSimpleList()) {
			lvh.tv_file_info.setVisibility(View.GONE);
		} else {
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setText(FeUtil.getFileSizeShowStr(f.length()));
		}
		// List rows and grid cells pick their icon the same way through setItemImageView.
		setItemImageView(lvh.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		gvh.tv.setText(getDataSource().getName(position));
		setItemImageView(gvh.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {
		if (((BtObexFtpDataProvider) getDataSource()).isFile(position)) {
			setImageBasedOnFileType(position, iv);
		} else {
			// Folders get the skin's folder drawable with no tag; files get an icon chosen by file
			// type.
			iv.setTag(null);
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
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
