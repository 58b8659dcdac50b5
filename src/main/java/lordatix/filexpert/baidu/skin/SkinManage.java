/*
 * Lets the user browse, select, install, update, uninstall and back up theme packages for the file
 * manager. The list starts with the built-in theme, then every package named SKIN_PACKAGE_PREFIX
 * plus 1..SKIN_COUNT that opens and carries a skin_info.properties asset, and ends with a blank
 * sentinel Skin that getView hides. A server query can merge uninstalled themes into the same
 * mSkinList, which is also the adapter's backing list, and sets requestedJson, which changes which
 * rows can be selected and which show a button. Downloads go to a cache folder and are handed to
 * the system package installer. Uninstalls go through the system delete screen, and
 * onActivityResult probes the package again afterwards to update the row. Choosing a theme writes
 * "pkg;uiVersion" to settings and closes the screen with FileLister.SKIN_CHANGED set.
 */
package lordatix.filexpert.baidu.skin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.EventListener.SkinToolbarListener;
import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.ProgressDlgWorker;
import lordatix.filexpert.baidu.ProgressDlg.WaitDlgWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.VfsFileOperator;
import lordatix.filexpert.baidu.skin.Skin.States;
import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * Both inner classes work directly on the outer fields (mSkinList, mSelectedSkin, mToGetSkin,
 * requestedJson), not on copies, so any change they make shows on the next adapter refresh.
 */
public class SkinManage extends Activity implements SkinResKey {
    /**
     * Caches row icons keyed by Skin.iconUrl. Installed packages are put in eagerly under their
     * package name, and server themes are fetched on demand by setIcon.
     */
    private AsyncImageLoader iconLoader = new AsyncImageLoader();

    public static final String ORIGINAL_SKIN_PKG = "lordatix.filexpert.baidu";
    public static final String FE_UI_VERSION = "8";// FE's UiVersion
    /**
     * Same "package;uiVersion" form that setDefaultSkin stores and createData splits, here
     * "lordatix.filexpert.baidu;8".
     */
    public static final String ORIGINAL_SKIN_FULL_NAME = ORIGINAL_SKIN_PKG + ";" + FE_UI_VERSION;
    /**
     * Installed themes are found only by probing this prefix plus a number from 1 to SKIN_COUNT,
     * e.g. "com.geek.filexpert.theme1" through "com.geek.filexpert.theme30"; a theme under any
     * other package name is never listed.
     */
    public static final String SKIN_PACKAGE_PREFIX = "com.geek.filexpert.theme";
    private static final String SERVER_ADD = "http://themes.example:8866/theme.ashx";
    /**
     * Folder for downloaded theme APKs, built by initIconPath with a trailing separator so a cache
     * file name can be appended directly. Both the download path and the cache-file checks read
     * it.
     */
    protected static String skinCachePath;
    /**
     * Upper bound of the numeric package suffix probed by findInstalledSkins, also used as the
     * initial capacity of the lists and of the check-box map.
     */
    public static int SKIN_COUNT = 30;// number of theme packages scanned for

    /**
     * Row data: index 0 is the built-in theme, the last entry is an empty sentinel Skin, and
     * installed and server themes sit between. The adapter uses this same list object, so adding
     * or removing here changes the rows after notifyDataSetChanged.
     */
    private List<Skin> mSkinList = new ArrayList<Skin>(SKIN_COUNT);
    private Skin mCurSkin;// record current Skin for comparing
    private Skin mSelectedSkin;// the selected Skin item
    private ListView mListView;
    private FileExpertSettings mFeSetting;
    private ImgAdapter mAdapter;
    /**
     * Row index of mSelectedSkin, used by afterUninstallSkin to drop that row.
     */
    private int mSelectedPosition;

    private String mFeLanguage;
    /**
     * Once true, only useable installed rows can be selected, and installed rows in an unuseable
     * state show an Update button instead of a check mark.
     */
    private boolean requestedJson = false;// has the server skin list been merged in?
    /**
     * Set by a row button's click before download or install, and read again in onActivityResult
     * to update that same row.
     */
    private Skin mToGetSkin;// the Skin to getSkin

