/*
 * Supplies the pages of a ViewPager that shows images, each page a TouchView sized to
 * GalleryView's screen width and height. The constructor picks one of three sources: a list of
 * path strings, a list of FeLogicFile entries, or a single Bitmap. instantiateItem uses the first
 * of these that is non-null, in that order. Path pages are decoded through ThumbnailUtils and kept
 * in the inner ImageCacheHelper, while file pages are first copied into the temp directory and
 * recorded in fileMap. Path and file pages open the shared loading dialog, which is cancelled once
 * their image is set.
 */
package lordatix.filexpert.baidu.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lordatix.filexpert.baidu.DataSourceProvider.CopyOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils;

public class Pic_PagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mImgList;
	private List<FeLogicFile> files;
	public static Dialog mDialog;
	/**
	 * Page total fixed at construction: the list size, or 1 for the single-bitmap constructor.
	 */
	private int count = 0;
	private Bitmap bit;
	/**
	 * Maps a file's human-readable path to its copy in the temp directory, so a page built again
	 * for the same file skips the copy.
	 */
	private Map<String, File> fileMap;// 文件地图

	public Pic_PagerAdapter(Context mContext, List<String> mImgList) {
		this.mContext = mContext;
		this.mImgList = mImgList;
		count = mImgList.size();
		// imgCache is assigned by its field initializer before this body runs, even though it is
		// declared further down, so init can be called here; soft references let the system
		// reclaim cached drawables under memory pressure.
		imgCache.init(true);
		fileMap = new HashMap<String, File>();
	}

	public Pic_PagerAdapter(Context mContext, List<FeLogicFile> ffs, boolean b) {
		this.mContext = mContext;
		this.files = ffs;
		count = ffs.size();
		imgCache.init(true);
		fileMap = new HashMap<String, File>();
	}

	public Pic_PagerAdapter(Context mContext, Bitmap bit) {
		this.mContext = mContext;
		this.bit = bit;
		this.count = 1;
		// No imgCache.init call here, so its maps stay null; pages from this constructor go
		// through getView(), which never touches the cache.
		fileMap = new HashMap<String, File>();
	}

	public class ImageCacheHelper {
		private boolean softRef;
		private Map<String, SoftReference<Drawable>> imageCache = null;
		private Map<String, Drawable> imageCacheStrongRef = null;
		/**
		 * Only the strong-reference map uses this limit, and it can reach 4 entries: the check
		 * runs before the put, so at size 4 one entry is removed and the new one added, leaving 4.
		 */
		private int maxCacheNumber = 3;

		public void init(boolean softRef) {
			this.softRef = softRef;

			if (softRef)
				imageCache = new HashMap<String, SoftReference<Drawable>>();
			else
				imageCacheStrongRef = new HashMap<String, Drawable>();
		}

		public void cacheThumbDrawable(String tag, Drawable d) {
			if (softRef) {
				// A tag already present keeps its original entry; the new drawable is not stored.
				if (!imageCache.containsKey(tag)) {
					imageCache.put(tag, new SoftReference<Drawable>(d));
				}
			} else {
				if (!imageCacheStrongRef.containsKey(tag)) {
					// evict one entry once the strong cache is over its limit
					if (imageCacheStrongRef.size() > maxCacheNumber) {
						// HashMap keys have no insertion order, so the removed entry is whichever
						// the iterator yields first, not necessarily the oldest.
						Set<String> keys = imageCacheStrongRef.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String k = iterator.next();
							imageCacheStrongRef.remove(k);
							break;
						}
					}
					imageCacheStrongRef.put(tag, d);
				}
			}
		}

		public Drawable getCachedThumb(String tag) {
			Drawable drawable = null;

			if (softRef) {
				if (imageCache == null) {
					return null;
				}
				if (imageCache.containsKey(tag)) {
					SoftReference<Drawable> sr = imageCache.get(tag);
					// The referent may have been reclaimed, in which case null is returned just as
					// for a missing tag.
					drawable = sr.get();
				}
			} else {
				if (imageCacheStrongRef == null) {
					return null;
				}
				if (imageCacheStrongRef.containsKey(tag)) {
					drawable = imageCacheStrongRef.get(tag);
				}
			}

			return drawable;
		}

		public void clear() {
			if (softRef)
				imageCache.clear();
			else
				imageCacheStrongRef.clear();
		}
	}

	public ImageCacheHelper imgCache = new ImageCacheHelper();

	/** 方便参数设置 */
	private LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view;
		// Each constructor sets only one source, so this chain effectively selects by the
		// constructor that was used.
		if (mImgList != null) {
			view = getView(mImgList.get(position));
		} else if (files != null) {
			view = getView(files.get(position));
		} else {
			view = getView();
		}
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	/**
	 * Used only by the single-bitmap constructor; the bitmap is set at once, so no loading dialog
	 * is shown.
	 */
	public View getView() {
		TouchView iv = new TouchView(mContext, GalleryView.screenWidth, GalleryView.screenHeight);
		iv.setImageBitmap(bit);
		iv.setAdjustViewBounds(true);
		iv.setLayoutParams(para);
		return iv;
	}

	public View getView(final FeLogicFile file) {
		final TouchView iv = new TouchView(mContext, GalleryView.screenWidth, GalleryView.screenHeight);
		// Opening the dialog here replaces any dialog left from another page, since the pager also
		// instantiates neighbouring pages.
		showRoundProcessDialog(mContext, R.layout.loading_process_dialog_anim);
		// The context must be an Activity; the cast throws otherwise, and the Activity is needed
		// to post results back to the UI thread.
		final Activity activity = (Activity) mContext;
		// Copying and decoding run off the UI thread; only the dialog cancel and the bitmap
		// assignment are posted back to it.
		Thread thumbThread = new Thread() {
			public void run() {
				try {
					String url = file.getHumanReadablePath();
					File localImg = fileMap.get(url);
					// copy the image into the temp directory once, then reuse the local copy
					if (localImg == null) {
						File img_cache_dir = new File(FeUtil.getTempDirName());
						img_cache_dir.deleteOnExit();

						if (file.getAttachedDataProvider() instanceof CopyOperationProvider) {
							CopyOperationProvider cp = (CopyOperationProvider) file.getAttachedDataProvider();
							// If performCopy returns false, the bytes are streamed with an 8 KB
							// buffer into the same target name instead.
							if (!cp.performCopy(file, FeLogicFileFactory.getFeLogicFile(img_cache_dir), null)) {
								FeUtil.moveInputToOutput(file.getInputStream(), new FileOutputStream(new File(img_cache_dir, file.getName())), 8 * 1024, file.getSize(), null);
							}
						} else {
							FeUtil.moveInputToOutput(file.getInputStream(), new FileOutputStream(new File(img_cache_dir, file.getName())), 8 * 1024, file.getSize(), null);
						}

						// Recorded only after the copy, so later pages for the same path decode
						// the local file directly.
						fileMap.put(url, new File(img_cache_dir, file.getName()));
					}

					final Bitmap bitmap = BitmapFactory.decodeFile(fileMap.get(url).getPath());
					// If decoding yields null, nothing is posted and the loading dialog stays
					// open.
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.cancel();
								iv.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Throwable t) {
					// Any failure, including an OutOfMemoryError during decode, is only printed,
					// and the page keeps no image.
					t.printStackTrace();
				}
			}
		};
		thumbThread.start();

		iv.setAdjustViewBounds(true);
		iv.setKeepScreenOn(true);
		iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		iv.setBackgroundColor(android.R.color.background_dark);
		System.gc();
		return iv;
	}

	public View getView(final String path) {
		TouchView iv = new TouchView(mContext, GalleryView.screenWidth, GalleryView.screenHeight);
		showRoundProcessDialog(mContext, R.layout.loading_process_dialog_anim);

		final TouchView imageView = iv;
		final Activity activity = (Activity) mContext;
		Thread thumbThread = new Thread() {
			public void run() {
				super.run();
				// The worker thread only posts a runnable, so the cache lookup and the decode
				// itself run on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Drawable d = imgCache.getCachedThumb(path);
						if (d == null) {
							try {
								// A decode failure such as running out of memory lands in the
								// catch below.
								d = new BitmapDrawable(ThumbnailUtils.getImage(path));
							} catch (Throwable e) {
								// free the cache and retry once
								imgCache.clear();
								try {
									d = new BitmapDrawable(ThumbnailUtils.getImage(path));
								} catch (Throwable e1) {
									// When the retry also fails, d stays null, nothing is set on
									// the view, and a fresh loading dialog is shown in place of
									// the image.
									showRoundProcessDialog(mContext, R.layout.loading_process_dialog_anim);
								}
							}

							// After a double failure d is null here, so null is stored under this
							// path; later lookups read null as a miss and decode again.
							imgCache.cacheThumbDrawable(path, d);
						}
						final Drawable drawable = d;
						if (drawable != null) {
							// Already on the UI thread, so this nested post just queues the update
							// after the current message.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mDialog != null) {
										mDialog.cancel();
									}
									imageView.setImageDrawable(drawable);
								}
							});
						}
					}
				});

			}
		};
		thumbThread.start();

		iv.setAdjustViewBounds(true);
		iv.setLayoutParams(para);
		iv.setKeepScreenOn(true);
		iv.setBackgroundColor(android.R.color.background_dark);
		System.gc();
		return iv;
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		// mDialog is static and replaced on every call, so the previous dialog is closed first:
		// cancel() only reaches the dialog created most recently, across all adapters.
		if (mDialog != null) {
			mDialog.cancel();
		}
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialog.setContentView(layout);
	}

}
