/*
 * Shows a list of choices in an FEAlertDialog and reports the tapped one to a registered
 * FePopuMenuListener. Both constructors fill mItems and then call init, which builds the skinned
 * ListView. popup shows the dialog, and onItemClick dismisses it before calling the listener.
 * Whether mIds is set decides what number the listener receives.
 */
package lordatix.filexpert.baidu.PopupMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 弹出菜单。由字符串id数组构造时，监听器收到被点击项的字符串id；
 * 由字符串列表构造时，监听器收到被点击项的位置。
 */
public class FePopupMenu implements AdapterView.OnItemClickListener {
	private Context mContext;
	private int[] mIds;
	private List<String> mItems;
	private FEAlertDialog mDlg;
	private FePopuMenuListener mListener;

	/** 值为-1的id是隐藏的菜单项 **/
	public FePopupMenu(int[] ids, String title, Context context) {
		mContext = context;
		// Ids of -1 are skipped in both lists, so mIds and mItems stay aligned by position: {a,
		// -1, b} gives two rows, and position 1 maps to b.
		mItems = new ArrayList<String>(ids.length);
		List<Integer> shown = new ArrayList<Integer>(ids.length);
		for (int id : ids) {
			if (id != -1) {
				shown.add(id);
				mItems.add(context.getString(id));
			}
		}
		mIds = new int[shown.size()];
		for (int i = 0; i < mIds.length; i++) {
			mIds[i] = shown.get(i);
		}
		init(title);
	}

	public FePopupMenu(List<String> items, String title, Activity act) {
		mContext = act;
		// mIds stays null here, which makes onItemClick pass the row position instead of an id;
		// the given list is used directly as the adapter's data.
		mItems = items;
		init(title);
	}

	private void init(String title) {
		mDlg = new FEAlertDialog(mContext, title);
		ListView lv = new ListView(mContext);
		lv.setAdapter(new ArrayAdapter<String>(mContext, R.layout.popupmenu_text,
				R.id.tv_popupment_item, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(R.id.tv_popupment_item);
				// The colour is applied in every getView call, so recycled rows also take the
				// current skin's text colour.
				tv.setTextColor(Color.parseColor(SkinUtil.getColor("popupListItemText")));
				return v;
			}
		});
		lv.setOnItemClickListener(this);
		mDlg.setView(lv, 0, 0, 0, 0);
	}

	public void registerOnClickListener(FePopuMenuListener listener) {
		mListener = listener;
	}

	public void popup() {
		mDlg.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu closes before the listener runs, so the listener can open another dialog
		// without the menu still showing.
		mDlg.dismiss();
		if (mListener != null) {
			// Without a registered listener, a tap only closes the menu.
			mListener.onClick(mIds != null ? mIds[position] : position, mContext);
		}
	}
}
