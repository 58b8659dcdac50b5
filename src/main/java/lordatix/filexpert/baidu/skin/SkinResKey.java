/*
 * Names the properties files a skin ships in its assets and the keys used inside them; SkinUtil
 * implements this interface so it can use the names unqualified.
 */
package lordatix.filexpert.baidu.skin;

public interface SkinResKey {
	/**
	 * 存放FileExpert颜色值的properties名称
	 */
	static final String SKIN_CLR_PRO = "skin_clrs.properties";

	/**
	 * 皮肤信息的properties名称
	 */
	static final String SKIN_INFO_PRO = "skin_info.properties";

	interface SkinInfoKeys {

		/**
		 * 皮肤名称
		 */
		static final String name = "Name";

		/** 皮肤UI版本号 */
		static final String ui_version = "uiVersion";
	}

	/**
	 * Each value is a property name in skin_clrs.properties and must match exactly, including the
	 * underscores in "autoLoading_data_text". The three background keys have no default in
	 * SkinUtil, so a skin without them yields null.
	 */
	interface ColorKeys {
		/** 自定义列表项文本 */
		static final String list_item_text = "listItemText";

		/** 弹出列表项文本 */
		static final String popup_list_item_text = "popupListItemText";

		/** 按钮文本-正常状态 */
		static final String toolbar_btn_text_normal = "toolbarBtnTextNormal";

		/** 按钮文本-按下状态 */
		static final String toolbar_btn_text_pressed = "toolbarBtnTextPressed";

		/** 选项卡标签-未选中状态 */
		static final String tab_text_normal = "tabTextNormal";

		/** 选项卡标签-选中状态 */
		static final String tab_text_selected = "tabTextSelected";

		/** 提示对话框标题文本 */
		static final String alert_dlg_title_text = "alertDlgTitleText";

		/** 提示对话框标题背景 */
		static final String alert_dlg_title_bg = "alertDlgTitleBackground";

		/** 提示对话框内容文本 */
		static final String alert_dlg_content_text = "alertDlgContentText";

		/** 提示对话框内容背景 */
		static final String alert_dlg_content_bg = "alertDlgContentBackground";

		/** 地址栏文本 */
		static final String add_bar_text = "addBarText";

		/** 导航条自定义视图主Activity文本 */
		static final String toolbar_cust_main_view_text = "toolbarCustMainViewText";

		/** 导航条自定义视图主Activity背景色 */
		static final String toolbar_cust_main_view_bg = "toolbarCustMainViewBackground";

		/** 自动加载数据的文本 */
		static final String auto_loading_data_text = "autoLoading_data_text";
	}
}
