/*
 * The single callback through which FePopupMenu reports the chosen item.
 */
package lordatix.filexpert.baidu.PopupMenu;

import android.content.Context;

/**
 * 弹出菜单的点击回调。菜单由字符串id构造时index为被点击项的字符串id，
 * 由字符串列表构造时index为被点击项的位置。
 */
public interface FePopuMenuListener {
	public void onClick(int index, Context context);
}