    /**
     * Applies the selected theme only after confirmation. The positive button stores
     * "pkg;uiVersion" as the current skin, raises FileLister.SKIN_CHANGED and closes the screen;
     * cancel leaves everything unchanged. Nothing happens if the selected row is not installed.
     */
    public void setDefaultSkin() {
        if (isInstalled()) {
            FEAlertDialog.Builder ad = new FEAlertDialog.Builder(this,
                    getString(R.string.apply_theme_title),
                    getString(R.string.apply_theme_msg));
            DialogInterface.OnClickListener lsnr = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int btn) {

                    switch (btn) {
                        case DialogInterface.BUTTON_POSITIVE:
                            mFeSetting.setCurrentSkin(mSelectedSkin.pkg + ";"
                                    + mSelectedSkin.uiVersion);
                            // Set here and cleared on a back press in onKeyUp, so the flag tells
                            // leaving by apply apart from leaving by back.
                            FileLister.SKIN_CHANGED = true;
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            };
            ad.setPositiveButton(R.string.exit_fe_now, lsnr);
            ad.setNegativeButton(R.string.cancel, lsnr);
            ad.show();

        }
    }

    /**
     * Relies on Skin.equals, the same comparison that mSkinList.indexOf and finishingList use.
     */
    private boolean isCurrent() {
        return mCurSkin.equals(mSelectedSkin);
    }

    private boolean isOfficial() {
        return ORIGINAL_SKIN_PKG.equals(mSelectedSkin.pkg);
    }

    /**
     * The built-in theme and the theme in use are refused with a message. Any other installed
     * theme opens the system uninstall screen, and the outcome is checked in onActivityResult
     * under UNINSTALL_SKIN.
     */
    public void uninstallSkin() {
        if (isOfficial()) {
            FeUtil.showToast(this,
                    getString(R.string.cant_uninstall_original_theme));

        } else if (isCurrent()) {
            FEAlertDialog.Builder dlg = new FEAlertDialog.Builder(this,
                    getString(R.string.warning),
                    getString(R.string.cant_uninstall_current_theme));
            dlg.setNeutralButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            dlg.show();
        } else if (isInstalled()) {
            // The "package:" URI names the app that ACTION_DELETE should remove.
            Uri uri = Uri.parse("package:" + mSelectedSkin.pkg);
            Intent i = new Intent(Intent.ACTION_DELETE, uri);
            startActivityForResult(i, UNINSTALL_SKIN);
        }
    }

    private boolean isInstalled() {
        return mSelectedSkin.isInstalled();
    }

    /**
     * Back clears FileLister.SKIN_CHANGED before finishing, so leaving this way does not report a
     * change. Returning true for every key marks all key-up events as handled here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                FileLister.SKIN_CHANGED = false;
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Request codes that route results from the system uninstall and install screens back to
     * onActivityResult.
     */
    private final static int UNINSTALL_SKIN = 1;
    private final static int GET_SKIN = 2;

