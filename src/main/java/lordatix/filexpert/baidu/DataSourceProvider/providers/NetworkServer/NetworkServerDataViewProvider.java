package lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class NetworkServerDataViewProvider extends FeDataViewProviderBase
		implements DataViewProvider {
	/**
	 * Menu ids that processOptionsMenu leaves visible; every other system menu item is hidden.
	 */
	private int[] menuArr = new int[] { R.id.menu_grid_batch, R.id.SYS_MORE };

	@Override
	public String getTitle() {
		return getLister().getString(R.string.smb_servers);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.remote);
	}

	/**
	 * Icon choice per row. For type 0, position 0 gets the create-account icon, position 1 the
	 * search icon and later rows the server icon. Types other than 0 and 4 treat only position 0
	 * specially.
	 */
	private void setItemImageView(ImageView iv, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		int type = p.getServerType();
		if (type == 0) {
			if (position == 0) {
				iv.setImageDrawable(SkinUtil
						.getDrawable(R.drawable.create_new_account));
			} else if (position == 1) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_search));
			} else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.server));
			}
		} else if (type == 4) {
			FileLister fl = getLister();
			String path = fl.getCurrentPath();
			// On the account-creation screen the name is compared with localized strings; any name
			// that matches none of them gets the generic cloud icon.
			if ("fe://create_cloud_account".equals(path)) {
				String name = p.getName(position);
				if (name.equals(getLister().getString(R.string.dropbox))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.dropbox));
				} else if (name.equals(getLister().getString(R.string.boxnet))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.boxnet));
				} else if (name.equals(getLister().getString(R.string.kanbox))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.kanbox));
				} else if (name.equals(getLister().getString(R.string.vdisk))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.vdisk));
				} else if (name.equals(getLister().getString(R.string.baidu))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_baidu));
				} else if (name.equals(getLister().getString(R.string.kdrive))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_kdrive));
				} else if (name.equals(getLister().getString(R.string.skydrive))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_skydrive));
				} else {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud));
				}
			} else {
				// On other type-4 paths, position 0 is the create-account row and other rows match
				// the server's mCloudClassName; a null server falls back to the generic cloud
				// icon.
				int resId = R.drawable.cloud;
				if (position == 0) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.create_new_account));
				} else {
					NetworkServerMgr.networkServer ns = p.getServer(position);
					if (ns == null) {
						resId = R.drawable.cloud;
					} else {
						String cName = ns.mCloudClassName;
						if (fl.getString(R.string.dropbox).equals(cName)) {
							resId = R.drawable.dropbox;
						} else if (fl.getString(R.string.boxnet).equals(cName)) {
							resId = R.drawable.boxnet;
						} else if (fl.getString(R.string.kanbox).equals(cName)) {
							resId = R.drawable.kanbox;
						} else if (fl.getString(R.string.vdisk).equals(cName)) {
							resId = R.drawable.vdisk;
						} else if ("BaiduCD".equals(cName)) {
							resId = R.drawable.cloud_baidu;
						} else if (fl.getString(R.string.kdrive).equals(cName)) {
							resId = R.drawable.cloud_kdrive;
						} else if (fl.getString(R.string.skydrive).equals(cName)) {
							resId = R.drawable.cloud_skydrive;
						} else {
							resId = R.drawable.cloud;
						}
					}
					iv.setImageDrawable(SkinUtil.getDrawable(resId));
				}
			}
		} else {
			if (position == 0) {
				iv.setImageDrawable(SkinUtil
						.getDrawable(R.drawable.create_new_account));
			} else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.server));
			}
		}
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		String curPath = getLister().getCurrentPath();
		// Chooser rows show only the name and icon; the selection checkbox and the info line are
		// hidden.
		if ("fe://create_cloud_account".equals(curPath)) {
			vh.tv_file_info.setVisibility(View.GONE);
			vh.tv.setText(p.getName(position));
			setItemImageView(vh.iv, position);
			vh.ctv_sel.setVisibility(View.GONE);
		} else {
			vh.tv.setText(p.getName(position));
			setItemImageView(vh.iv, position);
			// Rows reported by isFalseIndex get no checkbox or subtitle, and their background is
			// reset to the list selector.
			if (p.isFalseIndex(position)) {
				vh.ctv_sel.setVisibility(View.GONE);
				vh.tv_file_info.setVisibility(View.GONE);
				vh.ll.setBackgroundDrawable(SkinUtil
						.getDrawable(R.drawable.listselector));
			} else {
				// The subtitle is the protocol string, a space, then the access kind. For example,
				// type 1 with mAny false gives the ftp string followed by the password-access
				// string. Type 6 uses a fixed "WEBDAV" prefix, and unlisted types leave it empty.
				int serverType = p.getServerType();
				String serverInfo = "";
				NetworkServerMgr.networkServer server = p.getServer(position);
				FileLister fl = getLister();
				if (serverType == 1) {
					if (server.mAny) {
						serverInfo += fl.getString(R.string.ftp) + " "
								+ fl.getString(R.string.any_access);
					} else {
						serverInfo += fl.getString(R.string.ftp) + " "
								+ fl.getString(R.string.password_access);
					}
				} else if (serverType == 2) {
					serverInfo += fl.getString(R.string.sftp) + " "
							+ fl.getString(R.string.password_access);
				} else if (serverType == 3) {
					serverInfo += fl.getString(R.string.ftps) + " "
							+ fl.getString(R.string.password_access);
				} else if (serverType == 0) {
					if (server.mAny) {
						serverInfo += fl.getString(R.string.smb) + " "
								+ fl.getString(R.string.any_access);
					} else {
						serverInfo += fl.getString(R.string.smb) + " "
								+ fl.getString(R.string.password_access);
					}
				} else if (serverType == 6) {
					serverInfo += "WEBDAV "
							+ fl.getString(R.string.password_access);
				}

				// mIp is appended only when alias is non-empty.
				if (server.alias.length() != 0) {
					serverInfo += " " + server.mIp;
				}
				if ("fe://cloud".equals(curPath)) {
					vh.tv_file_info.setVisibility(View.GONE);
				} else {
					vh.tv_file_info.setVisibility(View.VISIBLE);
					vh.tv_file_info.setText(serverInfo);
				}

			}
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		// The grid title comes from the lister's contents container rather than the provider's
		// getName, while the icon still comes from the provider.
		vh.tv.setText(getLister().mContentsContainer.getItem(position));
		setItemImageView(vh.iv, position);
	}

	@Override
	public int getToolbarId() {
		// On the account-creation screen this returns 0 instead of the server list toolbar id.
		if ("fe://create_cloud_account".equals(getLister().getCurrentPath())) {
			return 0;
		}
		return R.id.toolbar_network_server_list;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	/**
	 * Linear membership test over menuArr.
	 */
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id)
				return true;
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks every row of SYS_MENU_IMG, taking column 0 as the menu item id, so only the ids in
		// menuArr end up visible.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
			
		}
	}
}
