/*
 * Tests the deal page reached from the home grid: its texts, the picture, description and shop-map
 * tabs, sharing, favourites, the buy and lottery flows, a cent-rounded saving, and an already
 * bought deal's description. open finds the deal's position in Main3Activity.currentGoodsList and
 * clicks that grid cell, then loaded waits for the description WebView to receive its HTML, which
 * marks the page as ready. next and answerYes poll for the next started intent and for the latest
 * alert dialog. server() reaches the app's GroupPurchase directly, so orders and lottery entries
 * can be set up that the page then reacts to.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-19 on a deal's page opened from the home grid, and job 46 (a bought deal's description). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GoodsDetailTest {

	/** Opens a deal of the home grid as Main3Activity opens it, once its page and description have come. */
	private static GoodsDetailActivity open(long goodsId) {
		// SelectCityTest.home() supplies the home screen with its deal grid filled.
		Main3Activity home = SelectCityTest.home();
		int position = 0;
		// A linear search with no bound, so a goodsId absent from the list ends in an
		// IndexOutOfBoundsException rather than a clean failure.
		while (Main3Activity.currentGoodsList.get(position).getGoodId() != goodsId) {
			position++;
		}
		((GridView) home.findViewById(R.id.main_gridview)).performItemClick(null, position, position);
		return loaded(Screens.follow(home));
	}

	private static <T extends Activity> T loaded(T page) {
		WebView description = (WebView) page.findViewById(R.id.descrip);
		// The last loadDataWithBaseURL stays null until the page has pushed its description HTML.
		Screens.waitUntil(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
		return page;
	}

	private static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		// Same polling pattern as in BuyScreenTest, which takes the started intent off the queue.
		Screens.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the dialog of that title and presses its "yes" button. */
	private static void answerYes(String title) {
		// Matching the title as well keeps the wait from answering an older dialog that is still
		// the latest.
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static GroupPurchase server() {
		// The same GroupPurchase instance the activities use, so data placed through it is what
		// the screens read.
		return ((GroupPurchaseApplication) RuntimeEnvironment.getApplication()).getGroupPurchase();
	}

	private static String newUser(String prefix) {
		// Up to eight digits from nanoTime keep names unique across tests on the shared server.
		String name = prefix + System.nanoTime() % 100000000;
		Screens.signUp(name, "secret");
		return name;
	}

	@Test
	public void detailShowsTheDealWithItsPictureDescriptionAndShopMap() throws Exception {
		// The map tab is an embedded activity, reached at the end through getLocalActivityManager.
		Screens.allowEmbeddedActivities();
		GoodsDetailActivity detail = open(1);
		// All texts of the window joined by newlines; each expected text is searched with a
		// trailing newline, so it must end a view's text.
		String shown = Screens.texts(detail.getWindow().getDecorView());
		// other tests buy this deal on the shared server, so its count is read from the server
		String bought = ((Group<TodaysGoods>) server().getGoodsDetail("1", false)).get(0).getGoodBought();
		// Prices, refund flags, the shop name and the address are all checked against the same
		// text dump.
		for (String text : new String[] { "重庆老火锅双人套餐，含锅底、精选肉类及蔬菜拼盘", "￥88.0", "已有" + bought + "人购买", "￥198.0",
				"￥110.0", "支持七天退款", "支持过期退款", "蜀香老火锅朝阳门店", "北京市海淀区中关村大街27号" }) {
			assertTrue(text, shown.contains(text + "\n"));
		}
		View picture = detail.findViewById(R.id.good_image_view);
		View description = detail.findViewById(R.id.xiangqing_view);
		View map = detail.findViewById(R.id.ditu_view);
		detail.findViewById(R.id.detail_btn2).performClick();
		// View.GONE is 8 and View.VISIBLE is 0, so the three visibilities must read 808 with only
		// the description shown.
		assertEquals("" + View.GONE + View.VISIBLE + View.GONE,
				"" + picture.getVisibility() + description.getVisibility() + map.getVisibility());
		String html = shadowOf((WebView) detail.findViewById(R.id.descrip)).getLastLoadDataWithBaseURL().data;
		// The HTML must carry the page's font style as well as the deal's own content.
		assertTrue(html, html.contains("body{font-size:18px;line-height:25px}") && html.contains("鸳鸯锅底1份"));

		detail.findViewById(R.id.detail_btn3).performClick();
		assertEquals("" + View.GONE + View.GONE + View.VISIBLE,
				"" + picture.getVisibility() + description.getVisibility() + map.getVisibility());
		// The overlay at index 0 holds the shop pins.
		MapView shops = (MapView) detail.getLocalActivityManager().getActivity("address").findViewById(R.id.map_view);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) shops.getOverlays().get(0);
		assertEquals(2, pins.size());
		// Coordinates are in microdegrees, so dividing by 1000 keeps thousandths, for example a
		// latitude of 39924xxx reads 39924.
		assertEquals("01 39924 116435", pins.getItem(0).getTitle() + " " + pins.getItem(0).getPoint().getLatitudeE6() / 1000
				+ " " + pins.getItem(0).getPoint().getLongitudeE6() / 1000);
		assertEquals("02 39983 116316", pins.getItem(1).getTitle() + " " + pins.getItem(1).getPoint().getLatitudeE6() / 1000
				+ " " + pins.getItem(1).getPoint().getLongitudeE6() / 1000);

		detail.findViewById(R.id.detail_btn1).performClick();
		assertEquals(View.VISIBLE, picture.getVisibility());

		// a deal the pad can't pay for, opened as the home map opens it
		Button buy = (Button) loaded(Screens.start(new Intent(detail, GoodsDetailActivity.class)
				.putExtra("goods_id", "15").putExtra("sp_id", "2"))).findViewById(R.id.buy_btn);
		// Goods 15 with sp_id 2 is opened directly; its buy button is labelled as unsupported and
		// disabled.
		assertEquals("PAD不支持 false", buy.getText() + " " + buy.isEnabled());
	}

	@Test
	public void closingThePageStopsTheCountdown() throws InterruptedException {
		// Built straight from an intent, without the home grid, so the controller can drive the
		// lifecycle.
		ActivityController<GoodsDetailActivity> page = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", "1")
						.putExtra("sp_id", "1")).setup();
		TextView rest = (TextView) loaded(page.get()).findViewById(R.id.rest_time);
		// The countdown has written at least once before the page is closed.
		Screens.waitUntil(() -> rest.getText().length() > 0);
		page.get().findViewById(R.id.head_button).performClick();
		// The page is closed and destroyed; any countdown still running would change rest_time
		// after this point.
		page.pause().stop().destroy();
		String shown = rest.getText().toString();
		// Long enough for a pending countdown update to fall due; idle() then runs whatever the
		// main looper has due.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// An unchanged text shows the countdown stopped with the page.
		assertEquals(shown, rest.getText().toString());
	}

	@Test
	public void dealIsSharedAndKeptAsAFavourite() {
		GoodsDetailActivity detail = open(1);
		detail.findViewById(R.id.fenxiang_btn).performClick();
		// Sharing goes through a system chooser that wraps an ACTION_SEND text intent.
		Intent chooser = next(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到这里", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain 分享", send.getAction() + " " + send.getType() + " "
				+ send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("好团购北京团购:老火锅双人餐我觉得很不错,你也来看看吧,地址:http://m.groupbuy.example/action/index.php/show_one_info/id/1",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// The favourite state is read from the left compound drawable's resource id.
		assertEquals(R.drawable.shoucang_no_btn, icon(detail));
		detail.findViewById(R.id.shoucang_btn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shoucang_yes_btn, icon(detail));
		// A second page opened with the same intent must read the stored favourite state; tapping
		// there removes it.
		GoodsDetailActivity again = loaded(Screens.start(detail.getIntent()));
		assertEquals(R.drawable.shoucang_yes_btn, icon(again));
		again.findViewById(R.id.shoucang_btn).performClick();
		assertEquals("已经取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shoucang_no_btn, icon(again));
	}

	private static int icon(Activity detail) {
		// Index 0 of getCompoundDrawables is the left drawable.
		return shadowOf(((Button) detail.findViewById(R.id.shoucang_btn)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void buyingAsksToSignInThenOpensTheOrderFormOrTheUnpaidOrder() throws Exception {
		GoodsDetailActivity detail = open(1);
		View buy = detail.findViewById(R.id.buy_btn);
		// Nobody is signed in, so buying shows the login toast and opens SignInActivity.
		buy.performClick();
		assertEquals(detail.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(SignInActivity.class.getName(), next(detail).getComponent().getClassName());

		// After signing up, the same button opens the order form for deal 1.
		String name = newUser("buyer");
		buy.performClick();
		Intent form = next(detail);
		assertEquals(BuyActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(1, ((TodaysGoods) form.getSerializableExtra("group")).getGoodId());

		// The password is sent MD5-hashed, as the signed-up user's is. The unpaid order this
		// creates makes the next tap offer payment instead of the form.
		String trade = server().getTradeInfo("0", name, MD5.toMD5("secret"), "", "1", "3", "", "1", "13900000000")
				.getTrade_number();
		buy.performClick();
		answerYes("您有该商品未完成付款的订单,是否去付款?");
		Intent order = next(detail);
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		// The order detail opens for exactly that unpaid trade.
		assertEquals(trade, order.getStringExtra("order_id"));
	}

	@Test
	public void lotteryDealOpensTheEntryFormOrOffersTheNumbersOnceEntered() throws Exception {
		String name = newUser("lucky");
		GoodsDetailActivity detail = open(4);
		Button draw = (Button) detail.findViewById(R.id.buy_btn);
		// Deal 4 is a lottery, so its buy button carries the lottery label.
		assertEquals("抽奖", draw.getText().toString());
		draw.performClick();
		Intent entry = next(detail);
		assertEquals(BuyLettoryActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(4, ((TodaysGoods) entry.getSerializableExtra("group")).getGoodId());

		// A 139 prefix plus eight digits from nanoTime gives an eleven-digit number unlikely to
		// have entered before.
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		String password = MD5.toMD5("secret");
		// The server's code for the join query is checked before anything is entered.
		assertEquals(58, server().getLotteryMyjoin("4", phone, name, password).getCode());
		// The SMS code is stubbed for this phone and then submitted, which enters the user in the
		// lottery.
		server().getLotteryCheckCode("4", Screens.stub("smscode", "mobile", phone), phone, name, password);
		draw.performClick();
		answerYes("您已经参加过该抽奖,是否查看抽奖号列表?");
		Intent numbers = next(detail);
		assertEquals(LettoryListActivity.class.getName(), numbers.getComponent().getClassName());
		assertEquals(4, ((TodaysGoods) numbers.getSerializableExtra("group")).getGoodId());
		// Opening the number list also closes the deal page.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void savingIsRoundedToTheCent() throws Exception {
		// Storing this city makes the home grid list its deals, among them deal 41.
		DredgeCity hangzhou = new DredgeCity();
		hangzhou.setId("2424");
		hangzhou.setName_ch("杭州");
		Preferences.storeDredgeCity(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit(), hangzhou);
		GoodsDetailActivity detail = open(41);
		// The saving is shown rounded to the cent.
		assertEquals("￥2.6", ((TextView) detail.findViewById(R.id.saving)).getText().toString());
	}

	@Test
	public void boughtDealsDescriptionIsShownAgain() {
		// The bought deal's page is opened directly with only goods_id, and it is read once its
		// description has been loaded.
		Activity old = loaded(Screens.start(new Intent(RuntimeEnvironment.getApplication(), OldGoodsDetailActivity.class)
				.putExtra("goods_id", "5")));
		String html = shadowOf((WebView) old.findViewById(R.id.descrip)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("body{font-size:18px;line-height:25px}") && html.contains("生蚝、三文鱼、烤虾等百余种海鲜"));
	}
}
