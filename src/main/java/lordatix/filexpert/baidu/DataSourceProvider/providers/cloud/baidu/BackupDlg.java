/*
 * Shows a dialog listing account aliases in which one row can be marked. Tapping a row sets
 * curServer to the account with that alias. The positive button opens Baidu storage for that
 * account, finds the backup root directory named by a string resource, and pastes into it. The
 * context passed in must be a FileLister, because it is cast to one.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

		public class BackupDlg implements BaiduKeys, DialogInterface.OnClickListener {
			Context context;
			private List<String> usernames;
			private TextView username;
			private ListView lists;
			private FileLister mLister;
			/**
			 * Stays null until a tapped row's alias matches a stored account, so pressing the
			 * positive button before that passes null to openBaiduStorage.
			 */
			private CloudStorageMgr.CloudStorage curServer;
			private BackupAdapter ba;
			public BackupDlg(Context context,List<String> usernames){
				this.context=context;
				this.usernames=usernames;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.backup_dlg, null);
				mLister=(FileLister) context;
				lists=(ListView)v.findViewById(R.id.accounts);
				ba=new BackupAdapter(context);
				lists.setAdapter(ba);
				lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> allView, View itemView,
							int position, long id) {
						// Toggles the tapped row's mark and hides the mark of every other row on
						// screen.
						CheckBox cb=(CheckBox) itemView.findViewById(R.id.checked);
						if(cb.getVisibility()==View.GONE){
							cb.setVisibility(View.VISIBLE);
						}else{
							cb.setVisibility(View.GONE);
						}
						for(int i=0;i<allView.getChildCount();i++){
							if(allView.getChildAt(i)!=itemView){
								allView.getChildAt(i).findViewById(R.id.checked).setVisibility(View.GONE);
							}
						}
						// position indexes usernames directly because the adapter shows that list
						// in the same order.
						String str=usernames.get(position);
						CloudStorageMgr.CloudStorage cs=CloudStorageMgr.getCloudServer(str);
						// An alias with no stored account leaves the previous selection in place.
						if(cs!=null){
							curServer=cs;
						}
						ba.notifyDataSetChanged();
					}
				});
				FEAlertDialog.Builder builder=
								new FEAlertDialog.Builder(mLister,R.drawable.btn_copy_icon);
				builder.setPositiveButton(R.string.start_backApp, this);
				builder.setNegativeButton(R.string.cancel, this);
				builder.setTitle(R.string.one_click_backup);
				builder.setView(v);
				builder.create();
				builder.show();
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					CloudDataProvider.openBaiduStorage(curServer);
					new BaiduCLoudDiskUtil();
					// The backup directory is looked up by the localized directory name, so the
					// name depends on the current locale.
					FeLogicFile fe=BaiduCLoudDiskUtil.getRootBackupDir(mLister.getString(R.string.fe_backup_dir));
					FileOperator.PasteProcessBaidu(fe);
				}
			}

			class BackupAdapter extends BaseAdapter{
				private LayoutInflater mInflater;
				/**
				 * Fixed when the adapter is built; items added to usernames later are not shown.
				 */
				private int counts=usernames.size();
				public BackupAdapter(Context context){
					mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				@Override
				public int getCount() {
					return counts;
				}
				@Override
				public Object getItem(int position) {
					return position;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view;
					// A new row's checkbox is forced checked and disabled, so only its visibility
					// shows the selection; the tag stores the row view itself.
					if(convertView==null){
						view=mInflater.inflate(R.layout.backup_item, null);
						// username is a dialog field that is reassigned for each row and used at
						// once, so it only ever holds the row being bound.
						username=(TextView)view.findViewById(R.id.userName_baidu);
						CheckBox b=(CheckBox)view.findViewById(R.id.checked);
						b.setChecked(true);
						b.setEnabled(false);
						view.setTag(view);
					}else{
						view=(View) convertView.getTag();
						username=(TextView)view.findViewById(R.id.userName_baidu);
					}
					username.setText(usernames.get(position));
					return view;
				}
				
			}
		}
