/*
 * Draws the OBEX provider's entries, showing the same Bluetooth icon in every list row and grid
 * cell next to the entry name taken from the data source, and hiding the list row's file-info
 * line. The title is the fixed text "OBEX" and the tab name comes from a string resource.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.graphics.drawable.Drawable;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class BtObextFtpClientListDataViewProvider extends
		FeDataViewProviderBase {

	@Override
	public String getTitle() {
	
		return "OBEX";
	}

	@Override
	public String getTabName() {

		return 	getLister().getString(R.string.remote);
	}

	@Override
	public Drawable getApkIcon(int position) {
		
		// No per-entry icon; both fill methods set the Bluetooth drawable directly.
		return null;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.bluetooth));
		lvh.tv.setText(getDataSource().getName(position));
		lvh.tv_file_info.setVisibility(View.GONE);
		
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {

		gvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.bluetooth));
		gvh.tv.setText(getDataSource().getName(position));	
	}

	@Override
	public int getToolbarId() {

		return 0;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		
		return false;
	}

}
