/*
 * Shows a paged intro screen when no previous version is saved, and otherwise goes straight to
 * FileLister. onCreate first wires the scroll layout and start button, then initApp decides: a
 * saved previous version means FileLister opens and this activity finishes; none means the current
 * version is recorded so the next launch skips the intro. Page changes only update currentItem,
 * within the child count.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class RollTableActivity extends Activity implements OnViewChangeListener 
{
	private int count;
	private int currentItem;
	private MyScrollLayout mScrollLayout;
	public int versionCode;
	public Me_Settings settings;
	private RelativeLayout mRLayout;
	private Button startBtn;

	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roll_table);
		initView(); 
		// Runs after initView because it may finish the activity at once.
		initApp();
	}

	
	private void initView() 
	{
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mRLayout = (RelativeLayout) findViewById(R.id.mRLayout);
		startBtn=(Button)findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		// Page count is fixed here, so pages added later are never accepted.
		count = mScrollLayout.getChildCount();
		mScrollLayout.SetOnViewChangeListener(this);
	}
	
	public void initApp()
	{
		settings = new Me_Settings(this); 
		versionCode = AppEngine.getVersionCode("lordatix.filexpert.baidu",
				getPackageManager());

		settings.setVersionCode(versionCode); 
		String previous = settings.getPreviousVersion();
		// A saved version means the app has run before, so the intro is skipped.
		if (previous != null)
		{
			Intent intent = new Intent(this, FileLister.class);
			startActivity(intent);
			finish();
		}
		else
		{
			showChangLog(false);
		}
	}
	
	// Stores the current version name if it differs from the saved one
	private void showChangLog(boolean forceshow)
	{	
		// With forceshow true nothing happens at all.
		if (!forceshow)
		{
			String version = AppEngine.getVersion("lordatix.filexpert.baidu", getPackageManager());
			String preVersion = settings.getPreviousVersion();
			if (preVersion != null)
			{
				// Exact string comparison, so any change, older or newer, is stored.
				int res = preVersion.compareTo(version);
				if( res != 0 )
				{
					settings.setVersion(version);
				}
			}
			else
			{
				settings.setVersion(version);
			}
		}
	}


	public void OnViewChange(int view) 
	{
		setcurrentPoint(view);
	}


	private void setcurrentPoint(int position) 
	{
		// With three pages only positions 0 to 2 are accepted; repeats are ignored.
		if (position < 0 || position > count - 1 || currentItem == position) 
		{
			return;
		}
		
		currentItem = position;
	}
	
	private View.OnClickListener onClick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			
			Intent intent = new Intent(RollTableActivity.this, FileLister.class);
			// Tells FileLister it was opened from the intro's start button.
			intent.putExtra(FileLister.EXTRA_FIRST_RUN, true);
			startActivity(intent);
			finish();
		}
		
	};
	
}
