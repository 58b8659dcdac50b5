package lordatix.filexpert.baidu.DataSourceProvider;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 视图提供者的基类：为列表和网格生成每一项的视图，子类只需填充名称、图标和信息
 */
public abstract class FeDataViewProviderBase implements DataViewProvider {
	private FeDataProvider mDataSource;

	public static class ListViewHolder {
		public View ll;
		public ImageView iv;
		public TextView tv;
		public TextView tv_file_info;
		public View ctv_sel;
	}

	public static class GridViewHolder {
		public ImageView iv;
		public TextView tv;
	}

	public FeDataViewProviderBase() {
	}

	public FeDataViewProviderBase(FeDataProvider dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void setDataSource(FeDataProvider dataSource) {
		mDataSource = dataSource;
	}

	public FeDataProvider getDataSource() {
		return mDataSource;
	}

	public FileLister getLister() {
		if (mDataSource instanceof FeDataProviderBase) {
			return ((FeDataProviderBase) mDataSource).getLister();
		}
		return FileLister.getInstance();
	}

	public abstract void fillListItemView(ListViewHolder vh, int position);

	public abstract void fillGridItemView(GridViewHolder vh, int position);

	@Override
	public String getTabName() {
		return getTitle();
	}

	@Override
	public void onSettingsChanged() {
	}

	@Override
	public void processOptionsMenu(Menu menu) {
	}

	/** 简洁列表不显示文件信息行 **/
	public boolean isSimpleList() {
		return getLister().mSettings.isSimpleList();
	}

	@Override
	public void fillViewData(ArrayAdapter<String> adapter) {
		adapter.clear();
		List<String> names = mDataSource.getContentsNames();
		if (names != null) {
			for (String name : names) {
				adapter.add(name);
			}
		}
	}

	@Override
	public View getView(LayoutInflater li, int index, View convertView, ViewGroup parent) {
		FileLister lister = getLister();
		boolean grid = lister.getListerMode() == 2;
		View v = convertView;
		if (v == null || v.getTag() == null
				|| (grid ? !(v.getTag() instanceof GridViewHolder) : !(v.getTag() instanceof ListViewHolder))) {
			v = li.inflate(grid ? R.layout.element_grid : R.layout.element_list, parent, false);
			v.setTag(grid ? createGridHolder(v) : createListHolder(v));
		}
		if (lister.mContentsContainer.isEmptyItem(index)) {
			v.setVisibility(View.INVISIBLE);
			return v;
		}
		v.setVisibility(View.VISIBLE);
		boolean checked = mDataSource.isChecked(index);
		lister.mContentsContainer.setListSelector(v, checked);
		if (grid) {
			GridViewHolder gvh = (GridViewHolder) v.getTag();
			gvh.tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
			fillGridItemView(gvh, index);
		} else {
			ListViewHolder lvh = (ListViewHolder) v.getTag();
			lvh.tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
			CheckedTextView ctv = (CheckedTextView) lvh.ctv_sel;
			ctv.setChecked(checked);
			ctv.setTag(Integer.valueOf(index));
			// 只有可以对选中项操作的列表才显示选择框
			ctv.setVisibility(getToolbarId() == R.id.toolbar_main_page ? View.GONE : View.VISIBLE);
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			fillListItemView(lvh, index);
		}
		return v;
	}

	private ListViewHolder createListHolder(View v) {
		ListViewHolder vh = new ListViewHolder();
		vh.ll = v.findViewById(R.id.ll_list);
		vh.iv = (ImageView) v.findViewById(R.id.iv_list_file_icon);
		vh.tv = (TextView) v.findViewById(R.id.tv_list_file_name);
		vh.tv_file_info = (TextView) v.findViewById(R.id.tv_list_file_size);
		vh.ctv_sel = v.findViewById(R.id.ctv_sel);
		vh.ctv_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ctv) {
				int position = ((Integer) ctv.getTag()).intValue();
				mDataSource.setChecked(position, !mDataSource.isChecked(position));
				getLister().mContentsContainer.update();
			}
		});
		return vh;
	}

	private GridViewHolder createGridHolder(View v) {
		GridViewHolder vh = new GridViewHolder();
		vh.iv = (ImageView) v.findViewById(R.id.grid_item_iv);
		vh.tv = (TextView) v.findViewById(R.id.grid_item_tv);
		return vh;
	}
}
