/*
 * Shows the preference screen stored under Me_Settings.SETTINGS_NAME and fills the sort-mode list
 * at run time from the sort menu's ids. Each entry's value is the string form of a resource id.
 * The change listener parses it back and writes it as an int through FileExpertSettings.
 */
package lordatix.filexpert.baidu;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import lordatix.filexpert.baidu.PopupMenu.Listeners.SortPopupMenuListener;

/**
 * 设置界面(R.xml.new_settings)，与FileExpertSettings使用同一个preferences("FileSettings")。
 * 关闭后由FileLister.onActivityResult应用改变。
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before addPreferencesFromResource, so the preferences read and
		// write that file.
		getPreferenceManager().setSharedPreferencesName(Me_Settings.SETTINGS_NAME);
		addPreferencesFromResource(R.xml.new_settings);

		// 排序方式与排序菜单一样保存为R.string.sort_by_*的int id，所以这一项不保存字符串
		final FileExpertSettings settings = new FileExpertSettings(this);
		int[] ids = SortPopupMenuListener.MENU_IDS_FILE;
		String[] names = new String[ids.length];
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			names[i] = getString(ids[i]);
			values[i] = String.valueOf(ids[i]);
		}
		ListPreference sort = (ListPreference) findPreference(FileExpertSettings.KEY_SORT_MODE);
		sort.setEntries(names);
		sort.setEntryValues(values);
		// The stored int is turned into a string so it matches one of the entry values above.
		sort.setValue(String.valueOf(settings.getSortMode()));
		sort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				settings.setSortMode(Integer.parseInt((String) newValue));
				// Returning true also lets the ListPreference store the chosen value itself.
				return true;
			}
		});
	}
}
