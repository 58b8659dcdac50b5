/*
 * Creates and caches one toolbar listener per toolbar layout id. It maps each id to a class name
 * and builds the class by reflection through its public constructor taking a FileLister. An id is
 * built only once and is then re-initialised on later calls. Release drops an entry from the
 * cache, so the next init call builds a fresh instance. Ids with no class name, such as TASK_LIST,
 * are ignored.
 */
package lordatix.filexpert.baidu.EventListener;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerManager {
    /**
     * Layout ids of the toolbars; they are the keys of both maps below.
     */
    public interface ToolbarIds {
        public final static int FILE_OPERATE = R.id.toolbar_file_operate;
        public final static int TASK_LIST = R.id.rv_toolbar_tasks;
        public final static int APP_LIST = R.id.rv_toolbar_apps;
        public final static int CLASSIFICATIONAPK = R.id.toolbar_classification_apks;
        public final static int SERVER_LIST = R.id.toolbar_network_server_list;
        public final static int BOOKMARK_LIST =  R.id.toolbar_bookmark;
        public final static int CLASSIFICATION = R.id.toolbar_classification;
        public final static int MAIN_PAGE = R.id.toolbar_main_page;
        public final static int COMPRESS_VIEW = R.id.toolbar_compress_file_view;
        public final static int SEARCH_RESULT = R.id.toolbar_search_result_list;
    }

    /**
     * Listeners built so far, keyed by toolbar id; an entry exists only after a successful
     * reflective construction.
     */
    private Map<Integer, ToolbarListenerBase> mToolbarListeners = new HashMap<Integer, ToolbarListenerBase>(10);
    /**
     * Fully qualified class names used for reflection; each must name a subclass of
     * ToolbarListenerBase with a public FileLister constructor.
     */
    private Map<Integer, String> mToolbarClassNames = new HashMap<Integer, String>(10);
    private FileLister mLister;

    public ToolbarListenerManager(FileLister lister) {
        if (lister == null) {
            throw new NullPointerException("FileLister is null in new a ToolbarListenerManager");
        }
        mLister = lister;
        init();
    }

    @SuppressWarnings("nls")
    private void init() {
        mToolbarClassNames.put(ToolbarIds.FILE_OPERATE, "lordatix.filexpert.baidu.EventListener.ToolbarListenerFileList");
        mToolbarClassNames.put(ToolbarIds.APP_LIST, "lordatix.filexpert.baidu.EventListener.ToolbarListenerAppList");
        mToolbarClassNames.put(ToolbarIds.SERVER_LIST, "lordatix.filexpert.baidu.EventListener.ToolbarListenerServerList");
        mToolbarClassNames.put(ToolbarIds.BOOKMARK_LIST, "lordatix.filexpert.baidu.EventListener.ToolbarListenerBookmarkList");
        mToolbarClassNames.put(ToolbarIds.CLASSIFICATION, "lordatix.filexpert.baidu.EventListener.ToolbarListenerClassification");
        mToolbarClassNames.put(ToolbarIds.MAIN_PAGE, "lordatix.filexpert.baidu.EventListener.ToolbarListenerMainPage");
        mToolbarClassNames.put(ToolbarIds.COMPRESS_VIEW, "lordatix.filexpert.baidu.EventListener.ToolbarListenerCompressView");
        mToolbarClassNames.put(ToolbarIds.SEARCH_RESULT, "lordatix.filexpert.baidu.EventListener.ToolbarListenerSearchResult");
        mToolbarClassNames.put(ToolbarIds.CLASSIFICATIONAPK, "lordatix.filexpert.baidu.EventListener.ToolbarListenerClassificationApk");
    }

    @SuppressWarnings("unchecked")
    public void initToolbarListener(Integer toolbarId) {
        // A cached listener is reused, so repeated calls re-apply the skin and labels without
        // rebuilding the object.
        ToolbarListenerBase toolbar = mToolbarListeners.get(toolbarId);

        if (toolbar == null) {
            String className = mToolbarClassNames.get(toolbarId);
            if (className != null) {
                try {
                    Class<? extends ToolbarListenerBase> cls =
                            (Class<? extends ToolbarListenerBase>) Class.forName(className);
                    // getConstructor finds only public constructors, so each listener class needs
                    // a public constructor with exactly one FileLister parameter.
                    Constructor<? extends ToolbarListenerBase>cons = cls.getConstructor(FileLister.class);
                    ToolbarListenerBase tb = cons.newInstance(mLister);
                    // The instance is cached before its views are set up.
                    mToolbarListeners.put(toolbarId, tb);
                    tb.initToolbarView();
                } catch (Exception e) {
                    // A failing class name, constructor or view setup is only logged; when nothing
                    // is cached, the next call tries again.
                    Log.e("ToolbarManager.initToolbarListener()", "", e); //$NON-NLS-1$
                }
            }
        }
        else {
            toolbar.initToolbarView();
        }
    }

    public boolean releaseToolbarListener(Integer toolbarId) {
        // Returns true only when a listener was cached for the id; touch listeners already
        // attached to views are not removed here.
        return mToolbarListeners.remove(toolbarId) != null;
    }
}
