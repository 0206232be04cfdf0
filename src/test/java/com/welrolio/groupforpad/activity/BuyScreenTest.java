/*
 * Exercises the order form, from the goods detail through its sub-screens to the order submit,
 * under Robolectric in a landscape pad configuration. openBuy builds the form from the intent the
 * detail screen actually fires. open and back reproduce the lifecycle around a sub-screen: the
 * form is paused while the sub-screen is shown and resumed once it finished, so the form's resume
 * handling runs as it does in the app. Tests first sign up a fresh user, and the static helpers
 * user, fill and text are shared with the address tests. Values that come from the server are
 * awaited with Screens.waitUntil.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.TradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20-26: the order form, its sub-screens and the order submit (BuyActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BuyScreenTest {

	/** Opens the goods' detail, taps buy (canCreateOrder answers 5) and waits for the order form. */
	static ActivityController<BuyActivity> openBuy(String goodsId) {
		// setup() runs create, start, resume and visible. A non-empty balance in rest_fee is taken
		// as the sign that the form finished loading.
		ActivityController<BuyActivity> buy = Robolectric.buildActivity(BuyActivity.class, buyIntent(goodsId)).setup();
		Screens.waitUntil(() -> text(buy.get(), R.id.rest_fee).length() > 0);
		return buy;
	}

	/** The intent with which the goods' detail opens the order form. */
	static Intent buyIntent(String goodsId) {
		// sp_id is always "1" here; openBuy passes only the goods id.
		Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("goods_id", goodsId).putExtra("sp_id", "1"));
		// The buy button gets its listener only once the detail has loaded, so an earlier click
		// would do nothing.
		Screens.waitUntil(() -> detail.findViewById(R.id.buy_btn).hasOnClickListeners());
		detail.findViewById(R.id.buy_btn).performClick();
		// A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// consumes the queued intent, so each started intent is returned once.
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps a row of the order form, which pauses it, and returns the sub-screen it opened. */
	static <T extends Activity> T open(ActivityController<BuyActivity> buy, int row) {
		// The click queues the sub-screen; pausing the form then mirrors it leaving the foreground
		// before the sub-screen is taken.
		buy.get().findViewById(row).performClick();
		buy.pause();
		return Screens.follow(buy.get());
	}

	/** Comes back to the order form once the sub-screen closed. */
	static void back(ActivityController<BuyActivity> buy, Activity sub) {
		// The sub-screen must have closed itself before the form is resumed, otherwise the test
		// fails here.
		assertTrue(sub.isFinishing());
		buy.resume();
	}

	/**
	 * Reads a view's text as a String; the view behind id must be a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String user() {
		// nanoTime modulo 1e9 keeps up to nine digits, for example 1234567890123 gives
		// t7u567890123, so names rarely collide on the server that tests share.
		String name = "t7u" + System.nanoTime() % 1000000000L;
		Screens.signUp(name, "123456");
		return name;
	}

	@Test
	public void orderFormShowsThePriceBreakdownForTheCount() {
		// Makes the server report a balance of 66.50 for the new user, which the form shows in
		// rest_fee.
		Screens.stub("balance", "user", user(), "amount", "66.50");
		BuyActivity buy = openBuy("23").get();
		assertEquals("纯棉围巾", text(buy, R.id.goods_title));
		assertEquals("29.0", text(buy, R.id.price));
		assertEquals("66.50", text(buy, R.id.rest_fee));

		((TextView) buy.findViewById(R.id.count)).setText("1");
		// One piece at 29.0 gives total 29.0, and adding the 8.00 delivery fee gives total_fee
		// 37.0.
		assertEquals("29.0", text(buy, R.id.total));
		assertEquals("8.00", text(buy, R.id.send_fee));
		assertEquals("37.0", text(buy, R.id.total_fee));
		// From two pieces on the delivery is free.
		((TextView) buy.findViewById(R.id.count)).setText("2");
		// Two pieces give 2 × 29.0 = 58.0, with the delivery row hidden.
		assertEquals(View.GONE, buy.findViewById(R.id.send_fee_layout).getVisibility());
		assertEquals("58.0", text(buy, R.id.total_fee));
		// Over the four a user may buy: clamped, with a toast.
		((TextView) buy.findViewById(R.id.count)).setText("9");
		// The typed 9 is rewritten to 4, so the fee becomes 4 × 29.0 = 116.0.
		assertEquals("4", text(buy, R.id.count));
		assertEquals("您最多只能购买4件商品", ShadowToast.getTextOfLatestToast());
		assertEquals("116.0", text(buy, R.id.total_fee));
	}

	@Test
	public void subGoodsCombinationSetsTheCount() {
		user();
		ActivityController<BuyActivity> buy = openBuy("7");
		// Goods 7 has sub-goods, so the count field is hidden and the count button opens the
		// selector instead.
		assertEquals(View.GONE, buy.get().findViewById(R.id.count).getVisibility());
		SelectSubGoodsActivity select = open(buy, R.id.count_btn);
		ViewGroup rows = (ViewGroup) select.findViewById(R.id.item_layout);
		// L码 has unlimited stock: labelled with the four this user may buy.
		assertEquals("S码(3)\nM码(3)\nL码(4)\n", Screens.texts(rows));
		((TextView) rows.getChildAt(0).findViewById(R.id.count_et)).setText("5");
		// Typing 5 in a row with a stock of 3 is refused with a toast.
		assertEquals("最多买3件", ShadowToast.getTextOfLatestToast());
		((TextView) rows.getChildAt(1).findViewById(R.id.count_et)).setText("3");
		((TextView) rows.getChildAt(2).findViewById(R.id.count_et)).setText("1");
		// The head button submits the selection. The result below shows the first row ended at 3,
		// so 3 + 3 + 1 = 7 exceeds the total limit of 6.
		select.findViewById(R.id.head_button).performClick();
		assertEquals("最多买6个", ShadowToast.getTextOfLatestToast());
		((TextView) rows.getChildAt(2).findViewById(R.id.count_et)).setText("");
		// An empty field counts as none, so 3 + 3 = 6 is accepted and the selector closes.
		select.findViewById(R.id.head_button).performClick();
		back(buy, select);
		assertEquals("6", text(buy.get(), R.id.count_btn));
		// 294.0 over 6 pieces is 49.0 each, with no delivery fee added.
		assertEquals("294.0", text(buy.get(), R.id.total_fee));
	}

	@Test
	public void deliveryOrderNeedsTypeAddressTimeAndMobileThenIsSubmitted() {
		user();
		ActivityController<BuyActivity> buy = openBuy("3");
		BuyActivity form = buy.get();
		// Goods 3 needs a type; the spinner opens an alert dialog, and item 0 picks the first
		// type.
		form.findViewById(R.id.spinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("麻辣", text(form, R.id.spinner));
		((TextView) form.findViewById(R.id.count)).setText("3");
		// Three pieces give 117.0, which is 39.0 each.
		assertEquals("117.0", text(form, R.id.total_fee));
		// Submitting without an address is refused before anything else is checked.
		form.findViewById(R.id.zbuy).performClick();
		assertEquals("请先设置配送地址!", ShadowToast.getTextOfLatestToast());

		// Job 23: no address yet, so one is added from the list, then chosen.
		SendAddressListActivity list = open(buy, R.id.send_address_layout);
		// The list has no addresses yet, so its setting view appears once the server has answered.
		Screens.waitUntil(() -> list.findViewById(R.id.setting).getVisibility() == View.VISIBLE);
		assertEquals("您还没有设置配送地址!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.setting).performClick();
		DeliveryAddressAddActivity add = Screens.follow(list);
		fill(add, "王五", "100020", "北京市朝阳区建国路88号", "13912345678");
		add.findViewById(R.id.add).performClick();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The list refills after the add screen saves; the new row's select button then picks the
		// address and closes the list.
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.sel_btn).performClick();
		back(buy, list);
		assertEquals("北京市朝阳区建国路88号", text(form, R.id.send_address));

		// Job 24.
		SendWayActivity way = open(buy, R.id.send_time_layout);
		((RadioButton) way.findViewById(R.id.way_3)).setChecked(true);
		// Submitting the way screen closes it, and the chosen option's text is copied into
		// send_time.
		way.findViewById(R.id.submit).performClick();
		back(buy, way);
		assertEquals("只双休日、假日送货物（工作日不用送）", text(form, R.id.send_time));

		// Type, address and time are set, so the mobile number is now what blocks the order.
		form.findViewById(R.id.zbuy).performClick();
		assertEquals("请正确填写手机号以便我们及时联系您!", ShadowToast.getTextOfLatestToast());
		// Job 25.
		SendContactActivity contact = open(buy, R.id.context_layout);
		((TextView) contact.findViewById(R.id.contact)).setText("12912345678");
		// A number starting with 129 is refused and the screen stays open; the 139 number below is
		// accepted.
		contact.findViewById(R.id.submit).performClick();
		assertEquals("联系电话不能为空或者格式不对", ShadowToast.getTextOfLatestToast());
		((TextView) contact.findViewById(R.id.contact)).setText("13912345678");
		contact.findViewById(R.id.submit).performClick();
		back(buy, contact);
		assertEquals("13912345678", text(form, R.id.context));

		// Job 26.
		form.findViewById(R.id.zbuy).performClick();
		// Once everything is set, the submit starts FinishActivity with the trade and the count as
		// extras.
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
		assertEquals(FinishActivity.class.getName(), next[0].getComponent().getClassName());
		TradeInfo trade = (TradeInfo) next[0].getSerializableExtra("trade");
		// The amount still owed matches the 117.0 total, formatted with two decimals.
		assertEquals("117.00", trade.getTrade_lack_money());
		assertEquals("3", next[0].getStringExtra("num"));
		// The form closes itself after handing over to FinishActivity.
		assertTrue(form.isFinishing());
	}

	/**
	 * Sets the name, postcode, address and phone fields by id; an empty string leaves a field
	 * blank so validation can be exercised.
	 */
	static void fill(Activity form, String name, String code, String address, String phone) {
		((TextView) form.findViewById(R.id.name)).setText(name);
		((TextView) form.findViewById(R.id.code)).setText(code);
		((TextView) form.findViewById(R.id.address)).setText(address);
		((TextView) form.findViewById(R.id.phone)).setText(phone);
	}

	/** Slip S11: a cleared count used to crash the form when it came back from a sub-screen. */
	@Test
	public void clearedCountSurvivesASubScreen() {
		user();
		ActivityController<BuyActivity> buy = openBuy("1");
		((TextView) buy.get().findViewById(R.id.count)).setText("");
		// Clearing the count shows the minimum-one toast without rewriting the field.
		assertEquals("您一次最少需要购买1件商品", ShadowToast.getTextOfLatestToast());
		SendContactActivity contact = open(buy, R.id.context_layout);
		// The head button closes the contact screen without submitting.
		contact.findViewById(R.id.head_button).performClick();
		back(buy, contact);
		// After resuming, the total is 88.0, the price of one piece of goods 1.
		assertEquals("88.0", text(buy.get(), R.id.total));
	}

	/** Buy pressed while the goods info still loads does nothing; goods without a per-user limit are ordered. */
	@Test
	public void buyWaitsForTheGoodsInfoThenOrdersGoodsWithoutALimit() {
		user();
		// create() only, so the form is not yet started or resumed while its goods info is
		// loading.
		ActivityController<BuyActivity> buy = Robolectric.buildActivity(BuyActivity.class, buyIntent("9")).create();
		// The loading dialog shown on create is cancelled so the buy button can be pressed
		// underneath it.
		ShadowDialog.getLatestDialog().cancel();
		buy.get().findViewById(R.id.zbuy).performClick();
		// Pressing buy at this point neither submits nor closes the form.
		assertFalse(buy.get().isFinishing());
		// Finishing the lifecycle lets the goods info load as usual.
		buy.start().resume().visible();
		Screens.waitUntil(() -> text(buy.get(), R.id.rest_fee).length() > 0);
		SendContactActivity contact = open(buy, R.id.context_layout);
		((TextView) contact.findViewById(R.id.contact)).setText("13912345678");
		contact.findViewById(R.id.submit).performClick();
		back(buy, contact);
		// Only a mobile number was given, and goods 9 still gets through to FinishActivity.
		buy.get().findViewById(R.id.zbuy).performClick();
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> (next[0] = shadowOf(buy.get()).getNextStartedActivity()) != null);
		assertEquals(FinishActivity.class.getName(), next[0].getComponent().getClassName());
	}

	/** Slip S13: a count typed before a type was chosen used to let the order through. */
	@Test
	public void countWithoutTypeAsksForTheType() {
		user();
		// Goods 3 has types, and none has been chosen in this test.
		BuyActivity buy = openBuy("3").get();
		((TextView) buy.findViewById(R.id.count)).setText("2");
		buy.findViewById(R.id.zbuy).performClick();
		assertEquals("请先选择商品类型!", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the order did not go through.
		assertNull(shadowOf(buy).getNextStartedActivity());
		assertFalse(buy.isFinishing());
	}
}
