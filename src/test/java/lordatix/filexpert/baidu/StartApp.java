/*
 * Drives the whole app as a phone would, as a JUnit run, so a person can follow what each screen
 * shows. start() sets up storage, Wi-Fi, NFC, Bluetooth and local servers, launches the app, and
 * plays the actions from -Dstart.args, split on ";;". Robolectric does not move between
 * activities, so mStack, mIntents and mControllers form a task stack kept here. After each step,
 * settle() runs the main looper and follows services and activities the app started. It also pops
 * finished activities and hands back their results. show() prints the top screen after every step,
 * and png() draws the last one into target/screen.png.
 */
package lordatix.filexpert.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import vendorserver.VendorServer;

/**
 * The start command (./run): starts the launcher activity under Robolectric as a launcher would,
 * follows each activity the app starts, performs the actions given in -Dstart.args, prints what each
 * screen shows and writes target/screen.png. Not a test: surefire runs it only when named.
 *
 * Arguments: [folder] then actions: tap:TEXT, long:TEXT, menu:TITLE, toolbar:LABEL, type:TEXT,
 * search:QUERY, back, restart, install:APK, bluetooth:on|off, wifi:IP|off, nfc:on|off|none|tap, notification:TITLE, wait,
 * shortcut:LABEL, swipe:left|right, pinch:out|in; tap:#ID and long:#ID press the first view of that id that takes the tap, type:#ID=TEXT types
 * into the text field of that id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Parallel to mIntents: entry i of mIntents started entry i of mStack, and settle() pops both
	 * together.
	 */
	private final List<Activity> mStack = new ArrayList<Activity>();
	private final List<Intent> mIntents = new ArrayList<Intent>();
	/**
	 * Controllers keyed by activity; destroy() removes the entry, so a later destroy of the same
	 * activity does nothing.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * Keyed by class name, so a second start of a running service reuses its controller and only
	 * runs onStartCommand again.
	 */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Titles already printed, so each notification title from the full list is printed once over
	 * the run.
	 */
	private final Set<String> mNotified = new HashSet<String>();
	/**
	 * How many of the application's broadcasts are already printed; the recorded list only grows,
	 * so settle() prints only entries past this count.
	 */
	private int mBroadcasts;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MediaStoreStandIn.setUpForRun(RuntimeEnvironment.getApplication());
		// the phone's storage reports the space of the disk its folder is on
		for (File root : new File[] { android.os.Environment.getExternalStorageDirectory(), new File("/") }) {
			// Counts are in 4096-byte blocks cast to int, which holds up to 2^31−1 blocks (about 8
			// TiB); a 500 GB disk gives about 122 million blocks.
			org.robolectric.shadows.ShadowStatFs.registerStats(root, (int) (root.getTotalSpace() / 4096),
					(int) (root.getFreeSpace() / 4096), (int) (root.getUsableSpace() / 4096));
		}
		social.SocialNetworks.start();
		// the device's id, which the app sends to its maker's server; that server's stand-in serves a folder
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
		// The vendor server serves this folder, made if missing, and is stopped after the
		// screenshot.
		File vendor = new File(System.getProperty("vendor.server.root", "target/vendor-server"));
		vendor.mkdirs();
		VendorServer server = VendorServer.start(vendor);
		wifi(System.getProperty("wifi.ip", "127.0.0.2"));
		// the phone has NFC (off until nfc:on) and a Bluetooth address
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
		String args = System.getProperty("start.args", "").trim();
		List<String> actions = new ArrayList<String>();
		// Splits on ";;" and the spaces around it, so "/sdcard ;; tap:Music ;; back" gives three
		// entries; an empty property gives no actions instead of one empty one.
		for (String a : args.isEmpty() ? new String[0] : args.split("\\s*;;\\s*")) {
			actions.add(a);
		}
		// A first entry starting with "/" is a folder: the lister is opened there directly instead
		// of through the launcher activity.
		if (!actions.isEmpty() && actions.get(0).startsWith("/")) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLister.class);
			intent.putExtra("startFolder", actions.remove(0));
			open(intent);
		} else {
			launch();
		}
		show("start");
		for (String action : actions) {
			act(action);
			show(action);
		}
		png();
		server.stop();
	}

	private void launch() throws InterruptedException {
		// The intent a launcher sends: MAIN with the LAUNCHER category, aimed at
		// RollTableActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), RollTableActivity.class);
		open(intent);
	}

	private void open(Intent intent) throws InterruptedException {
		// An undeclared component is refused and the stack is left as it was.
		if (!declared(intent.getComponent(), false)) {
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The activity, its controller and its intent are added together, which keeps mStack
			// and mIntents parallel.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
			mStack.add(c.get());
			mControllers.put(c.get(), c);
			mIntents.add(intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	/** An activity start on this phone: a singleTop activity on top gets the intent in onNewIntent, as on Android. */
	private void start(Intent intent) throws InterruptedException {
		// The top instance is reused only when it is not finishing, has the same class, and is
		// singleTop in the manifest or by flag; otherwise a second instance is pushed.
		if (!top().isFinishing() && top().getClass().getName().equals(intent.getComponent().getClassName())
				&& (singleTop(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			mControllers.get(top()).newIntent(intent);
			settle();
		} else {
			open(intent);
		}
	}

	private Activity top() {
		// Throws IndexOutOfBoundsException on an empty stack, as when the first open() was
		// refused.
		return mStack.get(mStack.size() - 1);
	}

	/** Runs the main looper until background work has posted its results, then follows new activities. */
	private void settle() throws InterruptedException {
		// Up to 3000 rounds of 10 ms (about 30 s), always at least 21 rounds; it stops early once
		// no showing dialog contains the wait title. Idling on both sides of the pause runs
		// results posted during it in the same round.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			java.util.concurrent.locks.LockSupport.parkNanos(10000000L);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			boolean waiting = d != null && d.isShowing() && findText(d.getWindow().getDecorView(),
					RuntimeEnvironment.getApplication().getString(R.string.wait_title));
			if (!waiting && i > 20) {
				break;
			}
		}
		followServices();
		Activity a = top();
		Intent next;
		// Intents to other apps are only printed; the first one to the app's own package is
		// followed, and the nested settle() carries on from the new top, hence the return.
		while ((next = shadowOf(a).getNextStartedActivity()) != null) {
			ComponentName c = next.getComponent();
			if (c != null && c.getPackageName().equals(a.getPackageName())) {
				System.out.println(">> starts " + c.getShortClassName());
				start(next);
				return;
			}
			System.out.println(">> intent " + next.getAction() + " type=" + next.getType() + " data="
					+ next.getData() + " extras=" + next.getExtras());
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; mBroadcasts < sent.size(); mBroadcasts++) {
			System.out.println(">> broadcast " + sent.get(mBroadcasts).getAction() + " extras=" + sent.get(mBroadcasts).getExtras());
		}
		// Pops finished activities down to the bottom one; receiveResult throws when the new top
		// did not start the popped one for a result, and that case is ignored. Settling again
		// follows whatever the result starts.
		while (mStack.size() > 1 && top().isFinishing()) {
			Activity done = mStack.remove(mStack.size() - 1);
			destroy(done);
			Intent started = mIntents.remove(mIntents.size() - 1);
			try { // an activity started for a result hands it back, as the system would
				shadowOf(top()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException notForResult) {
			}
			settle();
		}
		// The bottom activity is destroyed but kept on the stack, so show() can still report it as
		// finished.
		if (top().isFinishing()) {
			destroy(top());
		}
	}

	/** The system starts an activity or a service of the app only when its manifest declares it. */
	private static boolean declared(ComponentName c, boolean service) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		try {
			if (service) {
				pm.getServiceInfo(c, 0);
			} else {
				pm.getActivityInfo(c, 0);
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println(">> refused: " + c.getClassName() + " is not declared in the manifest");
			return false;
		}
	}

	/** the last screen of another app that the app started for a result and that has not returned **/
	private ShadowActivity.IntentForResult otherAppForResult() {
		// Drains every pending for-result start and keeps the last one aimed at another package or
		// at no component; those within the app are discarded. Returns null when there is none.
		ShadowActivity.IntentForResult r, other = null;
		while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() == null || !r.intent.getComponent().getPackageName().equals(top().getPackageName())) {
				other = r;
			}
		}
		return other;
	}

	private static boolean singleTop(Intent intent) {
		try {
			// Reads the launch mode from the manifest; an undeclared activity counts as not
			// singleTop.
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
					== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A finished activity is destroyed, as the system would. */
	private void destroy(Activity a) {
		ActivityController<? extends Activity> c = mControllers.remove(a);
		if (c != null) {
			c.pause().stop().destroy();
		}
	}

	/** Creates the services the app started, as the system would, and destroys those it stopped. */
	private void followServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (!declared(i.getComponent(), true)) {
				continue;
			}
			System.out.println(">> starts service " + name);
			try {
				// A service is created once per class name; each start delivers its intent through
				// startCommand with flags 0 and start id 1.
				if (!mServices.containsKey(name)) {
					mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
				}
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			mServices.get(name).withIntent(i).startCommand(0, 1);
		}
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			// A stop for a service never created here is ignored.
			ServiceController<? extends Service> c = mServices.remove(i.getComponent().getClassName());
			if (c != null) {
				System.out.println(">> stops service " + i.getComponent().getShortClassName());
				c.destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void act(String action) throws Exception {
		// Everything after the first colon, or "" when there is none; "type:#name=a:b" gives
		// "#name=a:b".
		String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
		Dialog dlg = ShadowDialog.getLatestDialog();
		// While a dialog shows, taps, typing and back go to it before the activity.
		View dialogView = dlg != null && dlg.isShowing() ? dlg.getWindow().getDecorView() : null;
		if (action.startsWith("tap:") || action.startsWith("long:")) {
			boolean lng = action.startsWith("long:");
			if (arg.startsWith("#")) {
				if (!pressId(dialogView != null ? dialogView : top().getWindow().getDecorView(),
						top().getResources().getIdentifier(arg.substring(1), "id", top().getPackageName()), lng)) {
					throw new IllegalArgumentException("nothing to tap: " + arg);
				}
				settle();
				return;
			}
			// Order of search: dialog text, then the lister's list items, then any view in the
			// activity's window.
			if (dialogView != null && click(dialogView, arg, lng)) {
				settle();
				return;
			}
			if (top() instanceof FileLister) {
				FileLister fl = (FileLister) top();
				AbsListView lv = fl.mContentsListView;
				for (int i = 0; i < fl.mContentsContainer.getCountTrue(); i++) {
					// The argument must equal the adapter item itself; a row view is built for it
					// and given to the listener.
					if (arg.equals(fl.mContentsContainer.getItem(i))) {
						View row = fl.mContentsContainer.getView(i, null, lv);
						if (lng) {
							lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
						} else {
							lv.performItemClick(row, i, i);
						}
						settle();
						return;
					}
				}
			}
			if (!click(top().getWindow().getDecorView(), arg, lng)) {
				throw new IllegalArgumentException("nothing to tap: " + arg);
			}
		} else if (action.startsWith("menu:")) {
			// A fresh menu is built and prepared each time, so visibility reflects the current
			// state; the first visible item with that exact title is chosen.
			Menu menu = new RoboMenu(top());
			top().onCreateOptionsMenu(menu);
			top().onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible() && arg.contentEquals(item.getTitle())) {
					top().onOptionsItemSelected(item);
					settle();
					return;
				}
			}
			throw new IllegalArgumentException("no menu item " + arg);
		} else if (action.startsWith("toolbar:")) {
			View btn = null;
			// The lister's toolbar container has a different id from that of the other activities.
			ViewGroup toolbars = (ViewGroup) top().findViewById(top() instanceof FileLister ? R.id.toolbar_rl
					: R.id.skin_toolbar_rl);
			for (int i = 0; i < toolbars.getChildCount(); i++) {
				if (!(toolbars.getChildAt(i) instanceof ViewGroup)) {
					continue;
				}
				ViewGroup tb = (ViewGroup) toolbars.getChildAt(i);
				// Only direct children of visible toolbars are checked, and the last one that
				// matches wins.
				for (int j = 0; tb.getVisibility() == View.VISIBLE && j < tb.getChildCount(); j++) {
					if (findText(tb.getChildAt(j), arg)) {
						btn = tb.getChildAt(j);
					}
				}
			}
			if (btn == null) {
				throw new IllegalArgumentException("no toolbar button " + arg);
			}
			long t = SystemClock.uptimeMillis();
			// A touch down and up at (1, 1) reaches touch listeners as well as click handling.
			btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		} else if (action.startsWith("type:")) {
			View root = dialogView != null ? dialogView : top().getWindow().getDecorView();
			// Without "#id=", text goes to the first visible field; "type:#field=x" sets "x" into
			// the field with id "field".
			EditText et = findEdit(root);
			if (arg.startsWith("#") && arg.contains("=")) {
				et = (EditText) root.findViewById(top().getResources().getIdentifier(
						arg.substring(1, arg.indexOf('=')), "id", top().getPackageName()));
				arg = arg.substring(arg.indexOf('=') + 1);
			}
			et.setText(arg);
		} else if (action.startsWith("notification:")) {
			// the system sends a tapped notification's intent; a singleTop activity on top gets it
			for (Notification n : notifications()) {
				// The first notification whose title matches is tapped; with no match nothing
				// starts.
				if (arg.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
					start(shadowOf(n.contentIntent).getSavedIntent());
					return;
				}
			}
		} else if (action.startsWith("search:")) {
			// The system search dialog (absent here) hands the typed query back as ACTION_SEARCH.
			((FileLister) top()).onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, arg));
		} else if (action.equals("back")) {
			// Back closes the showing dialog first, then a pending screen of another app (answered
			// RESULT_CANCELED), and otherwise sends a BACK key down and up to the top activity.
			ShadowActivity.IntentForResult other = dialogView == null ? otherAppForResult() : null;
			if (dialogView != null) {
				dlg.cancel();
			} else if (other != null) {
				// the other app's screen that the app started for a result (the installer) closes
				shadowOf(top()).receiveResult(other.intent, Activity.RESULT_CANCELED, null);
			} else {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (action.startsWith("install:")) {
			install(arg);
			return;
		} else if (action.startsWith("bluetooth:")) {
			// turns the radio on or off; a turn-on request the app made is answered with it
			boolean on = arg.equals("on");
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
			// Only the next for-result start is checked; an enable request is answered RESULT_OK
			// for on and RESULT_CANCELED for off.
			ShadowActivity.IntentForResult r = shadowOf(top()).getNextStartedActivityForResult();
			if (r != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.intent.getAction())) {
				shadowOf(top()).receiveResult(r.intent, on ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		} else if (action.equals("wait")) {
			// two seconds for work the app does in the background (the update check)
			for (int i = 0; i < 200; i++) {
				java.util.concurrent.locks.LockSupport.parkNanos(10000000L);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} else if (action.startsWith("wifi:")) {
			wifi(arg);
		} else if (action.equals("nfc:tap")) {
			// another phone running the app touches this one: its system hands that app the message this
			// phone pushes, as the NDEF_DISCOVERED intent of the message's first record
			NdefMessage m = shadowOf(NfcAdapter.getDefaultAdapter(top())).getNdefPushMessage();
			Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, m.getRecords()[0].toUri())
					.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { m });
			ResolveInfo ri = top().getPackageManager().resolveActivity(i, 0);
			open(i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name));
			return;
		} else if (action.startsWith("nfc:")) {
			// the phone's NFC: on, off, or none (a phone without NFC)
			ShadowNfcAdapter.setNfcHardwareExists(!arg.equals("none"));
			if (!arg.equals("none")) {
				shadowOf(NfcAdapter.getDefaultAdapter(top())).setEnabled(arg.equals("on"));
			}
		} else if (action.startsWith("shortcut:")) {
			// the launcher starts the intent of the shortcut the app installed under that label
			Intent shortcut = null;
			// All recorded broadcasts are scanned, so the last shortcut installed under that label
			// wins.
			for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())
						&& arg.equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
					shortcut = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				}
			}
			if (shortcut == null) {
				throw new IllegalArgumentException("no shortcut " + arg);
			}
			// Goes through start(), so a singleTop activity already on top takes the shortcut's
			// intent.
			start(new Intent(shortcut).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		} else if (action.startsWith("swipe:") || action.startsWith("pinch:")) {
			gesture(action);
		} else if (action.equals("restart")) {
			// The lists are emptied without destroying the old activities, whose controllers stay
			// in mControllers.
			mStack.clear();
			mIntents.clear();
			launch();
			return;
		} else {
			throw new IllegalArgumentException("unknown action " + action);
		}
		settle();
	}

	/** swipe:left|right drags a finger across the screen; pinch:out|in moves two fingers apart or together **/
	private void gesture(String action) {
		View root = top().getWindow().getDecorView();
		float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		if (action.startsWith("swipe:")) {
			// A left swipe runs from 90 % to 10 % of the width: at 1080 px from 972 to 108, in 10
			// moves of −86.4 px, 10 ms apart, lifting at 110 ms.
			float from = root.getWidth() * (action.endsWith("left") ? 0.9f : 0.1f), to = root.getWidth() - from;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, cy, 0));
			for (int i = 1; i <= 10; i++) {
				root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, cy, 0));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, cy, 0));
		} else {
			// Out spreads the fingers from 100 to 300 px apart, in closes them from 300 to 100;
			// each of the 10 moves, 20 ms apart, changes the distance by 20 px.
			float from = action.endsWith("out") ? 100 : 300, to = 400 - from;
			root.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
			// The second finger goes down with pointer index 1 in the action's index bits.
			root.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
			for (int i = 1; i <= 10; i++) {
				root.dispatchTouchEvent(fingers(t, t + i * 20, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / 10));
			}
			// The second finger lifts first; the last event keeps one finger at the final
			// distance's left position.
			root.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
			root.dispatchTouchEvent(fingers(t, t + 230, MotionEvent.ACTION_UP, 1, cx, cy, to));
		}
		// the frames of the animation that follows: each draw scrolls the views on
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			// 40 steps of 25 ms (one second) of looper time, with a draw after each so motion
			// driven by drawing moves on.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			root.draw(frame);
		}
	}

	/** count fingers placed dist pixels apart around (cx, cy) **/
	static MotionEvent fingers(long down, long t, int action, int count, float cx, float cy, float dist) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits dist/2 left of the centre and every other finger dist/2 right: cx 540
			// with dist 100 gives 490 and 590.
			coords[i].x = cx + (i == 0 ? -dist : dist) / 2;
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The phone's Wi-Fi: connected with the address ip (a loopback address of this machine, which the LAN
	 * scan sweeps), or "off" (then the connection is mobile data).
	 */
	static void wifi(String ip) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		boolean on = !ip.equals("off");
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// When off, the mobile network's info is made the active network.
		shadowOf(cm).setActiveNetworkInfo(on ? info : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		// An IP literal is parsed without a lookup; "off" reports 0.0.0.0.
		shadowOf(wi).setInetAddress(InetAddress.getByName(on ? ip : "0.0.0.0"));
		shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wi);
	}

	/** installs an APK file into the package manager and tells the app, as when a user installs an app **/
	static void install(String apk) {
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		android.content.pm.PackageInfo pi = pm.getPackageArchiveInfo(apk, 0);
		// Both source paths name the APK's absolute path, so code reading either finds the file.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = new File(apk).getAbsolutePath();
		shadowOf(pm).installPackage(pi);
		// the system then broadcasts PACKAGE_ADDED to the manifest's receivers; Robolectric registers them
		// by action alone (without the "package" data scheme), so the intent is handed to them directly
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.fromParts("package", pi.packageName, null));
		// Receivers are matched on the action alone, but each is handed the full intent with the
		// package in its data.
		for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(added.getAction()))) {
			r.onReceive(RuntimeEnvironment.getApplication(), added);
		}
	}

	private boolean click(View root, String text, boolean lng) {
		if (root instanceof ListView) {
			ListView lv = (ListView) root;
			// The first row of a ListView that contains the text is item-clicked; a long press is
			// not used for these rows.
			for (int i = 0; i < lv.getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				if (findText(row, text)) {
					lv.performItemClick(row, i, i);
					return true;
				}
			}
		} else if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Descends into visible children, skipping list views other than ListView, such as
				// a GridView, whose children are not searched.
				if (g.getChildAt(i).getVisibility() == View.VISIBLE && !(g.getChildAt(i) instanceof AbsListView
						&& !(g.getChildAt(i) instanceof ListView)) && click(g.getChildAt(i), text, lng)) {
					return true;
				}
			}
		}
		// no child took it: a finger on the text lands on this view, a ViewGroup such as a tab's middle included
		View v = !(root instanceof ViewGroup) ? findClickable(root, text) : findText(root, text)
				&& (root.isClickable() || root.isLongClickable() || root.hasOnClickListeners()) ? root : null;
		if (v == null) {
			return false;
		}
		return press(v, lng);
	}

	/** presses the first shown view of that id that takes the tap **/
	private static boolean pressId(View v, int id, boolean lng) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Depth-first in child order: a view with the id that does not take the press lets the
		// search go on into its children and later siblings.
		if (v.getId() == id && press(v, lng)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (pressId(g.getChildAt(i), id, lng)) {
					return true;
				}
			}
		}
		return false;
	}

	/** a tap on a check box or radio button with no click listener toggles it, which counts as the tap **/
	private static boolean press(View v, boolean lng) {
		// For a tap, a CompoundButton counts as pressed even when performClick returns false; a
		// long press counts only when performLongClick returns true.
		return lng ? v.performLongClick() : v.performClick() || v instanceof android.widget.CompoundButton;
	}

	private static View findClickable(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A clickable view with no children is returned at once; a clickable group is taken only
		// after none of its children matched.
		if ((v.isClickable() || v.isLongClickable() || v.hasOnClickListeners()) && findText(v, text)) {
			if (!(v instanceof ViewGroup)) {
				return v;
			}
		}
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findClickable(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
			// The group fallback accepts click handling only, not a long-click flag.
			if (findText(v, text) && (v.isClickable() || v.hasOnClickListeners())) {
				return v;
			}
		} else if (v instanceof ListView && findText(v, text)) {
			return null;
		}
		return null;
	}

	private static boolean findText(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// "#name" matches a view whose id's resource entry name is name; other text must equal a
		// TextView's text exactly.
		if (text.startsWith("#") && v.getId() != View.NO_ID
				&& text.substring(1).equals(v.getResources().getResourceEntryName(v.getId()))) {
			return true;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (findText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static EditText findEdit(View v) {
		// Only the field itself must be visible; its parents are not checked.
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEdit(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	private void show(String step) {
		Activity a = top();
		System.out.println("== after " + step + ": " + a.getClass().getSimpleName()
				+ (a.isFinishing() ? " (finished)" : ""));
		// For a finished activity only the header line is printed.
		if (a.isFinishing()) {
			return;
		}
		if (a instanceof FileLister) {
			FileLister fl = (FileLister) a;
			System.out.println("address: " + ((TextView) fl.findViewById(R.id.main_add_bar)).getText());
			if (fl.findViewById(R.id.ll_tab_controller).getVisibility() == View.VISIBLE) {
				System.out.println("tabs: " + texts(fl.findViewById(R.id.ll_tab_container)));
			}
			// Rows come from the lister's container through getCountTrue, built as views.
			for (int i = 0; i < fl.mContentsContainer.getCountTrue(); i++) {
				View row = fl.mContentsContainer.getView(i, null, fl.mContentsListView);
				System.out.println("  row: " + texts(row));
			}
			ViewGroup toolbars = (ViewGroup) fl.findViewById(R.id.toolbar_rl);
			for (int i = 0; i < toolbars.getChildCount(); i++) {
				if (toolbars.getChildAt(i).getVisibility() == View.VISIBLE) {
					System.out.println("toolbar: " + texts(toolbars.getChildAt(i)));
				}
			}
		} else {
			System.out.println("screen: " + texts(a.getWindow().getDecorView()));
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("dialog: " + texts(d.getWindow().getDecorView()));
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Active notifications are printed after every step; the loop at the end prints from the
		// full list only titles not seen before.
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			System.out.println("notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Reset after printing, so each toast appears once.
			ShadowToast.reset();
		}
		for (Notification n : notifications()) {
			CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
			if (title != null && mNotified.add(title.toString())) {
				System.out.println("notification: " + title);
			}
		}
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof android.widget.CompoundButton) {
			// A checked box labelled "Hidden" prints as "[x] [Hidden] ".
			sb.append(((android.widget.Checkable) v).isChecked() ? "[x] " : "[ ] ");
		}
		// A CheckedTextView with no text prints only its mark; one with text prints as a plain
		// TextView.
		if (v instanceof android.widget.CheckedTextView && ((TextView) v).getText().length() == 0) {
			sb.append(((android.widget.Checkable) v).isChecked() ? "[x] " : "[ ] ");
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				sb.append('[').append(t).append("] ");
			} else if (v.isClickable() && v.getId() != View.NO_ID) {
				sb.append("[#").append(v.getResources().getResourceEntryName(v.getId())).append("] ");
			}
		}
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView lv = (ListView) v;
			// ListView rows are built from the adapter, so rows not on screen are printed as well.
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				collect(lv.getAdapter().getView(i, null, lv), sb);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	private void png() throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			// The dialog is centred on the screen: a 900×600 dialog on a 1080×1920 bitmap is drawn
			// at (90, 660).
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to target/screen.png");
	}
}
