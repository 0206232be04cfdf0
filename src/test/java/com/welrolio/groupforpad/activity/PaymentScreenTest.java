/*
 * Drives the payment screen through Robolectric. order() stubs a balance for a test user, submits
 * a contact number, buys one coupon and waits until the amount still to pay has loaded. pay()
 * checks one payment RadioButton and then presses commit. One test leaves an order unpaid,
 * continues it from its detail and pays it from the balance; the other has a short balance that
 * falls through to the UnionPay plugin. The plugin's paid flag is static and shared by both tests,
 * so every test ends by setting it back to unpaid.
 */
package com.welrolio.groupforpad.activity;

import static com.welrolio.groupforpad.activity.BuyScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unionpay.upomp.bypay.UpompPayPlugin;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 27: paying a new or unpaid order (FinishActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PaymentScreenTest {

	/**
	 * setPaid is static state, so a test that sets it to true would otherwise make the next test's
	 * UnionPay payment succeed at once.
	 */
	@After
	public void unpaid() {
		UpompPayPlugin.setPaid(false);
	}

	/** A new user with the given balance orders one hot-pot coupon (88.00); returns the payment screen. */
	private static FinishActivity order(String balance) {
		// The balance stub carries the amount given here, which is the balance the payment screen
		// then shows.
		Screens.stub("balance", "user", BuyScreenTest.user(), "amount", balance);
		Activity contact = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SendContactActivity.class));
		((TextView) contact.findViewById(R.id.contact)).setText("13912345678");
		contact.findViewById(R.id.submit).performClick();
		BuyActivity buy = BuyScreenTest.openBuy("1").get();
		buy.findViewById(R.id.zbuy).performClick();
		FinishActivity finish = Screens.follow(buy);
		// The screen fills should_pay only once the order's figures have arrived, so a non-empty
		// text means the screen is ready to assert on.
		Screens.waitUntil(() -> text(finish, R.id.should_pay).length() > 0);
		return finish;
	}

	/**
	 * way is the id of a payment RadioButton; it must be checked before commit, because commit
	 * pays with whichever button is checked.
	 */
	private static void pay(FinishActivity finish, int way) {
		((RadioButton) finish.findViewById(way)).setChecked(true);
		finish.findViewById(R.id.commit).performClick();
	}

	@Test
	public void continuedOrderIsPaidFromTheBalance() {
		FinishActivity first = order("100");
		String tradeNo = text(first, R.id.order_num);
		// Goods, count, total, already paid, still to pay, balance.
		assertEquals("重庆老火锅双人套餐，含锅底、精选肉类及蔬菜拼盘|1|￥88.00|￥0.00|￥88.00|账户余额:￥100.00",
				String.join("|", text(first, R.id.title), text(first, R.id.count), text(first, R.id.total_price),
						text(first, R.id.payed), text(first, R.id.should_pay), text(first, R.id.pay_info_tv)));
		// A balance of 100 covers the 88.00 order, so the block for third-party payment stays
		// hidden.
		assertEquals(View.GONE, first.findViewById(R.id.third_pay_layout).getVisibility());
		// Leaving by head_button without paying keeps the order open, so it can be continued
		// below.
		first.findViewById(R.id.head_button).performClick();

		// Later the unpaid order is continued from its detail.
		OrderDetailActivity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("order_id", tradeNo));
		Screens.waitUntil(() -> detail.findViewById(R.id.continue_pay_btn).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.continue_pay_btn).performClick();
		FinishActivity finish = Screens.follow(detail);
		Screens.waitUntil(() -> text(finish, R.id.should_pay).length() > 0);
		assertEquals(tradeNo, text(finish, R.id.order_num));
		// way4 pays from the balance, and 100 covers 88.
		pay(finish, R.id.way4);
		Screens.waitUntil(finish::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		List<String> sent = new ArrayList<>();
		// Gathers the action of every broadcast the application sent, so the check below covers
		// the payment screen, the order detail and the order list together.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.toString(), sent.containsAll(List.of("com.welrolio.groupforpad.activity.FinishActivity",
				"com.welrolio.grouppurchase.activity.ORDERDETAIL", "com.welrolio.groupforpad.activity.OrdersActivity")));
		// The detail screen that continued the payment is closed as well.
		assertTrue(detail.isFinishing());
		// The order's tickets.
		TicketsActivity tickets = Screens.follow(finish);
		ListView list = (ListView) tickets.findViewById(android.R.id.list);
		Screens.waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void shortBalanceOffersUnionPay() {
		FinishActivity finish = order("20");
		// 88.00 minus a balance of 20.00 leaves 68.00 to pay, which the toast below repeats.
		assertEquals("账户余额:￥20.00,余额不足,还需支付￥68.00", text(finish, R.id.pay_info_tv));
		assertEquals(View.VISIBLE, finish.findViewById(R.id.third_pay_layout).getVisibility());
		// With the balance too low, way2 is checked in advance.
		assertEquals(R.id.way2, ((RadioGroup) finish.findViewById(R.id.pay_way_list)).getCheckedRadioButtonId());

		// Insisting on the balance only gives a toast with the 68.00 still missing, and nothing is
		// paid.
		pay(finish, R.id.way4);
		Screens.waitUntil(() -> "账户余额不足，还需支付68.00元".equals(ShadowToast.getTextOfLatestToast()));
		pay(finish, R.id.way2);
		// While setPaid is false the plugin reports an unfinished payment, and the screen stays
		// open for another try.
		Screens.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(finish.isFinishing());

		// Once the plugin reports paid, the screen opens the order detail and closes itself, and
		// the detail no longer offers continue_pay_btn.
		UpompPayPlugin.setPaid(true);
		pay(finish, R.id.way2);
		OrderDetailActivity detail = Screens.follow(finish);
		assertTrue(finish.isFinishing());
		Screens.waitUntil(() -> "付款进行中，请稍后刷新订单列表查看".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.continue_pay_btn).getVisibility());
	}
}
