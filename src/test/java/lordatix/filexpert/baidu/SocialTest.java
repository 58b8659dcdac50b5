/*
 * Runs the app's share flow under Robolectric against local social-network servers and checks what
 * each server recorded. Before each test, SocialNetworks.start() brings up the servers and the
 * social.posts property points them at a fresh temporary folder. The static servers kept by
 * SocialShareUtil are cleared, and one package is installed so it shows in the app list. A test
 * opens the app list, long-presses the app's row, picks Share and a channel, edits the comment and
 * confirms. Sharing runs on other threads, so waitForStart and waitForToast poll in real time.
 * posts() then reads each host's lines back from the folder.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.SocialShare.FacebookServer.FacebookLoginActivity;
import lordatix.filexpert.baidu.SocialShare.SocialLoginActivity;
import lordatix.filexpert.baidu.SocialShare.SocialShareConstant;
import lordatix.filexpert.baidu.SocialShare.SocialShareUtil;
import social.SocialNetworks;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * The market link that the comment offered for the installed app ends with; the Weibo and SMS
	 * tests check for it.
	 */
	private static final String LINK = "https://market.android.com/details?id=com.example.notes";
	private File posts;
	private ActivityController<FileLister> controller;
	private FileLister fl;

	@Before
	public void installAnAppAndStartTheNetworks() throws Exception {
		SocialNetworks.start();
		// A new folder for each test, so posts() sees only the posts made by the running test.
		posts = Files.createTempDirectory("posts").toFile();
		System.setProperty("social.posts", posts.getPath());
		// the servers SocialShareUtil keeps are static; each test starts as a fresh app does
		for (int id : SocialShareConstant.IDS) {
			SocialShareUtil.cleanServer(id);
		}
		// The label set here is the row text that share() looks up, and it also appears between #
		// marks in the comment the app offers.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Alpha Notes";
		pi.applicationInfo.sourceDir = "/data/app/notes.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	private void start(Intent intent) {
		// setup().visible() takes the lister through create, start and resume and attaches its
		// window so its list can lay out; the idle then runs what those callbacks posted.
		controller = Robolectric.buildActivity(FileLister.class, intent).setup().visible();
		fl = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openMyApps() {
		start(null);
		tapRow(fl, fl.getString(R.string.myapps));
		// Polls up to 2000 times with 5 ms between polls (about 10 s) until the lister is in
		// APP_MODE and no goto is in progress; parking lets work on other threads post its results
		// before each idle.
		for (int i = 0; i < 2000 && (fl.mRunningMode != Mode.APP_MODE || fl.m_goto_in_progress); i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** long-press the app, Share, the channel: the comment dialog shows; returns its text field **/
	private EditText share(int channel) {
		// Position of the app's row as rows() lists it, which is -1 when the label is not listed;
		// it is passed as both position and id.
		int pos = rows(fl).indexOf("Alpha Notes");
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// clickPopup picks Share from the row's popup, then the channel by its name.
		clickPopup(fl.getString(R.string.share));
		clickPopup(fl.getString(channel));
		// The comment field of the dialog now showing; callers set its text before ok() confirms.
		return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.share_comment_edit);
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** waits (in real time: the share runs on threads) for an activity the app starts **/
	private Intent waitForStart() {
		// At most 4000 rounds of 5 ms (about 20 s); each round idles before checking, so a start
		// posted from a share thread is seen; without one the test fails with AssertionError.
		for (int i = 0; i < 4000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(fl).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		}
		throw new AssertionError("nothing started");
	}

	/**
	 * Same 20 s bound as waitForStart; the toast record is reset after reading, so the next wait
	 * returns only a later toast.
	 */
	private static String waitForToast() {
		for (int i = 0; i < 4000 && ShadowToast.getLatestToast() == null; i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	private static void signIn(Intent login, String account, String password) {
		// The intent the app started carries the channel in its extras; the screen must finish
		// after submit, which the assertion below checks.
		Activity a = Robolectric.buildActivity(SocialLoginActivity.class, login).setup().get();
		((EditText) a.findViewById(R.id.loginAccount)).setText(account);
		((EditText) a.findViewById(R.id.loginPassword)).setText(password);
		a.findViewById(R.id.loginSubmitBtn).performClick();
		assertTrue(a.isFinishing());
	}

	/** what the network's stand-in keeps: "account TAB path TAB fields" per post **/
	private List<String> posts(String host) throws Exception {
		// A host with no file has received no posts, which is read as an empty list.
		File f = new File(posts, host + ".txt");
		return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
	}

	@Test
	public void shareAnAppToFacebookSignsInOnceThenPostsWithTheSavedToken() throws Exception {
		openMyApps();
		share(R.string.facebook).setText("first");
		ok();
		// With no saved token, the first share starts Facebook's own sign-in screen instead of
		// posting.
		Intent login = waitForStart();
		assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(FacebookLoginActivity.class, login).setup().get();
		((EditText) a.findViewById(R.id.loginAccount)).setText("bob");
		((EditText) a.findViewById(R.id.loginPassword)).setText("secret");
		a.findViewById(R.id.loginSubmitBtn).performClick();
		// Signing in completes the share that was waiting, so the success toast follows the
		// submit.
		assertEquals(fl.getString(R.string.social_share_success), waitForToast());

		// Dropping the in-memory server makes the second share rely on the token saved by the
		// sign-in; no activity may start this time.
		SocialShareUtil.cleanServer(R.string.facebook);
		share(R.string.facebook).setText("second");
		ok();
		assertEquals(fl.getString(R.string.social_share_success), waitForToast());
		assertNull(shadowOf(fl).getNextStartedActivity());
		// Each line is account, path and fields separated by tabs; both comments are posted under
		// the account that signed in.
		assertEquals(Arrays.asList("bob\t/me/feed\tmessage=first", "bob\t/me/feed\tmessage=second"),
				posts("graph.facebook.com"));
	}

	@Test
	public void aRefusedTokenIsDroppedSoTheNextShareSignsInAgain() throws Exception {
		openMyApps();
		// The same steps run for two channels: Facebook has its own sign-in screen and Sina Weibo
		// uses the shared one, and the prefix is the key under which the settings hold each
		// channel's token.
		shareWithARefusedTokenThenSignIn("Facebook", R.string.facebook, FacebookLoginActivity.class);
		shareWithARefusedTokenThenSignIn("SinaWeibo", R.string.sweibo, SocialLoginActivity.class);
	}

	/** a share with the channel's saved token refused fails; the next share opens the sign-in screen **/
	private void shareWithARefusedTokenThenSignIn(String prefix, int channel, Class<?> login) {
		// A token the channel's server refuses, so the first share fails and the saved token is
		// dropped.
		fl.mSettings.setAuthToken(prefix, "expired");
		share(channel).setText("first");
		ok();
		assertEquals(fl.getString(R.string.social_share_fail), waitForToast());
		share(channel).setText("second");
		ok();
		// With the token gone, the second share opens the channel's sign-in screen.
		assertEquals(login.getName(), waitForStart().getComponent().getClassName());
	}

	@Test
	public void theSignInScreenRestoredWithoutItsShareClosesAndPostsNothing() throws Exception {
		// The sign-in screen is started alone with only a mode extra, as after a restore; it still
		// finishes on submit but has no share to post.
		signIn(new Intent(RuntimeEnvironment.getApplication(), SocialLoginActivity.class).putExtra("mode", R.string.sweibo),
				"alice", "secret");
		assertTrue(posts("api.weibo.com").isEmpty());
	}

	@Test
	public void shareToGmailAndSmsStartTheirAppsWithTheComment() {
		openMyApps();
		// For Gmail the typed comment is passed unchanged as EXTRA_TEXT of an ACTION_SEND aimed at
		// Gmail's package.
		share(R.string.gmail).setText("see " + LINK);
		ok();
		Intent mail = waitForStart();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm", mail.getPackage());
		assertEquals("see " + LINK, mail.getStringExtra(Intent.EXTRA_TEXT));

		// The SMS share keeps the offered comment, so its body ends with the market link; the
		// smsto: data has no number.
		share(R.string.sms);
		ok();
		Intent sms = waitForStart();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(LINK));
	}

	@Test
	public void theFirstRunInvitesToFollowAndTheDialogFollowsOnWeibo() throws Exception {
		// First run: the intro's start button starts the lister, and that started intent is what
		// start() builds it from.
		Activity intro = Robolectric.buildActivity(RollTableActivity.class).setup().get();
		intro.findViewById(R.id.startBtn).performClick();
		start(shadowOf(intro).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) fl.getSystemService(Context.NOTIFICATION_SERVICE);
		// The invitation is posted under id 8 with auto-cancel, so a tap removes it.
		Notification n = shadowOf(nm).getNotification(8);
		assertNotNull(n);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// A tap is played by handing the notification's saved content intent to the running lister
		// through newIntent.
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog follow = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(follow.isShowing());
		// The neutral button follows on Weibo; with no token this goes through sign-in first,
		// after which the follow post is recorded.
		follow.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		signIn(waitForStart(), "alice", "secret");
		assertEquals(fl.getString(R.string.follow_success), waitForToast());
		assertEquals(Arrays.asList("alice\t/2/friendships/create.json\tscreen_name=filexpert"), posts("api.weibo.com"));
	}

	@Test
	public void aChannelKeepsItsTokenForLaterSharesAndOtherChannelsSignInOnTheirOwn() throws Exception {
		openMyApps();
		EditText comment = share(R.string.sweibo);
		// The offered comment is the "Android app" text, the label between # marks, the "add" text
		// and the market link.
		assertEquals("the comment offered carries the app's market link", fl.getString(R.string.social_share_android_app)
				+ " #Alpha Notes# " + fl.getString(R.string.social_share_add) + " " + LINK, comment.getText().toString());
		comment.setText("first");
		ok();
		signIn(waitForStart(), "alice", "secret");
		assertEquals(fl.getString(R.string.social_share_success), waitForToast());

		// a new server (as after a restart) posts with the saved token, without a sign-in
		SocialShareUtil.cleanServer(R.string.sweibo);
		share(R.string.sweibo).setText("second");
		ok();
		assertEquals(fl.getString(R.string.social_share_success), waitForToast());
		assertNull(shadowOf(fl).getNextStartedActivity());
		assertEquals(Arrays.asList("alice\t/2/statuses/update.json\tstatus=first",
				"alice\t/2/statuses/update.json\tstatus=second"), posts("api.weibo.com"));

		share(R.string.twitter);
		ok();
		// A token saved for Weibo does not serve Twitter; its sign-in screen is started with the
		// channel in "mode".
		assertEquals(R.string.twitter, waitForStart().getIntExtra("mode", 0));
	}

	@Test
	public void anEmptyCommentPostsNothingAndAFailedSignInFailsThePostAndAsksAgain() throws Exception {
		openMyApps();
		// An empty comment still requires sign-in, but afterwards no toast shows and the host
		// records nothing.
		share(R.string.tweibo).setText("");
		ok();
		signIn(waitForStart(), "carol", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(posts("open.t.qq.com").isEmpty());

		share(R.string.renren);
		ok();
		// An empty password fails the sign-in, which fails the pending share and leaves no token,
		// so the next Renren share asks again.
		signIn(waitForStart(), "dave", "");
		assertEquals(fl.getString(R.string.social_share_fail), waitForToast());
		assertTrue(posts("api.renren.com").isEmpty());
		share(R.string.renren);
		ok();
		assertEquals(R.string.renren, waitForStart().getIntExtra("mode", 0));
	}
}
