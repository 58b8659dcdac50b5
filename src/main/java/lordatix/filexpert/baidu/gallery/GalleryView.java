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
import lordatix.filexpert.baidu.R;

/**
 * 看图：extra "filename"为要显示的图片；以ACTION_VIEW_ALL_PIC打开时可以左右滑动浏览图片列表中的所有图片
 */
public class GalleryView extends Activity {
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
		if (PictureDataProvider.ACTION_VIEW_ALL_PIC.equals(getIntent().getAction())) {
			FeLogicFile dir = PictureDataProvider.getAllPicsDir();
			if (dir != null) {
				for (FeLogicFile f : dir.listFiles()) {
					mPaths.add(f.getPath());
				}
			}
		}
		if (!mPaths.contains(filename)) {
			mPaths.clear();
			mPaths.add(filename);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new Pic_PagerAdapter(this, mPaths));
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
