/*
 * Base for view providers that turn a data provider's entries into list or grid rows. getView
 * reuses a convertView only when its tag holds the holder type for the current lister mode. It
 * hides empty placeholder items, applies selection state and text color, then calls the subclass
 * fill method. Icons are chosen from the file name's extension. Images and APKs get a placeholder
 * first and, when the subclass implements DataThumbViewProvider, a thumbnail loaded on a single
 * background thread. The thumbnail is applied only if the view still shows the same item.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.Thumbnails.ThumbHelper;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 视图提供者的基类：为列表和网格生成每一项的视图，子类只需填充名称、图标和信息
 */
public abstract class FeDataViewProviderBase implements DataViewProvider {
	/** 在一个后台线程中依次读取缩略图 **/
	private static final Executor THUMB_LOADER = Executors.newSingleThreadExecutor();
	/**
	 * Stays null until setDataSource is called if the no-argument constructor was used.
	 */
	private FeDataProvider mDataSource;

	public static class ListViewHolder {
		public View ll;
		public ImageView iv;
		public TextView tv;
		public TextView tv_file_info;
		public View ctv_sel;
	}

	public static class GridViewHolder {
		public ImageView iv;
		public TextView tv;
	}

	public FeDataViewProviderBase() {
	}

	public FeDataViewProviderBase(FeDataProvider dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void setDataSource(FeDataProvider dataSource) {
		mDataSource = dataSource;
	}

	public FeDataProvider getDataSource() {
		return mDataSource;
	}

	public FileLister getLister() {
		if (mDataSource instanceof FeDataProviderBase) {
			return ((FeDataProviderBase) mDataSource).getLister();
		}
		// Falls back to the FileLister singleton when the source is null or not a
		// FeDataProviderBase.
		return FileLister.getInstance();
	}

	public abstract void fillListItemView(ListViewHolder vh, int position);

	public abstract void fillGridItemView(GridViewHolder vh, int position);

	@Override
	public String getTabName() {
		// The tab name defaults to the subclass's title.
		return getTitle();
	}

	@Override
	public void onSettingsChanged() {
	}

	@Override
	public void processOptionsMenu(Menu menu) {
	}

	/** 简洁列表不显示文件信息行 **/
	public boolean isSimpleList() {
		return getLister().mSettings.isSimpleList();
	}

	/** 按文件名的扩展名显示图标；图片和APK在后台换成缩略图或程序图标 **/
	public void setImageBasedOnFileType(int position, ImageView iv) {
		String name = mDataSource.getName(position);
		// The checks run in order and the first match wins. Unknown extensions keep the generic
		// file icon.
		int icon = R.drawable.file;
		if (FileOperator.isImageFile(name)) {
			icon = R.drawable.image;
		} else if (FileOperator.isApkPackage(name)) {
			icon = R.drawable.apk_package;
		} else if (FileOperator.isAudioFile(name)) {
			icon = R.drawable.audio;
		} else if (FileOperator.isVideoFile(name)) {
			icon = R.drawable.video;
		} else if (FileOperator.isPdfFile(name)) {
			icon = R.drawable.pdf_icon;
		} else if (FileOperator.isZipFile(name) || FileOperator.getExtendFileName(name).equals("jar")) {
			icon = R.drawable.zip;
		} else if (FileOperator.isRarFile(name)) {
			icon = R.drawable.rar;
		} else if (FileOperator.isWordFile(name)) {
			icon = R.drawable.doc;
		} else if (FileOperator.isPowerPointFile(name)) {
			icon = R.drawable.ppt;
		} else if (FileOperator.isExcelFile(name) || FileOperator.isExcel07File(name)) {
			icon = R.drawable.xls;
		}
		// Only images and APKs get thumbnails. Other icons clear the tag, so a thumbnail still
		// pending for a recycled view is discarded.
		if (icon == R.drawable.image || icon == R.drawable.apk_package) {
			processThumbnails(SkinUtil.getDrawable(icon), iv, position);
		} else {
			iv.setTag(null);
			iv.setImageDrawable(SkinUtil.getDrawable(icon));
		}
	}

	/**
	 * 先显示placeholder，视图提供者实现了DataThumbViewProvider时在后台读取position的缩略图，
	 * 读到后如果ImageView还显示同一项就换上
	 */
	public void processThumbnails(final Drawable placeholder, final ImageView iv, int position) {
		iv.setImageDrawable(placeholder);
		if (!(this instanceof DataThumbViewProvider)) {
			return;
		}
		final DataThumbViewProvider tp = (DataThumbViewProvider) this;
		final String tag = tp.getThumbTag(position);
		// The tag is set even when null, so the view forgets any earlier request.
		iv.setTag(tag);
		if (tag == null) {
			return;
		}
		final FileLister lister = getLister();
		// With one thread, thumbnails load one at a time in request order.
		THUMB_LOADER.execute(new Runnable() {
			public void run() {
				final Drawable d = tp.getThumb(tag);
				// A null thumbnail leaves the placeholder in place.
				if (d != null) {
					lister.runOnUiThread(new Runnable() {
						public void run() {
							// The tag check drops the result if the view was recycled for another
							// item in the meantime.
							if (tag.equals(iv.getTag())) {
								iv.setImageDrawable(d);
							}
						}
					});
				}
			}
		});
	}

	/** 图片缩略图，读过的保存在ThumbHelper中 **/
	public Drawable getImageThumb(String path) {
		// Only successful loads are cached, so a path that fails is tried again next time.
		Drawable d = ThumbHelper.getCachedThumb(path);
		if (d == null) {
			d = lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils.getImageThumb(getLister(), path);
			if (d != null) {
				ThumbHelper.cacheThumbDrawable(path, d);
			}
		}
		return d;
	}

	public Drawable getVideoThumb(String path) {
		// A micro-kind frame from the video; null when none can be made.
		android.graphics.Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
		return bmp == null ? null : new BitmapDrawable(getLister().getResources(), bmp);
	}

	/** 音乐文件中嵌入的封面 **/
	public Drawable getMusicThumb(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			byte[] art = mmr.getEmbeddedPicture();
			return art == null ? null : new BitmapDrawable(getLister().getResources(),
					BitmapFactory.decodeByteArray(art, 0, art.length));
		} catch (RuntimeException e) {
			// Retriever errors give null. release always runs, and any failure it throws is
			// ignored.
			return null;
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
			}
		}
	}

	public Drawable getApkIcon(String path) {
		return FePackage.getLocalApkIcon(getLister().getPackageManager(), path);
	}

	/** position处APK的图标，数据提供者不提供路径时为null **/
	public Drawable getApkIcon(int position) {
		// Needs a path-based provider; any other gives no icon.
		if (mDataSource instanceof FePathDataProvider) {
			return getApkIcon(((FePathDataProvider) mDataSource).getPath(position));
		}
		return null;
	}

	@Override
	public void fillViewData(ArrayAdapter<String> adapter) {
		// The adapter is rebuilt from scratch on each call, and a null name list leaves it empty.
		adapter.clear();
		List<String> names = mDataSource.getContentsNames();
		if (names != null) {
			for (String name : names) {
				adapter.add(name);
			}
		}
	}

	@Override
	public View getView(LayoutInflater li, int index, View convertView, ViewGroup parent) {
		FileLister lister = getLister();
		// Lister mode 2 means grid; any other mode uses the list layout.
		boolean grid = lister.getListerMode() == 2;
		View v = convertView;
		// A recycled view is reused only when its holder matches the current layout. Otherwise,
		// switching between list and grid would cast the wrong holder below.
		if (v == null || v.getTag() == null
				|| (grid ? !(v.getTag() instanceof GridViewHolder) : !(v.getTag() instanceof ListViewHolder))) {
			v = li.inflate(grid ? R.layout.element_grid : R.layout.element_list, parent, false);
			v.setTag(grid ? createGridHolder(v) : createListHolder(v));
		}
		// Empty placeholder items keep their view but are made invisible and are not filled.
		if (lister.mContentsContainer.isEmptyItem(index)) {
			v.setVisibility(View.INVISIBLE);
			return v;
		}
		// Visibility is reset because a recycled view may have been hidden earlier.
		v.setVisibility(View.VISIBLE);
		boolean checked = mDataSource.isChecked(index);
		lister.mContentsContainer.setListSelector(v, checked);
		if (grid) {
			GridViewHolder gvh = (GridViewHolder) v.getTag();
			gvh.tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
			fillGridItemView(gvh, index);
		} else {
			ListViewHolder lvh = (ListViewHolder) v.getTag();
			lvh.tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
			CheckedTextView ctv = (CheckedTextView) lvh.ctv_sel;
			ctv.setChecked(checked);
			// The position is stored on the checkbox so the shared click listener knows which item
			// to toggle.
			ctv.setTag(Integer.valueOf(index));
			// 只有可以对选中项操作的列表才显示选择框
			ctv.setVisibility(getToolbarId() == R.id.toolbar_main_page ? View.GONE : View.VISIBLE);
			// The info line is reset to visible on each bind, before the subclass fills it.
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			fillListItemView(lvh, index);
		}
		return v;
	}

	private ListViewHolder createListHolder(View v) {
		ListViewHolder vh = new ListViewHolder();
		vh.ll = v.findViewById(R.id.ll_list);
		vh.iv = (ImageView) v.findViewById(R.id.iv_list_file_icon);
		vh.tv = (TextView) v.findViewById(R.id.tv_list_file_name);
		vh.tv_file_info = (TextView) v.findViewById(R.id.tv_list_file_size);
		vh.ctv_sel = v.findViewById(R.id.ctv_sel);
		vh.ctv_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ctv) {
				// Toggles the stored position, then refreshes the whole container to redraw the
				// selection.
				int position = ((Integer) ctv.getTag()).intValue();
				mDataSource.setChecked(position, !mDataSource.isChecked(position));
				getLister().mContentsContainer.update();
			}
		});
		return vh;
	}

	private GridViewHolder createGridHolder(View v) {
		GridViewHolder vh = new GridViewHolder();
		vh.iv = (ImageView) v.findViewById(R.id.grid_item_iv);
		vh.tv = (TextView) v.findViewById(R.id.grid_item_tv);
		return vh;
	}
}
