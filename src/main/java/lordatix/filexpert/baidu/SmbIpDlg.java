/*
 * Collects a network server's address, credentials and options and writes them into a
 * NetworkServerMgr entry. The constructor wires the views, shows only the inputs the type uses
 * (initView) and fills them (setParameters). The OK button runs save, which validates the input,
 * finds the entry being edited or adds a new one, copies every field into it, updates the
 * manager's cache and refreshes the FileLister. initView can be called again to switch type, and
 * setParameters to refill the form.
 */
package lordatix.filexpert.baidu;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;

/**
 * 添加(mode 0)或编辑(mode 1，编辑NetworkServerDataProvider.getLastServer())服务器的对话框。
 * 类型：0 SMB, 1 FTP, 2 SFTP, 3 FTPS, 6 WebDAV；域只用于SMB，端口不用于SMB，
 * 文件名编码只用于FTP、SFTP、FTPS，匿名访问只用于SMB和FTP。
 */
public class SmbIpDlg extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private FileLister mLister;
	private NetworkServerMgr mMgr;
	private int mMode;
	/**
	 * The type given to mMgr.add when save creates a new entry.
	 */
	private int mType;
	private EditText mDomainEt, mIpEt, mAliasEt, mPortEt, mUserEt, mPassEt;
	private CheckBox mAnyCb;
	private Spinner mEncodeSp;

	public SmbIpDlg(FileLister lister, NetworkServerMgr mgr, String domain, String ip, String user, String pass,
			boolean any, int mode, int type) {
		super(lister);
		mLister = lister;
		setContentView(R.layout.smb_ip_dlg);
		mDomainEt = (EditText) findViewById(R.id.smb_domain_et);
		mIpEt = (EditText) findViewById(R.id.smb_ip_et);
		mAliasEt = (EditText) findViewById(R.id.network_alias_et);
		mPortEt = (EditText) findViewById(R.id.ftp_port_et);
		mUserEt = (EditText) findViewById(R.id.smb_user_et);
		mPassEt = (EditText) findViewById(R.id.smb_password_et);
		mAnyCb = (CheckBox) findViewById(R.id.smb_cb);
		mEncodeSp = (Spinner) findViewById(R.id.network_encode);
		mAnyCb.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_smb_ip_ok).setOnClickListener(this);
		findViewById(R.id.btn_smb_ip_cancel).setOnClickListener(this);
		findViewById(R.id.btn_smb_ip_clear).setOnClickListener(this);
		initView(type);
		// Port 0 leaves the port field empty. The domain is set after setParameters, which clears
		// or replaces it, so the constructor's domain argument always wins.
		setParameters(ip, 0, user, pass, any, mode, "", mgr);
		mDomainEt.setText(domain);
	}

	/** 按服务器类型显示需要的输入项 **/
	public void initView(int type) {
		mType = type;
		// Indexed directly by type, so type 6 takes the WebDAV title.
		int[] titles = { R.string.create_smb_client, R.string.create_ftp_client, R.string.create_sftp_client,
				R.string.create_ftps_client, 0, 0, R.string.webdav_client };
		setTitle(titles[type]);
		findViewById(R.id.network_domain).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.network_port).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		// The encoding choice is shown only for types 1 to 3.
		mEncodeSp.setVisibility(type >= 1 && type <= 3 ? View.VISIBLE : View.GONE);
		mAnyCb.setVisibility(type <= 1 ? View.VISIBLE : View.GONE);
		// Anonymous access exists only for SMB and FTP; unchecking it for other types keeps a
		// hidden box from disabling the user fields or saving any as true.
		if (type > 1) {
			mAnyCb.setChecked(false);
		}
		((TextView) findViewById(R.id.network_ip_title))
				.setText(type == 6 ? R.string.webdav_addr : R.string.setup_smb_server);
		((TextView) findViewById(R.id.network_port_title))
				.setText(type == 6 ? R.string.webdav_port : R.string.ftp_port);
	}

	/** 填入服务器的各项；编辑时域和编码取自被编辑的服务器 **/
	public void setParameters(String ip, int port, String user, String pass, boolean any, int mode, String alias,
			NetworkServerMgr mgr) {
		mMgr = mgr;
		mMode = mode;
		mIpEt.setText(ip);
		// A port of 0 or below shows as an empty field.
		mPortEt.setText(port > 0 ? String.valueOf(port) : "");
		mUserEt.setText(user);
		mPassEt.setText(pass);
		mAliasEt.setText(alias);
		mAnyCb.setChecked(any);
		NetworkServerMgr.networkServer server = NetworkServerDataProvider.getLastServer();
		String encode = "UTF-8";
		// In edit mode the domain and encoding come from the last selected server; otherwise the
		// domain is cleared and the encoding defaults to UTF-8.
		if (mode == 1 && server != null) {
			mDomainEt.setText(server.mDomain);
			encode = server.encode;
		} else {
			mDomainEt.setText("");
		}
		List<String> encodes = Arrays.asList(mLister.getResources().getStringArray(R.array.ftp_encodings_values));
		// An encoding not in the list (indexOf gives -1) falls back to the first entry.
		mEncodeSp.setSelection(Math.max(0, encodes.indexOf(encode)));
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Anonymous access disables the user and password fields but keeps their text.
		mUserEt.setEnabled(!checked);
		mPassEt.setEnabled(!checked);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_smb_ip_ok:
			save();
			break;
		case R.id.btn_smb_ip_clear:
			// Clearing does not reset the anonymous box or the encoding choice.
			for (EditText et : new EditText[] { mDomainEt, mIpEt, mAliasEt, mPortEt, mUserEt, mPassEt }) {
				et.setText("");
			}
			break;
		default:
			// Reached by the cancel button.
			dismiss();
			break;
		}
	}

	private void save() {
		String ip = mIpEt.getText().toString().trim();
		boolean any = mAnyCb.isChecked();
		String user = mUserEt.getText().toString().trim();
		// An address is always required, and a user name is required unless access is anonymous.
		if (ip.length() == 0) {
			FeUtil.showToast(mLister, R.string.no_setup_smb_server);
			return;
		}
		if (!any && user.length() == 0) {
			FeUtil.showToast(mLister, R.string.no_setup_smb_server_name);
			return;
		}
		int port = 0;
		// A blank or non-numeric port is saved as 0.
		try {
			port = Integer.parseInt(mPortEt.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		// The spinner position indexes the same value array that setParameters searched.
		String encode = mLister.getResources().getStringArray(R.array.ftp_encodings_values)[
				mEncodeSp.getSelectedItemPosition()];
		NetworkServerMgr.networkServer server = null;
		if (mMode == 1 && NetworkServerDataProvider.getLastServer() != null) {
			// Looks up the entry in the manager's own list by uuid, so the entry changed is the
			// one the manager holds; if several match, the last one is used.
			for (NetworkServerMgr.networkServer s : mMgr.getAllServers()) {
				if (s.uuid.equals(NetworkServerDataProvider.getLastServer().uuid)) {
					server = s;
				}
			}
		}
		if (server == null) {
			// Add mode, or an edit whose server is no longer found, creates an entry; its empty
			// strings are overwritten by the assignments below.
			server = mMgr.add(mType, "", ip, any, "", "", port, encode, "");
		}
		server.mDomain = mDomainEt.getText().toString().trim();
		server.mIp = ip;
		server.mPort = port;
		server.mAny = any;
		server.mUser = user;
		server.mPassword = mPassEt.getText().toString();
		server.encode = encode;
		server.alias = mAliasEt.getText().toString().trim();
		// The cache is updated only after every field has been assigned.
		mMgr.updateCache();
		dismiss();
		mLister.refresh();
	}
}
