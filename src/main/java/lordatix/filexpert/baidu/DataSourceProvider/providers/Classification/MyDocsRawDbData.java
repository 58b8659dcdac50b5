/*
 * Caches file lists keyed by an integer tag, such as the MUSIC, IMAGE and VIDEO constants, and
 * tracks which reference values still use each tag. setData stores a list and registers its
 * reference. cleanRef unregisters one reference and then drops every tag whose reference list has
 * become empty. When the current provider is an FeDataProviderBase, lists pass through its
 * validateData on the way in and on the way out.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;

public class MyDocsRawDbData {
	private Map<Integer, List<FeLogicFile>> data = new HashMap<Integer, List<FeLogicFile>>();
	private Map<Integer, List<Integer>> ref = new HashMap<Integer, List<Integer>>();

	public final static int MUSIC_RAW_DATA = 0;
	public final static int IMAGE_RAW_DATA = 1;
	public final static int VIDEO_RAW_DATA = 2;

	/**
	 * May return null when the tag has no list. When the current provider is not an
	 * FeDataProviderBase, the stored list is returned unvalidated.
	 */
	public List<FeLogicFile> getData(int tag) {
		List<FeLogicFile> files = data.get(tag);
		FeDataProvider provider = FileLister.getCurrentProvider();
		if (provider instanceof FeDataProviderBase) {
			FeDataProviderBase fb = (FeDataProviderBase) provider;
			return fb.validateData(files);
		}
		return files;
	}

	/**
	 * Replaces any list already stored for the tag; refValue is added to the tag's references only
	 * once.
	 */
	public void setData(int tag, List<FeLogicFile> lff, int refValue) {
		FeDataProvider provider = FileLister.getCurrentProvider();
		if (provider instanceof FeDataProviderBase) {
			FeDataProviderBase fb = (FeDataProviderBase) provider;
			lff = fb.validateData(lff);
		}

		data.put(tag, lff);
		List<Integer> refValues = ref.get(tag);
		if (refValues == null) {
			refValues = new ArrayList<Integer>();
			refValues.add(refValue);
			ref.put(tag, refValues);
		} else if (!refValues.contains(refValue)) {
			refValues.add(refValue);
		}
	}

	public void cleanRef(int tag, int refValue) {
		List<Integer> refValues = ref.get(tag);
		if (refValues != null && !refValues.isEmpty()) {
			try {
				// Boxing selects List.remove(Object), so a value is removed rather than an index:
				// with refs [3, 7], cleanRef(tag, 7) leaves [3].
				refValues.remove(new Integer(refValue));
			} catch (Throwable t) {
				Log.e("Exception in MyDocsRawDbData.cleanRef(int mask, int tab)", t.getMessage());
			}
		}

		cleanDataIfPossibile();
	}

	private void cleanDataIfPossibile() {
		Set<Integer> dataSet = data.keySet();
		if (dataSet != null) {
			// Keys are gathered first and removed after the loop, because removing from data while
			// iterating its keySet would break the iteration. Tags with no ref entry at all are
			// kept.
			List<Integer> keysToRemove = new ArrayList<Integer>();
			for (Integer key : dataSet) {
				List<Integer> refValues = ref.get(key);
				if (refValues != null && refValues.isEmpty()) {
					ref.remove(key);
					keysToRemove.add(key);
				}
			}

			for (int i = 0, len = keysToRemove.size(); i < len; i++) {
				data.remove(keysToRemove.get(i));
			}
		}
	}

	public boolean isDataAvailable(int tag) {
		return data.containsKey(tag);
	}

	/**
	 * Appends only to an existing list; a tag with no stored list is ignored.
	 */
	public void addRawData(int key, FeLogicFile f) {
		List<FeLogicFile> lst = data.get(key);
		if (lst != null)
			lst.add(f);
	}
}
