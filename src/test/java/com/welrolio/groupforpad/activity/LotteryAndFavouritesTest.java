/*
 * Checks joining a lottery deal with phone verification, listing one's lottery numbers, and
 * adding, opening and deleting favourites. Each test signs up a fresh user whose name comes from
 * nanoTime, so no test sees another's lottery entries or favourites. Results arrive
 * asynchronously, so the helpers wait for a toast count to rise, a dialog title to match, or an
 * adapter to appear before asserting. Deal pages are opened with goods_id and sp_id extras, as
 * from the map.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.TodaysGoods;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: lottery deals and favourites (jobs 28, 29, 51, 52). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LotteryAndFavouritesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast it brings. */
	private static String toastOf(Activity a, int button) {
		// The count is taken before the click, so a toast with the same text as an earlier one
		// still counts as new.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(button).performClick();
		Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void newUser() {
		// The nanoTime is written in base 36 to keep the name short, for example 35 becomes "z".
		Screens.signUp("t6" + Long.toString(System.nanoTime(), 36), "pw1234");
	}

	/** The deal page as the map opens it, once loaded. */
	private Activity detail(String goodsId, String spId) {
		// The page counts as loaded once the favourite button has a click listener; before that,
		// clicks would do nothing.
		Activity detail = Screens.start(new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", goodsId)
				.putExtra("sp_id", spId));
		Screens.waitUntil(() -> detail.findViewById(R.id.shoucang_btn).hasOnClickListeners());
		return detail;
	}

	private static AlertDialog dialogTitled(String title) {
		// String.valueOf turns a missing title into "null", so the comparison fails instead of
		// throwing.
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String phone() {
		// 10000000 plus a value in [0, 90000000) always gives eight digits, so the number always
		// has eleven digits starting with 139.
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	@Test
	public void joinALotteryWithPhoneVerification() {
		Activity detail = detail("13", "4");
		// Signed out, the buy button only toasts please_login and starts SignInActivity.
		assertEquals(app.getString(R.string.please_login), toastOf(detail, R.id.buy_btn));
		assertEquals(SignInActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		newUser();
		detail.findViewById(R.id.buy_btn).performClick();
		Activity lottery = Screens.follow(detail);
		assertEquals("获取验证码", ((TextView) lottery.findViewById(R.id.check_phone_btn)).getText().toString());
		// Asking for a code with an empty phone field is refused with a toast.
		assertEquals("请填写手机号！", toastOf(lottery, R.id.check_phone_btn));
		String phone = phone();
		type(lottery, R.id.phone_et, phone);
		lottery.findViewById(R.id.check_phone_btn).performClick();
		Screens.waitUntil(() -> lottery.findViewById(R.id.check_layout).getVisibility() == View.VISIBLE);
		assertEquals("请填写验证码！", toastOf(lottery, R.id.zbuy));
		// Screens.stub returns the code expected for this phone; the next line picks a wrong code
		// that is certain to differ from it.
		String code = Screens.stub("smscode", "mobile", phone);
		type(lottery, R.id.check_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastOf(lottery, R.id.zbuy));
		type(lottery, R.id.check_code, code);
		lottery.findViewById(R.id.zbuy).performClick();
		// Choosing to view the list finishes the lottery screen and starts LettoryListActivity,
		// carrying deal 13 as the "group" extra.
		dialogTitled("抽奖成功,是否查看抽奖号列表?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(lottery::isFinishing);
		Intent list = shadowOf(lottery).getNextStartedActivity();
		assertEquals(LettoryListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(13, ((TodaysGoods) list.getSerializableExtra("group")).getGoodId());
	}

	@Test
	public void seeMyLotteryNumbers() {
		newUser();
		Activity detail = detail("14", "2");
		detail.findViewById(R.id.buy_btn).performClick();
		Activity lottery = Screens.follow(detail);
		String phone = phone();
		type(lottery, R.id.phone_et, phone);
		lottery.findViewById(R.id.check_phone_btn).performClick();
		Screens.waitUntil(() -> lottery.findViewById(R.id.check_layout).getVisibility() == View.VISIBLE);
		type(lottery, R.id.check_code, Screens.stub("smscode", "mobile", phone));
		lottery.findViewById(R.id.zbuy).performClick();
		// Declining the list here sets up the second click on buy, which must then show the
		// already-joined dialog.
		dialogTitled("抽奖成功,是否查看抽奖号列表?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.waitUntil(lottery::isFinishing);

		detail.findViewById(R.id.buy_btn).performClick();
		dialogTitled("您已经参加过该抽奖,是否查看抽奖号列表?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(detail::isFinishing);
		ListView numbers = ((LettoryListActivity) Screens.follow(detail)).getListView();
		Screens.waitUntil(() -> numbers.getAdapter() != null);
		assertEquals(1, numbers.getAdapter().getCount());
		String row = Screens.texts(numbers.getAdapter().getView(0, null, numbers));
		// A row is the label, a six-digit lottery number and a yyyy-MM-dd date, each followed by a
		// newline.
		assertTrue(row, row.matches("参与活动\n\\d{6}\n\\d{4}-\\d{2}-\\d{2}\n"));
	}

	private ListView favourites() {
		// Goes through the account screen's collect button, as a user would, and returns the
		// favourites activity's list.
		Activity account = Screens.start(new Intent(app, MyWelroLioActivity.class));
		account.findViewById(R.id.welrolio_collect_btn).performClick();
		return ((MyFavoritesActivity) Screens.follow(account)).getListView();
	}

	/** Signs up and marks deal 6 a favourite on its page. */
	private void favourDeal6() {
		newUser();
		ListView none = favourites();
		Screens.waitUntil(() -> "您还没有收藏任何商品!".equals(ShadowToast.getTextOfLatestToast()));
		// For a user without favourites, no adapter is set at all.
		assertEquals(null, none.getAdapter());
		assertEquals("收藏成功", toastOf(detail("6", "3"), R.id.shoucang_btn));
	}

	@Test
	public void browseFavouritesAndOpenOne() {
		favourDeal6();
		ListView list = favourites();
		Screens.waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(Screens.texts(row).startsWith("牛排双人套餐\n结束时间:"));
		// The item click must start the deal page with goods_id "6" and the deal as todayGoods.
		list.performItemClick(row, 0, 0);
		// The list's context is the favourites activity, whose started intents are read next.
		Activity favs = (Activity) list.getContext();
		Intent open = shadowOf(favs).getNextStartedActivity();
		assertEquals("6", open.getStringExtra("goods_id"));
		assertEquals(6, ((TodaysGoods) open.getSerializableExtra("todayGoods")).getGoodId());
		Activity detail = Screens.start(open);
		Screens.waitUntil(() -> Screens.texts(detail.getWindow().getDecorView()).contains("塞纳西餐厅牛排双人套餐"));
	}

	@Test
	public void deleteAFavourite() {
		favourDeal6();
		ListView list = favourites();
		Screens.waitUntil(() -> list.getAdapter() != null);
		// The long-click listener is called directly with a freshly built row view for position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog ask = dialogTitled("删除收藏商品");
		assertEquals("确定删除？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming empties the adapter in place; reopening the favourites shows the
		// no-favourites toast again.
		Screens.waitUntil(() -> list.getAdapter().getCount() == 0);
		favourites();
		Screens.waitUntil(() -> "您还没有收藏任何商品!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
