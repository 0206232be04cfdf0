/*
 * Drives the account, sign-in, sign-up, settings, feedback, about and companion-app screens
 * through their real clicks, while Robolectric shadows record toasts, dialogs, broadcasts and
 * started intents. Users are created on the replacement server with fresh names, and most steps
 * wait for the screens' background requests through Screens.waitUntil. Each test starts from the
 * app's default preferences, so it is signed out unless it signs in itself.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: account, settings and information screens (jobs 30-39). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AccountScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Preferences keeps the signed-in name and id in these default shared preferences.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits until the screen finishes or shows a toast. */
	private static void submit(Activity a, int button) {
		// Counting first means only a new toast ends the wait; a toast from an earlier step would
		// otherwise satisfy it at once.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(button).performClick();
		Screens.waitUntil(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	private Activity signIn(String name, String password) {
		// Opened by the LOGIN action, the same way the app's screens open it.
		Activity in = Screens.start(new Intent("com.welrolio.groupforpad.activity.LOGIN"));
		type(in, R.id.email, name);
		type(in, R.id.password, password);
		submit(in, R.id.loginbtn);
		return in;
	}

	/** Signs up a fresh user through the sign-up screen; returns its name. */
	private static String signUp() {
		// "t6" plus the nanosecond clock in base 36 gives a new name each run.
		String name = "t6" + Long.toString(System.nanoTime(), 36);
		Screens.signUp(name, "pw1234");
		return name;
	}

	private Activity account() {
		return Screens.start(new Intent(app, MyWelroLioActivity.class));
	}

	private static String startedActivity(Activity a) {
		// Pops the next started intent; throws a NullPointerException if the screen started
		// nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signInOnlineAndOfflineFromTheLocalUsers() {
		// A wrong password keeps the screen open and shows the server's refusal.
		assertFalse(signIn("zhangsan", "12345").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		assertTrue(signIn("zhangsan", "123456").isFinishing());
		assertEquals(app.getString(R.string.login_welcome_toast), ShadowToast.getTextOfLatestToast());
		// A successful sign-in sends the COMMENT broadcast, the first broadcast in this test.
		assertEquals("com.welrolio.groupforpad.activity.COMMENT",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		// the account screen's balance load ends before signing out, so that it shows no toast later
		Activity account = account();
		TextView money = (TextView) account.findViewById(R.id.money);
		Screens.waitUntil(() -> money.getText().length() > 0);
		account.findViewById(R.id.logout).performClick();

		// With every network marked disconnected, sign-in falls back to the users stored on the
		// device: a wrong password then reports the network problem, while the right one signs in
		// and stores the name and id 1.
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(signIn("zhangsan", "12345").isFinishing());
		assertEquals("网络出现问题,请检查网络连接!", ShadowToast.getTextOfLatestToast());
		assertTrue(signIn("zhangsan", "123456").isFinishing());
		assertEquals("zhangsan", Preferences.getUserName(prefs));
		assertEquals(1, Preferences.getUserId(prefs));
	}

	@Test
	public void signUpChecksTheEmail() {
		Activity in = Screens.start(new Intent("com.welrolio.groupforpad.activity.LOGIN"));
		// The register button closes the sign-in screen and asks for sign-up.
		in.findViewById(R.id.regbtn).performClick();
		assertTrue(in.isFinishing());
		Activity up = Screens.follow(in);
		String name = "new" + Long.toString(System.currentTimeMillis(), 36);
		// No dot after the @ keeps the button disabled; adding ".com" enables it.
		type(up, R.id.email, name + "@example");
		// This user name is already taken, so the server refuses with a toast and the screen stays
		// open.
		type(up, R.id.username, "zhangsan");
		type(up, R.id.password, "secret");
		assertFalse(up.findViewById(R.id.reg_btn).isEnabled());
		type(up, R.id.email, name + "@example.com");
		assertTrue(up.findViewById(R.id.reg_btn).isEnabled());
		submit(up, R.id.reg_btn);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

		// With the fresh name, sign-up finishes and signs the user in, and the same password works
		// for a later sign-in.
		type(up, R.id.username, name);
		submit(up, R.id.reg_btn);
		assertTrue(up.isFinishing());
		assertEquals(name, Preferences.getUserName(prefs));
		assertTrue(signIn(name, "secret").isFinishing());
	}

	@Test
	public void myAccountShowsTheBalance() {
		Main3Activity home = Screens.start(new Intent(app, Main3Activity.class));
		home.findViewById(R.id.main_mylashou).performClick();
		Activity account = Screens.follow(home);
		// Signed out, the account screen shows its logged-out layout, and the orders button asks
		// for a login and opens sign-in.
		assertEquals(View.VISIBLE, account.findViewById(R.id.logout_layout).getVisibility());
		account.findViewById(R.id.welrolio_order_btn).performClick();
		assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(SignInActivity.class.getName(), startedActivity(account));

		String name = signUp();
		// The stub credits 88.8, which the screen shows with two decimals.
		Screens.stub("balance", "user", name, "amount", "88.8");
		// Opened again from home, so the account screen reads the new sign-in.
		home.findViewById(R.id.main_mylashou).performClick();
		account = Screens.follow(home);
		TextView money = (TextView) account.findViewById(R.id.money);
		Screens.waitUntil(() -> money.getText().length() > 0);
		assertEquals("余额:￥88.80", money.getText().toString());
		assertEquals(name, ((TextView) account.findViewById(R.id.uname)).getText().toString());
	}

	@Test
	public void signOut() {
		signUp();
		Activity account = account();
		// Signing out switches layouts at once and clears the stored name and id, so favourites
		// then asks for a login.
		account.findViewById(R.id.logout).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.logout_layout).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.login_layout).getVisibility());
		assertNull(Preferences.getUserName(prefs));
		assertEquals(0, Preferences.getUserId(prefs));
		account.findViewById(R.id.welrolio_collect_btn).performClick();
		assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(SignInActivity.class.getName(), startedActivity(account));
	}

	private static long updateOffers() {
		// ShadowDialog keeps every dialog shown in the test, so this counts the update offers
		// shown so far.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> "软件升级".equals(String.valueOf(shadowOf(d).getTitle()))).count();
	}

	private static Main3Activity home() {
		Main3Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class));
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		// Waits until the grid's adapter holds goods, so the home screen's goods have arrived.
		Screens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return home;
	}

	/** The description as the detail screens (new and old) show it. */
	private String[] descriptions() {
		// The new detail screen takes a goods id and a shop id, the old one only the goods id;
		// both pass their description to a WebView with loadDataWithBaseURL, and the wait lasts
		// until both have.
		Activity detail = Screens.start(new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "12")
				.putExtra("sp_id", "8"));
		Activity old = Screens.start(new Intent(app, OldGoodsDetailActivity.class).putExtra("goods_id", "12"));
		WebView[] views = { (WebView) detail.findViewById(R.id.descrip), (WebView) old.findViewById(R.id.descrip) };
		Screens.waitUntil(() -> shadowOf(views[0]).getLastLoadDataWithBaseURL() != null
				&& shadowOf(views[1]).getLastLoadDataWithBaseURL() != null);
		return new String[] { shadowOf(views[0]).getLastLoadDataWithBaseURL().data,
				shadowOf(views[1]).getLastLoadDataWithBaseURL().data };
	}

	@Test
	public void settingsChangeTheFontSizeAndTheUpdateCheck() {
		// The default is the large font: 18px text on 25px lines.
		for (String html : descriptions()) {
			assertTrue(html, html.contains("body{font-size:18px;line-height:25px}"));
		}
		Main3Activity home = home();
		// With the update check on, starting home offers an update once.
		Screens.waitUntil(() -> updateOffers() == 1);
		shadowOf(home).clickMenuItem(R.id.menu_set_up);
		Activity settings = Screens.follow(home);
		assertTrue(((CheckBox) settings.findViewById(R.id.update)).isChecked());
		// Turns the update check off and picks the second radio button, the small font.
		settings.findViewById(R.id.update).performClick();
		settings.findViewById(R.id.myRadioButton2).performClick();
		home();
		// A home start with the check off offers no update, so the count stays at 1.
		assertEquals(1, updateOffers());
		for (String html : descriptions()) {
			assertTrue(html, html.contains("body{font-size:12px;line-height:20px}"));
		}

		// Settings reached from the account screen read the same stored choices, so the check is
		// still off.
		Activity account = account();
		account.findViewById(R.id.xitong_shezhi).performClick();
		settings = Screens.follow(account);
		assertFalse(((CheckBox) settings.findViewById(R.id.update)).isChecked());
		// Back to the large font with the check on; the next home start then shows a second offer.
		settings.findViewById(R.id.myRadioButton1).performClick();
		settings.findViewById(R.id.update).performClick();
		for (String html : descriptions()) {
			assertTrue(html, html.contains("body{font-size:18px;line-height:25px}"));
		}
		home();
		Screens.waitUntil(() -> updateOffers() == 2);
	}

	@Test
	public void sendFeedback() {
		Activity account = account();
		account.findViewById(R.id.yijian_fankui).performClick();
		Activity opinions = Screens.follow(account);
		// An empty comment is refused at once with a toast.
		opinions.findViewById(R.id.submit).performClick();
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		type(opinions, R.id.comment, "希望增加更多城市");
		type(opinions, R.id.contect, "13900000000");
		opinions.findViewById(R.id.submit).performClick();
		// The success alert comes after the request answers; its positive button closes the
		// screen.
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提交成功!谢谢您对我们的支持,我们将继续改进我们的软件!"
						.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(opinions::isFinishing);

		// sent again, the user cancels the wait and closes the screen: no dialog on the closed screen
		account.findViewById(R.id.yijian_fankui).performClick();
		Activity again = Screens.follow(account);
		type(again, R.id.comment, "希望增加更多城市");
		again.findViewById(R.id.submit).performClick();
		// The latest dialog is the wait dialog the submit opened.
		Dialog wait = ShadowDialog.getLatestDialog();
		wait.cancel();
		again.findViewById(R.id.head_button).performClick();
		boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true); // runs once the request's task is done
		Screens.waitUntil(() -> done[0]);
		// Runs the finished task's main-thread step; the latest dialog still being the cancelled
		// wait dialog shows that step opened no alert.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(wait, ShadowDialog.getLatestDialog());
	}

	private Activity aboutUs() {
		Activity account = account();
		// The account screen's header button opens the about screen.
		account.findViewById(R.id.head_button).performClick();
		return Screens.follow(account);
	}

	@Test
	public void aboutUsAndContactingSupport() {
		Activity about = aboutUs();
		// The about screen lists version 1.0 among its texts.
		assertTrue(Screens.texts(about.getWindow().getDecorView()).contains("软件版本号:1.0"));
		about.findViewById(R.id.sevice_phone_layout).performClick();
		// The phone row opens the dialer with the support number instead of placing a call.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		about.findViewById(R.id.sevice_email_layout).performClick();
		// The e-mail row wraps a send intent in a chooser titled 发送邮件, addressed to support with
		// the subject 问题反馈.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("发送邮件", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("问题反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void groupBuyingGuide() {
		Activity about = aboutUs();
		about.findViewById(R.id.sevice_help_layout).performClick();
		Activity guide = Screens.follow(about);
		assertEquals("团购说明", ((TextView) guide.findViewById(R.id.head_text)).getText().toString());
		// Read without waiting, so the guide loads its HTML during setup.
		String html = shadowOf((WebView) guide.findViewById(R.id.introduct)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("客户端暂时只能通过聚惠账户余额购买"));
	}

	@Test
	public void rateTheApp() {
		Activity account = account();
		account.findViewById(R.id.tuijian_pingfen).performClick();
		// First the market intent is simply recorded; with checkActivities on, a start that
		// resolves to no activity throws, and the screen answers with a toast instead.
		Intent market = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.welrolio.groupforpad", market.getDataString());
		shadowOf(app).checkActivities(true);
		account.findViewById(R.id.tuijian_pingfen).performClick();
		assertEquals("您还没有安装任何应用市场软件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companionApps() {
		Activity account = account();
		int[] soft = { R.id.soft_1, R.id.soft_2, R.id.soft_3 };
		// Each companion button on the account screen starts its download link at once.
		String[] apks = { "hotelpad", "MapPad", "PadConvert" };
		for (int i = 0; i < soft.length; i++) {
			account.findViewById(soft[i]).performClick();
			Intent download = shadowOf(account).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("https://download.mobile.example/app/android/" + apks[i] + ".apk", download.getDataString());
		}
		Activity more = Screens.start(new Intent(app, More.class));
		int[] buttons = { R.id.btnGroupon, R.id.btnMap, R.id.btnHotel, R.id.btn_lunch };
		// More's buttons use their own order and host, and the wait allows for a link that is
		// started later.
		apks = new String[] { "PadConvert", "MapPad", "hotelpad", "Blog" };
		for (int i = 0; i < buttons.length; i++) {
			more.findViewById(buttons[i]).performClick();
			Intent[] download = new Intent[1];
			Screens.waitUntil(() -> (download[0] = shadowOf(more).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, download[0].getAction());
			assertEquals("https://download.mobile.groupbuy.example/app/android/" + apks[i] + ".apk",
					download[0].getDataString());
		}
	}
}
