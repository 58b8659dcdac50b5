/*
 * Robolectric tests of the opening flow: the intro screen handing off to FileLister, the home
 * page's rows, and the back and exit toolbar buttons. The static helpers build and drive a visible
 * FileLister and are reused by the other test classes. Each helper idles the main looper after
 * acting, so whatever the app posted in response has run before the caller asserts.
 */
package lordatix.filexpert.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs create, start, resume and visible, then drains the main looper so work posted during
	 * startup has finished before the screen is inspected.
	 */
	static FileLister startLister() {
		FileLister fl = Robolectric.buildActivity(FileLister.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return fl;
	}

	/**
	 * The main_add_bar text shows where the lister is: the home string on the start page, the tool
	 * string after entering Tools.
	 */
	static String title(FileLister fl) {
		return ((TextView) fl.findViewById(R.id.main_add_bar)).getText().toString();
	}

	/**
	 * A DOWN then UP pair at (1,1) with one timestamp, instead of performClick, so the button's
	 * own touch handling runs.
	 */
	static void pressToolbar(Activity a, int buttonId) {
		View btn = a.findViewById(buttonId);
		long t = SystemClock.uptimeMillis();
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(FileLister fl, String name) {
		// A negative position means the name is not in the adapter; the assertion fails with the
		// name rather than clicking a wrong row.
		int pos = fl.mContentsContainer.getPosition(name);
		assertTrue(name + " not listed", pos >= 0);
		fl.mContentsListView.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunShowsIntroThenStartButtonOpensMainScreen() {
		Activity intro = Robolectric.buildActivity(RollTableActivity.class).setup().get();
		assertFalse(intro.isFinishing());
		intro.findViewById(R.id.startBtn).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(FileLister.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		// A second launch finishes at once and goes straight to FileLister, so the first run's
		// Start press is remembered between launches.
		Activity second = Robolectric.buildActivity(RollTableActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertEquals(FileLister.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homePageListsItsRowsWithIconsAndMainToolbar() {
		FileLister fl = startLister();
		Context c = fl;
		assertEquals(c.getString(R.string.home), title(fl));
		String[] expected = { c.getString(R.string.myfile), c.getString(R.string.mydoc),
				c.getString(R.string.myapps), c.getString(R.string.create_netdisk_client),
				c.getString(R.string.remote), c.getString(R.string.share_my_contents),
				c.getString(R.string.favourite), c.getString(R.string.tool) };
		// All eight rows must be present, in this order, each with a non-null icon drawable.
		assertEquals(expected.length, fl.mContentsContainer.getCountTrue());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], fl.mContentsContainer.getItem(i));
			View row = fl.mContentsContainer.getView(i, null, fl.mContentsListView);
			assertNotNull(((ImageView) row.findViewById(R.id.iv_list_file_icon)).getDrawable());
		}
		assertEquals(View.VISIBLE, fl.findViewById(R.id.toolbar_main_page).getVisibility());
	}

	@Test
	public void backReturnsToHomeAndExitClosesTheApp() {
		FileLister fl = startLister();
		tapRow(fl, fl.getString(R.string.tool));
		assertEquals(fl.getString(R.string.tool), title(fl));
		// Back from Tools returns home without finishing; only the exit button finishes the
		// activity.
		pressToolbar(fl, R.id.toolbar_main_page_back);
		assertEquals(fl.getString(R.string.home), title(fl));
		assertFalse(fl.isFinishing());
		pressToolbar(fl, R.id.toolbar_main_page_exit);
		assertTrue(fl.isFinishing());
	}
}
