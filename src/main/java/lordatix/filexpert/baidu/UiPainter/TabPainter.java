/*
 * Switches a tab view between its normal and selected looks through a single paint routine. paint
 * sets skin drawables on the tab's left, middle and right pieces and a skin colour on its title.
 */
package lordatix.filexpert.baidu.UiPainter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 画标签页的普通和高亮状态
 */
public class TabPainter {
	public static void makeTabNormal(View tab) {
		paint(tab, R.drawable.tab_normal_left, R.drawable.tab_normal_middle, R.drawable.tab_normal_right,
				"tabTextNormal");
	}

	public static void makeTabHighlight(View tab) {
		paint(tab, R.drawable.tab_selected_left, R.drawable.tab_selected_middle, R.drawable.tab_selected_right,
				"tabTextSelected");
	}

	private static void paint(View tab, int left, int middle, int right, String textColor) {
		// The tab layout must contain ib_tab_left, ib_tab_middle, ib_tab_right and tv_tab_title,
		// or findViewById returns null and the call throws. SkinUtil.getColor must return a string
		// that Color.parseColor accepts.
		tab.findViewById(R.id.ib_tab_left).setBackgroundDrawable(SkinUtil.getDrawable(left));
		tab.findViewById(R.id.ib_tab_middle).setBackgroundDrawable(SkinUtil.getDrawable(middle));
		tab.findViewById(R.id.ib_tab_right).setBackgroundDrawable(SkinUtil.getDrawable(right));
		((TextView) tab.findViewById(R.id.tv_tab_title)).setTextColor(Color.parseColor(SkinUtil.getColor(textColor)));
	}
}
