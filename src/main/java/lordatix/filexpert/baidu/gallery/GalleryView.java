/*
 * Shows one picture in a swipeable pager. When browsing a cloud folder, or when opened with the
 * all-pictures action, the user can swipe through that whole set. onCreate builds mPaths, the list
 * that every page position maps to, and picks a pager adapter over either those paths or the
 * matching cloud files. It then jumps to the requested picture and keeps a name-and-counter label
 * in step with the selected page. The screen size is stored in public static fields on every
 * creation.
 */
package lordatix.filexpert.baidu.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures.PictureDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudGallery;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

/**
 * 看图：extra "filename"为要显示的图片；以ACTION_VIEW_ALL_PIC打开时可以左右滑动浏览图片列表中的所有图片
 */
public class GalleryView extends Activity {
	/**
	 * Zero until the first gallery screen has been created, then overwritten by each onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private List<String> mPaths = new ArrayList<String>();
	private TextView mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.gallery_view);
		mName = (TextView) findViewById(R.id.text_show);

		String filename = getIntent().getStringExtra("filename");
		FeDataProvider current = FileLister.getCurrentProvider();
		List<FeLogicFile> cloudPics = new ArrayList<FeLogicFile>();
		// cloudPics and mPaths are filled in the same loop, so position i in one is the same
		// picture as position i in the other.
		if (current instanceof CloudGallery) {
			// 云盘的图片：当前目录中的所有图片，显示时先复制到临时目录
			FeLogicFile[] all = ((CloudGallery) current).getAllPicsDir();
			for (int i = 0; all != null && i < all.length; i++) {
				if (FileOperator.isImageFile(all[i].getName())) {
					cloudPics.add(all[i]);
					mPaths.add(all[i].getPath());
				}
			}
		} else if (PictureDataProvider.ACTION_VIEW_ALL_PIC.equals(getIntent().getAction())) {
			FeLogicFile dir = PictureDataProvider.getAllPicsDir();
			if (dir != null) {
				for (FeLogicFile f : dir.listFiles()) {
					mPaths.add(f.getPath());
				}
			}
		}
		// If the requested file is not among the collected pictures, or nothing was collected, the
		// screen falls back to that single path and drops the cloud list so the plain path adapter
		// is used. After this step, indexOf below can never return -1.
		if (!mPaths.contains(filename)) {
			mPaths.clear();
			mPaths.add(filename);
			cloudPics.clear();
		}

		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(cloudPics.isEmpty() ? new Pic_PagerAdapter(this, mPaths) : new Pic_PagerAdapter(this, cloudPics, true));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showName(position);
			}
		});
		int position = mPaths.indexOf(filename);
		pager.setCurrentItem(position);
		showName(position);
	}

	private void showName(int position) {
		mName.setText(new File(mPaths.get(position)).getName() + "  (" + (position + 1) + "/" + mPaths.size() + ")");
	}
}
