/*
 * Renders a FeDataProvider's contents and toolbar. setDataSource is the counterpart of
 * FeDataProvider.attachViewProvider, which links the two sides.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public interface DataViewProvider {
	public abstract void fillViewData(ArrayAdapter<String> adapter);

	/**
	 * Mirrors Adapter.getView with an added LayoutInflater; convertView is a recycled row that may
	 * be reused.
	 */
	public abstract View getView(LayoutInflater li, int index,
			View convertView, ViewGroup parent);

	public abstract String getTitle();

	public abstract String getTabName();

	/**
	 * 是否总是显示toolbar
	 */
	public boolean isToolbarAlwaysOnTop();

	public int getToolbarId();

	public void processOptionsMenu(Menu menu);

	public void onSettingsChanged();
	
	public void setDataSource(FeDataProvider manager);
}