    /**
     * The result code is not consulted; each case probes the package again instead. For GET_SKIN,
     * a package that opens and reports the app's UI version counts as installed, while one that
     * opens with another version, or does not open at all, is treated as downloaded but not
     * installed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UNINSTALL_SKIN:
                // The row is removed only when the package can no longer be opened, so a cancelled
                // uninstall leaves the list unchanged.
                if (!skinHasInstalled(mSelectedSkin)) {
                    afterUninstallSkin();
                }
                break;
            case GET_SKIN:
                if (skinHasInstalled(mToGetSkin)) {
                    // Only a matching UI version means the skin is completely installed
                    if (!FE_UI_VERSION.equals(mToGetSkin.uiVersion)) {
                        afterDownloadSkin();
                    } else {
                        afterInstallSkin();
                    }

                } else {
                    afterDownloadSkin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts a skin as installed when its package context can be created and its
     * skin_info.properties asset loads. As a side effect it overwrites skin.uiVersion with the
     * file's value, or "0" if the key is absent. Any lookup or read failure returns false and
     * leaves uiVersion untouched.
     */
    private boolean skinHasInstalled(Skin skin) {
        boolean result = false;
        InputStream in;
        try {
            Context con = createPackageContext(skin.pkg,
                    Context.CONTEXT_IGNORE_SECURITY);
            in = con.getAssets().open("skin_info.properties");
            Properties pro = new Properties();
            pro.load(in);
            skin.uiVersion = pro.getProperty("uiVersion", "0");
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Marks the freshly installed row selectable. It keeps its position, and the refresh makes
     * getView show a check mark instead of the button.
     */
    private void afterInstallSkin() {
        mToGetSkin.state = States.useable;
        mToGetSkin.msg = getString(R.string.installed);
        mAdapter.notifyDataSetChanged();

    }

    private void afterDownloadSkin() {// Downloaded, but not completely installed
        if (mToGetSkin.uiVersion != FE_UI_VERSION) {
            mToGetSkin.state = States.unuseable_downloaded;
        } else {
            mToGetSkin.state = States.downloaded;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the uninstalled row and resets the selection to a copy of the current theme, which the
     * uninstall guard keeps installed.
     */
    private void afterUninstallSkin() {
        removeItem(mSelectedPosition);
        mSelectedSkin = mCurSkin.copy();
        mAdapter.notifyDataSetChanged();
    }

    private void removeItem(int index) {
        mSkinList.remove(index);
    }

    /**
     * Copies the selected installed theme's app through FePackage.backupApp into the backup folder
     * from settings. The built-in theme is refused with a message.
     */
    public void backupSkin() {
        if (isOfficial()) {
            FeUtil.showToast(this,
                    getString(R.string.no_need_backup_default_theme));
        } else if (isInstalled()) {
            PackageManager pm = getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(mSelectedSkin.pkg,
                        PackageManager.GET_META_DATA);
                FePackage.backupApp(ai, getPackageManager(), true, mFeSetting);
            } catch (PackageManager.NameNotFoundException e) {
            }

            FeUtil.showToast(this, getString(R.string.backup_to)
                    + mFeSetting.getBackUpAppDir());
        }
    }

    /**
     * Opens this screen from FileLister for a result.
     */
    public static void start(FileLister activity) {
        Intent i = new Intent();
        i.setClass(activity.getApplicationContext(), SkinManage.class);
        activity.startActivityForResult(i, 294);
    }

    /**
     * Because the adapter wraps mSkinList itself, mAdapter.clear() empties the same, already
     * empty, list; what it adds here is the change notification sent to the ListView.
     */
    private void clearItem() {
        mSkinList.clear();
        mAdapter.clear();
    }

    /**
     * Builds row 0 for the built-in theme. It is always useable and is marked as in use when the
     * current skin package is this app's. Its icon is registered under the package name so setIcon
     * finds it without loading.
     */
    private void addOriginalItem() {
        Skin s = new Skin();
        s.name = getString(R.string.original_theme_name);
        s.uiVersion = FE_UI_VERSION;
        s.pkg = ORIGINAL_SKIN_PKG;
        // For local themes iconUrl holds a package name and serves only as the icon cache key.
        s.iconUrl = s.pkg;
        if (mCurSkin.pkg.equals(ORIGINAL_SKIN_PKG)) {
            s.msg = getString(R.string.installed) + " | "
                    + getString(R.string.skin_using);
        } else {
            s.msg = getString(R.string.installed);
        }
        s.state = States.useable;
        mSkinList.add(s);

        iconLoader.putDrawable(s.iconUrl, getResources().getDrawable(
                R.drawable.icon));
    }

    /**
     * Rebuilds the list: the built-in row, then each probed package that opens and has
     * skin_info.properties, then the sentinel. A package with the matching uiVersion is useable;
     * any other value, including the default "0", marks it installed but unusable. Packages that
     * are missing or lack the asset are skipped without a message.
     */
    private void findInstalledSkins() {
        clearItem();
        addOriginalItem();
        InputStream in = null;

        for (int i = 1; i <= SKIN_COUNT; i++) {
            String pkg = SKIN_PACKAGE_PREFIX + i;
            try {
                Context con = createPackageContext(pkg,
                        Context.CONTEXT_IGNORE_SECURITY);
                in = con.getAssets().open("skin_info.properties");
                Properties pro = new Properties();
                pro.load(in);
                Skin skin = new Skin();
                skin.pkg = pkg;
                // The name key is the app language string plus "Name", falling back to
                // "EnglishName"; e.g. a language of "French" reads "FrenchName" first.
                skin.name = pro.getProperty(mFeLanguage + "Name",
                        pro.getProperty("EnglishName", null));
                if (skin.name == null) {
                    skin.name = getString(R.string.unknown_theme_name);
                } else {
                    // Properties.load(InputStream) decodes bytes as ISO-8859-1, so the name is
                    // turned back into its raw bytes and decoded as UTF-8, which lets non-Latin
                    // names display correctly.
                    skin.name = new String(skin.name.getBytes("iso-8859-1"),
                            "utf-8");
                }

                skin.uiVersion = pro.getProperty("uiVersion", "0");
                if (FE_UI_VERSION.equals(skin.uiVersion)) {
                    skin.state = States.useable;
                    // Compared by package only, so the in-use marker ignores the stored UI
                    // version.
                    if (skin.pkg.equals(mCurSkin.pkg)) {
                        skin.msg = getString(R.string.installed) + " | "
                                + getString(R.string.skin_using);
                    } else {
                        skin.msg = getString(R.string.installed);
                    }
                } else {
                    skin.state = States.unuseable;
                    skin.msg = getString(R.string.installed) + " | "
                            + getString(R.string.unusable_theme);
                }
                skin.iconUrl = skin.pkg;
                // Icons of installed packages are loaded eagerly from their own resources.
                iconLoader.putDrawable(skin.iconUrl,
                        getInstalledSkinIcon(skin.pkg, con));
                mSkinList.add(skin);
            } catch (IOException e) {
            } catch (PackageManager.NameNotFoundException e) {
            } finally {
                VfsFileOperator.closeIO(in);
            }

        }
        addEmptyItem();
    }

    /**
     * Looks up a drawable named "icon" in the theme package's resources. getIdentifier returns 0
     * when there is none, and this app's own icon is used instead.
     */
    private Drawable getInstalledSkinIcon(String pkg, Context con) {
        Resources res = con.getResources();
        int id = res.getIdentifier("icon", "drawable", pkg);
        if (id != 0) {
            return res.getDrawable(id);
        } else {
            return getResources().getDrawable(R.drawable.icon);
        }
    }

    /**
     * Appends the blank sentinel that getView hides; requestOtherSkins and finishingList assume it
     * is the last element.
     */
    private void addEmptyItem() {
        mSkinList.add(new Skin());
    }

    /**
     * Starts the server query; the merge happens later in RequestSkinWorker.callback.
     */
    private void getOtherSkins() {
        new RequestSkinWorker().request();
    }

    /**
     * Binds the list view to mSkinList through ImgAdapter, which also handles row taps. It runs
     * before findInstalledSkins, so the adapter starts empty and the later additions show up
     * through the shared list.
     */
    private void initMan() {
        // The list is still empty here, so this is -1 until a row is tapped.
        mSelectedPosition = mSkinList.indexOf(mSelectedSkin);
        mListView = (ListView) findViewById(R.id.skin_list);
        mAdapter = new ImgAdapter(this, R.layout.skin_list_item,
                R.id.skin_item_name, mSkinList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);

        // init skinToolbar
        new SkinToolbarListener(this).init();
    }

    /**
     * Settings and language must be read before createData: it reads the current skin from
     * settings, and findInstalledSkins uses mFeLanguage for theme names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_manage_main);
        mFeSetting = new FileExpertSettings(this);
        mFeLanguage = getString(R.string.language).trim();
        createData();
    }

    /**
     * Parses the stored current skin, which must be in "pkg;uiVersion" form:
     * "lordatix.filexpert.baidu;8" gives pkg "lordatix.filexpert.baidu" and uiVersion "8". A value
     * without ';' has no second element and throws. The selection starts as a copy of that skin,
     * so the current theme is checked on first display.
     */
    private void createData() {
        String curSkinMsg[] = mFeSetting.getCurrentSkin().split(";");
        mCurSkin = new Skin();
        mCurSkin.pkg = curSkinMsg[0];
        mCurSkin.uiVersion = curSkinMsg[1];
        mSelectedSkin = mCurSkin.copy();

        // initMan must come first because findInstalledSkins calls clearItem, which uses mAdapter.
        initMan();
        findInstalledSkins();
    }

    /**
     * Reapplies the themed drawables on every resume, so the screen follows whichever skin
     * SkinUtil currently supplies.
     */
    @Override
    protected void onResume() {
        findViewById(R.id.skin_manage_main).setBackgroundDrawable(
                SkinUtil.getDrawable(R.drawable.main_vertical_view_b_g));
        mListView.setDivider(SkinUtil.getDrawable(R.drawable.list_line_divider));
        mListView.setSelector(SkinUtil.Drawables.TRANSPARENT);
        mListView.setBackgroundDrawable(SkinUtil.Drawables.TRANSPARENT);
        // A zero cache colour hint keeps the list transparent while scrolling over the themed
        // background.
        mListView.setCacheColorHint(0);

        ImageButton ib = (ImageButton) findViewById(R.id.skin_toolbar_ib);
        ib.setImageDrawable(SkinUtil
                .getDrawable(R.drawable.toolbar_backgroud));
        super.onResume();
    }

    /**
     * Creates the cache folder under the temp directory. If a plain file already holds that name,
     * it is deleted so the folder can be made.
     */
    private void initIconPath() {
        skinCachePath = FeUtil.getTempDirName() + File.separatorChar
                + "skinCache" + File.separatorChar;
        File file = new File(skinCachePath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
    }

    /**
     * Renders rows and handles both row taps, which change the selection, and the per-row button,
     * which downloads, installs or updates. checksMap remembers the check box last bound to each
     * package, so a tap can update the marks without a full refresh.
     */
    private class ImgAdapter extends ArrayAdapter<Skin> implements
            android.widget.AdapterView.OnItemClickListener,
            android.view.View.OnClickListener {
        /**
         * Keyed by package and filled in getView; only rows that showed a check box have entries.
         */
        Map<String, CheckedTextView> checksMap = new HashMap<String, CheckedTextView>(
                SKIN_COUNT);

        ImgAdapter(Context context, int resource, int textViewResourceId,
                List<Skin> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * A tap selects a row only if the skin is installed and, once the server list is merged,
         * also useable. It then ticks that package's check box and unticks every other one in
         * checksMap. Taps on other rows are ignored and leave the old selection.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            Skin skin = mSkinList.get(position);
            if (skin.isInstalled()
                    && (!requestedJson || skin.state == States.useable)) {
                mSelectedPosition = position;
                mSelectedSkin = mSkinList.get(mSelectedPosition);
                Iterator<Map.Entry<String, CheckedTextView>> entrys = checksMap
                        .entrySet().iterator();
                while (entrys.hasNext()) {
                    Map.Entry<String, CheckedTextView> en = entrys.next();
                    if (en.getKey().equals(skin.pkg)) {
                        en.getValue().setChecked(true);
                    } else {
                        en.getValue().setChecked(false);
                    }
                }
            }
        }

        /**
         * The last position is the sentinel and is hidden. Every other row gets one of three
         * controls: a get or install button for themes not installed, an Update button for
         * installed but unusable themes once the server list is merged, or a check mark. The
         * button carries its Skin as a tag so onClick knows which theme it stands for.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView nameV = (TextView) v.findViewById(R.id.skin_item_name);
            if (position == mSkinList.size() - 1) {
                v.setVisibility(View.GONE);
            } else {
                nameV.setTextColor(Color.parseColor(SkinUtil
                        .getColor("listItemText")));
                v.setVisibility(View.VISIBLE);
                Skin skin = mSkinList.get(position);
                setIcon((ImageView) v.findViewById(R.id.skin_item_img), skin);
                CheckedTextView ctv = (CheckedTextView) v
                        .findViewById(R.id.skin_item_checkedTxt);

                Button btn = (Button) v.findViewById(R.id.skin_item_download);
                btn.setOnClickListener(this);
                TextView msgV = (TextView) v.findViewById(R.id.skin_item_msg);

                msgV.setText(skin.msg);
                msgV.setTextColor(Color.parseColor(SkinUtil
                        .getColor("listItemText")));

                v.setBackgroundDrawable(SkinUtil
                        .getDrawable(R.drawable.listselector));

                if (!skin.isInstalled()) {
                    ctv.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                    btn.setTag(skin);

                    if (skin.state == States.not_download) {
                        btn.setText(R.string.btn_get_skin);
                    } else if (skin.state == States.downloaded) {
                        btn.setText(R.string.web_install_apk);
                    }

                } else if ((skin.state == States.unuseable || skin.state == States.unuseable_downloaded)
                        && requestedJson) { // 出现有覆盖安装需求的皮肤
                    ctv.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                    btn.setText(R.string.update);
                    btn.setTag(skin);

                } else {
                    ctv.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                    // Registered here so onItemClick can untick this box later.
                    checksMap.put(skin.pkg, ctv);
                    if (skin.pkg.equals(mSelectedSkin.pkg)) {
                        ctv.setChecked(true);
                    } else {
                        ctv.setChecked(false);
                    }
                }
            }
            return v;
        }

        /**
         * Uses a cached icon when there is one. Otherwise it shows the app icon at once and asks
         * the loader to fetch the real one, which replaces it through fillDrawable when the
         * callback fires.
         */
        void setIcon(final ImageView iv, Skin skin) {
            Drawable d = iconLoader.getDrawable(skin.iconUrl);
            if (d != null) {
                iv.setImageDrawable(d);
            } else {
                fillDrawable(iv, getResources()
                        .getDrawable(R.drawable.icon));
                iconLoader.loadDrawable(skin, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable d) {
                        fillDrawable(iv, d);
                    }

                });
            }
        }

        /**
         * Posts to the UI thread so it works whichever thread the loader calls back on; a null
         * drawable falls back to the app icon.
         */
        void fillDrawable(final ImageView iv, final Drawable d) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d != null) {
                        iv.setImageDrawable(d);
                    } else {
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                    }
                }
            });
        }

        /**
         * Remembers the skin in mToGetSkin for onActivityResult. For downloaded or unusable
         * themes, a cached APK is installed straight away. Otherwise, or when no cache file
         * exists, the user is asked to confirm a download.
         */
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof Skin) {
                final Skin skin = (Skin) obj;
                mToGetSkin = skin;
                if (skin.state == States.downloaded
                        || skin.state == States.unuseable
                        || skin.state == States.unuseable_downloaded) {
                    // Try to find cache file.
                    File cache = new File(skinCachePath
                            + skin.getCacheApkName());
                    if (cache.exists() && cache.isFile()) {
                        install(cache);
                        return;
                    }
                }

                alertDownload(skin);
            }
        }

        /**
         * Only the positive button starts getSkin; cancel falls through the switch and does
         * nothing.
         */
        void alertDownload(final Skin skin) {
            FEAlertDialog.Builder fb = new FEAlertDialog.Builder(SkinManage.this, R.string.alert_sure_dl_skin_title,
                    R.string.alert_sure_dl_skin_msg);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int btn) {
                    switch (btn) {
                        case DialogInterface.BUTTON_POSITIVE:
                            getSkin(skin);
                            break;
                    }
                }
            };

            fb.setNegativeButton(R.string.cancel, listener);
            fb.setPositiveButton(R.string.Okay, listener);
            fb.show();
        }

        /**
         * Downloads skin.apkUrl into the cache folder under a progress dialog. Dismissing the
         * dialog sets the shared cancel flag, which write checks between chunks, and a cancelled
         * download deletes the partial file and shows nothing. A complete download is handed to
         * install; a failed one is deleted and an alert is posted to the UI thread.
         */
        void getSkin(final Skin skin) {
            final AtomicBoolean cancel = new AtomicBoolean(false);
            final ProgressDlgWorker wait = new ProgressDlgWorker(SkinManage.this,
                    getString(R.string.alert_downloading_skin_title),
                    getString(R.string.alert_downloading_skin_msg));
            WaitDlgWorker.BackgroundWorker worker = new WaitDlgWorker.BackgroundWorker() {

                @Override
                public void workQuietly() {
                    boolean success = false;
                    InputStream in = null;
                    FileOutputStream out = null;
                    HttpEntity entity = null;
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(skin.apkUrl);
                    String path = skinCachePath + skin.getCacheApkName();
                    File file = new File(path);

                    // An older cached copy is removed before the new one is written.
                    if (file.exists()) {
                        file.delete();
                    }

                    try {
                        HttpResponse res = client.execute(get);
                        entity = res.getEntity();
                        in = entity.getContent();
                        out = new FileOutputStream(file);
                        // getContentLength is -1 when the server sends no length, and that value
                        // becomes the progress maximum as it is.
                        success = write(wait, in, out, (int) entity.getContentLength(), cancel);
                        if (cancel.get()) {
                            file.delete();
                            return;
                        }
                    } catch (ClientProtocolException e) {
                        Log.e("Download the Skin Apk failed", "ClientProtocolException", e);
                        success = false;
                    } catch (IOException e) {
                        Log.e("Download the Skin Apk failed", "IOException", e);
                        success = false;
                    } catch (Exception e) {
                        Log.e("Download the Skin Apk failed", "Other Exception", e);
                        success = false;
                    } finally {
                        // Releases the connection. Errors here, including a null entity when
                        // execute threw, are ignored.
                        try {
                            entity.consumeContent();
                            get.abort();
                        } catch (Exception ignored) {
                        }
                        VfsFileOperator.closeCloseable(in,
                                out);
                    }

                    if (success) {
                        install(file);
                    } else {
                        file.delete();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                alertMsg(getString(R.string.warning),
                                        getString(R.string.alert_get_skin_failed_msg));
                            }
                        });
                    }

                }

            };
            wait.setDlgNegativeButton(getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
            wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    cancel.set(true);
                }
            });

            wait.setBackgroundWorker(worker);
            wait.alertWaitAndWork();
        }

        /**
         * Copies in 16384-byte chunks and reports the running total as progress. It returns true
         * only when the stream reached end-of-file; a cancel breaks out with readed still positive
         * and gives false. E.g. a 40000-byte body read as 16384, 16384 and 7232 bytes reports
         * 16384, 32768, then 40000 and returns true.
         */
        boolean write(ProgressDlgWorker w, InputStream in, OutputStream out,
                int max, AtomicBoolean cancel) throws IOException {
            boolean finished = false;
            byte[] buffer = new byte[0x4000];
            int readed;
            int sum = 0;
            w.setMax(max);
            while ((readed = in.read(buffer)) != -1) {
                // The flag is checked after a read and before its write, so the chunk read just
                // before a cancel is not written.
                if (cancel.get()) {
                    break;
                }
                out.write(buffer, 0, readed);
                sum += readed;
                w.setProgress(sum);
            }
            if (readed == -1) {
                finished = true;
            }
            return finished;
        }

        /**
         * Opens the system package installer for the APK. The result comes back under GET_SKIN and
         * is matched to mToGetSkin.
         */
        void install(File file) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivityForResult(i,
                    GET_SKIN);
        }
    }

    /**
     * Fetches themes that are not installed from the server and merges them in. workQuietly fills
     * result and callback reads it afterwards: null means the request failed, an empty list means
     * the server offered nothing, and either case shows a warning. Dismissing the wait dialog sets
     * cancel, after which the loops in requestOtherSkins stop and callback does nothing.
     */
    private class RequestSkinWorker implements WaitDlgWorker.BackgroundWorker, WaitDlgWorker.OnEndCallback {
        List<Skin> result;
        AtomicBoolean cancel = new AtomicBoolean(false);

        @Override
        public void callback() {
            if (!cancel.get()) {
                if (result == null) {
                    requestFailed(getString(R.string.request_skin_list_failed));
                } else if (result.isEmpty()) {
                    requestFailed(getString(R.string.request_null_skin_list));
                } else {
                    finishingList();
                    requestedJson = true;
                    // The refresh is posted to the UI thread, so it runs there whichever thread
                    // runs the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        }

        /**
         * Removes the sentinel, then for each local row finds the matching server entry via
         * Skin.equals. Unusable local rows take the server's apkUrl and uiVersion so Update can
         * download them, and every match is dropped from result so it is not listed twice. The
         * remaining server themes are appended and the sentinel restored. E.g. [original, theme3
         * (unuseable), sentinel] with server [theme3, theme7] becomes [original, theme3 with the
         * server URL, theme7, sentinel].
         */
        void finishingList() {
            mSkinList.remove(mSkinList.size() - 1);
            for (int i = 0; i < mSkinList.size(); i++) {
                Skin skin = mSkinList.get(i);
                int index = result.indexOf(skin);
                if (index != -1) {
                    if (skin.state == States.unuseable) {
                        Skin s = result.get(index);
                        skin.apkUrl = s.apkUrl;
                        skin.uiVersion = s.uiVersion;
                    }
                    result.remove(index);
                }
            }
            mSkinList.addAll(result);
            addEmptyItem();
        }

        void requestFailed(final String msg) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    FEAlertDialog.Builder fb = new FEAlertDialog.Builder(SkinManage.this,
                            getString(R.string.warning), msg);
                    fb.setPositiveButton(R.string.Okay, FeUtil.NOTHING_LISTENER);
                    fb.show();
                }
            });
        }

        @Override
        public void workQuietly() {
            result = requestOtherSkins();
        }

        /**
         * Shows a cancellable wait dialog and passes this object for both roles it implements, the
         * background job and the end callback.
         */
        void request() {
            DialogInterface.OnDismissListener dislis = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel.set(true);
                }
            };
            WaitDlgWorker wait = new WaitDlgWorker(this, this, SkinManage.this,
                    getString(R.string.alert_getting_more_skin_title),
                    getString(R.string.alert_getting_more_skin_msg));
            wait.setOnDlgDismissListener(dislis);
            wait.setDlgNegativeButton(getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
            wait.alertWaitAndWork();
        }

        /**
         * Sends {"Data": {...}} with the UI version, the language and the installed package names,
         * and expects a reply with a "Data" array and a "Status" of "success". Every server theme
         * is marked downloaded if its APK is already cached. Any exception, a non-success status
         * or a cancel returns null.
         */
        List<Skin> requestOtherSkins() {
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();
            JSONArray skins;
            JSONArray hadSkins = new JSONArray();
            try {
                // Prepare json format data to post
                for (int i = mSkinList.size() - 2; i > 0; i--) {
                    if (cancel.get()) {
                        return null;
                    } else {
                        hadSkins.put(mSkinList.get(i).pkg);
                    }
                }
                data.put("UiVersion", FE_UI_VERSION);
                data.put("Language", mFeLanguage);
                data.put("NotIn", hadSkins);
                data.put("117", true);
                json.put("Data", data);
                json = NetworkUtil.sendJsonAndGetResultJson(json, SERVER_ADD);
                // Data is read before Status is checked, so a reply without a Data array ends in
                // the JSONException handler and returns null.
                skins = json.getJSONArray("Data");
                if (json.getString("Status").equals("success")) {
                    List<Skin> list = new ArrayList<Skin>(SKIN_COUNT);
                    if (skins.length() == 0)
                        return list;
                    // Walks the array from its end, so the rows appear in reverse of the server's
                    // order.
                    for (int i = skins.length() - 1; i > -1; i--) {
                        if (cancel.get()) {
                            return null;
                        } else {
                            JSONObject skinJ = skins.getJSONObject(i);
                            Skin skin = new Skin();
                            skin.msg = getString(R.string.not_installed);
                            skin.name = skinJ.getString("Name");
                            skin.apkUrl = skinJ.getString("ApkUrl");
                            skin.iconUrl = skinJ.getString("IconUrl");
                            skin.pkg = skinJ.getString("Package");
                            // Set to FE_UI_VERSION here; skinHasInstalled overwrites it with the
                            // package's own value after an install attempt.
                            skin.uiVersion = FE_UI_VERSION;
                            skin.updateCode = skinJ.getInt("UpdateCode");

                            // Check skin in cache
                            File cache = new File(skinCachePath + skin.getCacheApkName());
                            if (cache.exists() && cache.isFile()) {
                                skin.state = States.downloaded;
                            } else {
                                skin.state = States.not_download;
                            }

                            list.add(skin);
                        }
                    }
                    return list;
                } else {
                    return null;
                }

            } catch (ClientProtocolException e) {
                Log.e("Get not installed skins from server failed", "ClientProtocolException", e);
            } catch (IOException e) {
                Log.e("Get not installed skins from server failed", "IOException", e);
            } catch (JSONException e) {
                Log.e("Get not installed skins from server failed", "JSONException", e);
            } catch (Throwable e) {
                Log.e("Get not installed skins from server failed", "Other Throwable", e);
            }
            return null;
        }
    }

    /**
     * Asks for confirmation before querying the server; only the positive button calls
     * getOtherSkins.
     */
    private void alertGetSkins() {
        FEAlertDialog.Builder fb = new FEAlertDialog.Builder(this,
                R.string.alert_get_more_skin_title, R.string.alert_get_more_skin_msg);

        DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getOtherSkins();
                        break;
                }
            }
        };
        fb.setPositiveButton(R.string.Okay, lis);
        fb.setNegativeButton(R.string.cancel, lis);
        fb.show();
    }

    /**
     * Plain message box whose single neutral button only closes it.
     */
    private void alertMsg(String title, String msg) {
        FEAlertDialog.Builder fb = new FEAlertDialog.Builder(this, title, msg);
        fb.setNeutralButton(getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
        fb.show();
    }
}
