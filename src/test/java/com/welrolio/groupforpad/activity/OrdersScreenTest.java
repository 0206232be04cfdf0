/*
 * Tests the orders list, order detail, payment, cancelling, sub-goods, delivery tracking, reviews
 * and lookup by order number. Before each test a new user signs up through the application's
 * GroupPurchase. Orders are created and paid directly through that API (buy, buyDelivered, pay),
 * and only then opened in the UI via openOrders. offline() swaps the application's GroupPurchase
 * for one aimed at an unresolvable host, so the screens after it must fall back to what they
 * cached. Screens.stub sets the balance and shipping data the server answers with.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.utils.MD5;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 40-45 and 47 (orders and reviews), and slip S12, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrdersScreenTest {

	/**
	 * Static so it keeps counting across tests; it separates names whose nanoTime remainders
	 * happen to match.
	 */
	private static int users;

	private GroupPurchase gp;
	private String name;
	/**
	 * API calls take the MD5 of the password, while the UI sign-in in openOrders types the plain
	 * "secret".
	 */
	private final String pw = MD5.toMD5("secret");

	@Before
	public void signUp() throws Exception {
		gp = ((GroupPurchaseApplication) RuntimeEnvironment.getApplication()).getGroupPurchase();
		// The remainder keeps at most eight digits, giving names such as o12345678_0.
		name = "o" + System.nanoTime() % 100000000 + "_" + users++;
		gp.signUp(name + "@example.com", name, pw, "0");
	}

	private String buy(String goods, String count) throws Exception {
		// Only the user, the goods id, the count and the phone vary; the other arguments are fixed
		// for every order.
		return gp.getTradeInfo("0", name, pw, "", goods, "3", "", count, "13900000000").getTrade_number();
	}

	@SuppressWarnings("unchecked")
	private String buyDelivered(String goods, String subgoods, String count) throws Exception {
		// An address is added on every call, and the first one in the returned list is used. Each
		// test calls this once, so that is the one just added.
		long address = ((List<DeliveryAddress>) gp.addMyAddress(name, pw, "", "张三", "100020", "北京市朝阳区望京街1号",
				"13900000000")).get(0).getAddressId();
		return gp.getTradeInfo("0", name, pw, subgoods, goods, "3", String.valueOf(address), count, "13900000000")
				.getTrade_number();
	}

	private String pay(String trade, String amount) throws Exception {
		// The balance is set to the amount first, so the payment that follows can go through.
		Screens.stub("balance", "user", name, "amount", amount);
		gp.payTradeInfo(name, pw, trade);
		return trade;
	}

	@SuppressWarnings("unchecked")
	private WelroLioOrder serverOrder(String trade) throws Exception {
		// The lookup is by trade number, and the first order returned is taken.
		return ((Group<WelroLioOrder>) gp.getMyAllOrders(name, pw, "", trade, "", "")).get(0);
	}

	/** Signs in and opens the order list from the account screen. */
	private OrdersActivity openOrders() {
		Screens.signIn(name, "secret");
		Activity my = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWelroLioActivity.class));
		my.findViewById(R.id.welrolio_order_btn).performClick();
		OrdersActivity orders = Screens.follow(my);
		Screens.waitUntil(() -> orders.getListView().getAdapter() != null);
		return orders;
	}

	/**
	 * The .invalid domain never resolves, so every request fails and the screens fall back to
	 * their cache.
	 */
	private static void offline(Activity a) {
		((GroupPurchaseApplication) a.getApplication())
				.setGroupPurchase(new GroupPurchase(GroupPurchase.createHttpApi("offline.invalid", "1.0", false)));
	}

	@Test
	public void listUnpaidAndPaidOrdersPageByPageAndOfflineFromTheCache() throws Exception {
		// Opened signed out, the orders screen starts the LOGIN action and finishes.
		Activity out = Screens.start(new Intent("com.welrolio.groupforpad.activity.ORDERS"));
		assertEquals("com.welrolio.groupforpad.activity.LOGIN", shadowOf(out).getNextStartedActivity().getAction());
		assertTrue(out.isFinishing());

		OrdersActivity orders = openOrders();
		assertTrue(ShadowToast.showedToast("您还没有订单!"));
		// Three unpaid orders of goods 10 and one paid order of goods 12. At pagesize 2 the unpaid
		// tab first shows two rows plus a footer.
		for (int i = 0; i < 3; i++) {
			buy("10", "1");
		}
		pay(buy("12", "1"), "19.90");
		PreferenceManager.getDefaultSharedPreferences(orders).edit().putString("pagesize", "2").commit();
		ListView list = Screens.reload(orders, R.id.class_1);
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertTrue(Screens.texts(list).contains("未付款\n电影票单人\n数量 1\n总价 ￥35.0"));
		// Refresh: the list hears that its orders were cleared, and the reload keeps one footer.
		ListAdapter shown = list.getAdapter();
		shadowOf(orders).clickMenuItem(R.id.menu_flush);
		// Right after the refresh, the list's count must agree with its adapter's before the
		// reload replaces the adapter.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		Screens.waitUntil(() -> orders.getListView().getAdapter() != shown);
		assertEquals(1, list.getFooterViewsCount());

		// Stopping at the bottom again while the next page loads asks for it only once.
		int toasts = ShadowToast.shownToastCount();
		// Two idle stops at the bottom must raise only one loading toast. The second page then
		// brings the total to 3.
		orders.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		orders.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		Screens.waitUntil(() -> ShadowToast.showedToast("全部加载完毕"));
		assertEquals(3, list.getCount());

		// The paid tab holds only the one paid order.
		list = Screens.reload(orders, R.id.class_2);
		assertEquals(1, list.getCount());
		assertTrue(Screens.texts(list).contains("已付款\n精致洗车"));

		offline(orders);
		// Offline, the unpaid tab still shows its three cached orders together with the offline
		// toast.
		list = Screens.reload(orders, R.id.class_1);
		assertTrue(ShadowToast.showedToast("现在给您显示的是离线数据!"));
		assertEquals(3, list.getCount());
		assertTrue(Screens.texts(list).contains("电影票单人"));
	}

	@Test
	public void orderDetailShowsWhatIsLeftToPayOrThatItIsBought() throws Exception {
		// Two units at 35.0 each, so the detail shows ￥70.0 and 70.0 left to pay.
		String unpaid = buy("10", "2");
		String paid = pay(buy("12", "1"), "19.90");
		OrdersActivity orders = openOrders();
		OrderDetailActivity detail = Screens.openRow(orders, 0);
		assertEquals(unpaid, Screens.text(detail, R.id.order_num));
		assertEquals("星光影城2D电影票单人", Screens.text(detail, R.id.title));
		assertEquals("￥70.0", Screens.text(detail, R.id.total));
		assertEquals("还需支付70.0元", Screens.text(detail, R.id.state));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.continue_pay_layout).getVisibility());
		// The review button stays hidden until the order is paid.
		assertEquals(View.GONE, detail.findViewById(R.id.head_right_button).getVisibility());

		Screens.reload(orders, R.id.class_2);
		detail = Screens.openRow(orders, 0);
		assertEquals(paid, Screens.text(detail, R.id.order_num));
		assertEquals("购买成功", Screens.text(detail, R.id.state));
		assertEquals(View.GONE, detail.findViewById(R.id.continue_pay_layout).getVisibility());
		assertEquals("不配送", Screens.text(detail, R.id.send_state_1));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.head_right_button).getVisibility());
	}

	@Test
	public void continuePayingOpensThePaymentOfThatOrder() throws Exception {
		String trade = buy("10", "1");
		OrderDetailActivity detail = Screens.openRow(openOrders(), 0);
		detail.findViewById(R.id.continue_btn).performClick();
		FinishActivity finish = Screens.follow(detail);
		assertEquals(trade, Screens.text(finish, R.id.order_num));
		// One unit of goods 10, so 35.00 is due.
		Screens.waitUntil(() -> Screens.text(finish, R.id.should_pay).equals("￥35.00"));
	}

	@Test
	public void cancelAnUnpaidOrderButNotOneThatGotPaid() throws Exception {
		String first = buy("10", "1");
		String second = buy("10", "1");
		OrdersActivity orders = openOrders();
		// Row 0 is the newer order, second, which is the one that ends up cancelled with status 3.
		OrderDetailActivity detail = Screens.openRow(orders, 0);
		ListAdapter before = orders.getListView().getAdapter();
		detail.findViewById(R.id.cancle_btn).performClick();
		Screens.waitUntil(detail::isFinishing);
		assertEquals("订单取消成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, serverOrder(second).getOrderStatus());
		// After the cancel the list is reloaded with a new adapter and holds one order.
		Screens.waitUntil(() -> orders.getListView().getAdapter() != before);
		assertEquals(1, orders.getListView().getCount());

		detail = Screens.openRow(orders, 0);
		// first is paid behind the open detail screen, so the cancel is refused and the screen
		// stays open.
		pay(first, "35");
		detail.findViewById(R.id.cancle_btn).performClick();
		Screens.waitUntil(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals(2, serverOrder(first).getOrderStatus());
	}

	@Test
	public void subGoodsOfAnOrderAreListed() throws Exception {
		// Sub-goods 71 ×1 and 72 ×2 give the total count of 3.
		buyDelivered("7", "[{\"subgoods_id\":\"71\",\"buy_count\":\"1\"},{\"subgoods_id\":\"72\",\"buy_count\":\"2\"}]", "3");
		OrderDetailActivity detail = Screens.openRow(openOrders(), 0);
		assertEquals("3", Screens.text(detail, R.id.count));
		detail.findViewById(R.id.order_count_layout).performClick();
		GroupTypeInfoActivity types = Screens.follow(detail);
		Screens.waitUntil(() -> types.getListView().getCount() == 2);
		assertTrue(Screens.texts(types.getListView()).contains("S码\n数量:1\nM码\n数量:2"));
	}

	@Test
	public void trackTheDeliveryAndReadItsCachedCopyOffline() throws Exception {
		String trade = pay(buyDelivered("8", "", "1"), "79");
		// The first shipping entry shows as sent; adding stat 2 below makes it show as signed for.
		Screens.stub("ship", "trade_no", trade, "company", "顺丰速运", "no", "SF1001");
		OrdersActivity orders = openOrders();
		Screens.reload(orders, R.id.class_2);
		OrderDetailActivity detail = Screens.openRow(orders, 0);
		assertEquals("时间不限", Screens.text(detail, R.id.delivery_time));
		assertTrue(Screens.text(detail, R.id.delivery_address).startsWith("北京市朝阳区望京街1号"));
		assertEquals("已发货(顺丰速运)", Screens.text(detail, R.id.send_state));
		detail.findViewById(R.id.send_state_layout).performClick();
		DeliveryInfoActivity delivery = Screens.follow(detail);
		Screens.waitUntil(() -> delivery.getListView().getCount() == 1);
		assertEquals("顺丰速运", Screens.text(delivery, R.id.send_name));
		assertEquals("SF1001", Screens.text(delivery, R.id.send_message));
		assertTrue(Screens.texts(delivery.getListView()).contains("已发货"));

		Screens.stub("ship", "trade_no", trade, "company", "顺丰速运", "no", "SF1001", "stat", "2");
		Screens.reload(orders, R.id.class_2);
		detail = Screens.openRow(orders, 0);
		assertEquals("已签收(顺丰速运)", Screens.text(detail, R.id.send_state));
		// Going offline only after the detail was loaded means the delivery screen can show only
		// its cached copy.
		offline(detail);
		detail.findViewById(R.id.send_state_layout).performClick();
		DeliveryInfoActivity cached = Screens.follow(detail);
		Screens.waitUntil(() -> cached.getListView().getCount() == 1);
		assertEquals("SF1001", Screens.text(cached, R.id.send_message));
	}

	@Test
	public void reviewAPaidOrderSignedOutSignsInFirst() throws Exception {
		String trade = pay(buy("12", "1"), "19.90");
		OrdersActivity orders = openOrders();
		Screens.reload(orders, R.id.class_2);
		OrderDetailActivity detail = Screens.openRow(orders, 0);
		detail.findViewById(R.id.head_right_button).performClick();
		CommentActivity comment = Screens.follow(detail);
		comment.findViewById(R.id.check_in).performClick();
		Screens.waitUntil(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));

		Activity my = Screens.start(new Intent(orders, MyWelroLioActivity.class));
		// Signing out while the review screen is open makes the submit ask for sign-in first.
		my.findViewById(R.id.logout).performClick();
		((RatingBar) comment.findViewById(R.id.ratingbar1)).setRating(4);
		((RatingBar) comment.findViewById(R.id.ratingbar2)).setRating(5);
		((EditText) comment.findViewById(R.id.comment)).setText("很干净");
		comment.findViewById(R.id.check_in).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Activity signIn = Screens.follow(comment);
		((TextView) signIn.findViewById(R.id.email)).setText(name);
		((TextView) signIn.findViewById(R.id.password)).setText("secret");
		signIn.findViewById(R.id.loginbtn).performClick();
		// Signing in sends the pending review, which finishes the comment screen with the success
		// toast.
		Screens.waitUntil(comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", serverOrder(trade).getIsFeedBack());
	}

	/** Slip S12: the lookup by order number shows the server's refusal or an unknown order instead of crashing. */
	@Test
	public void orderLookupShowsAnErrorReplyOrAnUnknownOrder() throws Exception {
		// Order id "0" is looked up first while signed out and then while signed in. The header
		// still shows, the server's error reply appears as a toast, and a signed-in user without
		// orders gets the no-orders toast.
		Intent lookup = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "0");
		Activity refused = Screens.start(lookup);
		Screens.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单详情", Screens.text(refused, R.id.head_text));

		Screens.signIn(name, "secret");
		Screens.start(lookup);
		Screens.waitUntil(() -> "您还没有订单!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
