/*
 * Tests the ticket list and the ticket detail against the server through the application's
 * GroupPurchase. Before each test a fresh user is signed up. buyPaid creates a trade, stubs a
 * balance large enough and pays, and serverTickets reads that trade's tickets back from the server
 * so screen values can be compared with them. openTickets signs in through Screens and opens the
 * list from the account screen. The tests cover the three tabs, paging, the offline cache, the
 * detail of a paid order's ticket, and giving a ticket to another user.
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

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48-50 (tickets) and slip S14, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TicketsScreenTest {

	/**
	 * This counter is static, so every name made during one run differs even when two calls see
	 * the same nanoTime value.
	 */
	private static int users;

	private GroupPurchase gp;
	private String name;
	/**
	 * The API calls take the password as its MD5 text, while Screens.signIn gets the plain
	 * "secret".
	 */
	private final String pw = MD5.toMD5("secret");

	@Before
	public void signUp() throws Exception {
		gp = ((GroupPurchaseApplication) RuntimeEnvironment.getApplication()).getGroupPurchase();
		name = newUser();
	}

	private String newUser() throws Exception {
		// The name is "t", then nanoTime modulo 100000000, then the counter, for example
		// t12345678_0, so each call gets an account not used before.
		String user = "t" + System.nanoTime() % 100000000 + "_" + users++;
		gp.signUp(user + "@example.com", user, pw, "0");
		return user;
	}

	/** Buys and pays count coupons of goods through the server; returns the trade number. */
	private String buyPaid(String goods, String count, String amount) throws Exception {
		String trade = gp.getTradeInfo("0", name, pw, "", goods, "3", "", count, "13900000000").getTrade_number();
		// The stubbed balance matches the price of the purchase: 105 for three of goods 10, 70 for
		// two, and 88 for one of goods 1.
		Screens.stub("balance", "user", name, "amount", amount);
		gp.payTradeInfo(name, pw, trade);
		return trade;
	}

	@SuppressWarnings("unchecked")
	private Group<WelroLioTicket> serverTickets(String user, String trade) throws Exception {
		return (Group<WelroLioTicket>) gp.getMyAllTickets(user, pw, "", trade, "", "");
	}

	/** Signs in and opens the ticket list from the account screen. */
	private TicketsActivity openTickets(String user) {
		Screens.signIn(user, "secret");
		Activity my = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWelroLioActivity.class));
		my.findViewById(R.id.welrolio_ticket_btn).performClick();
		TicketsActivity tickets = Screens.follow(my);
		// The list is ready once its adapter has been set.
		Screens.waitUntil(() -> tickets.getListView().getAdapter() != null);
		return tickets;
	}

	@Test
	public void listTicketsInThreeTabsPageByPageAndOfflineFromTheCache() throws Exception {
		// Opening the tickets action before anyone has signed in starts the login screen, and this
		// screen stays open.
		Activity out = Screens.start(new Intent("com.welrolio.groupforpad.activity.TICKETS"));
		assertEquals("com.welrolio.groupforpad.activity.LOGIN", shadowOf(out).getNextStartedActivity().getAction());
		assertFalse(out.isFinishing());

		String trade = buyPaid("10", "3", "105");
		// Marks the code of the first ticket as consumed, so one of the three tickets shows up in
		// the used tab, class_2.
		Screens.stub("consume", "code", serverTickets(name, trade).get(0).getTicketCode());
		// A page size of 1 puts one ticket on each page, so paging can be seen with only a few
		// tickets.
		PreferenceManager.getDefaultSharedPreferences(out).edit().putString("pagesize", "1").commit();
		TicketsActivity tickets = openTickets(name);
		ListView list = tickets.getListView();
		// The first page holds one ticket row, plus the one footer for loading more.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertTrue(Screens.texts(list).contains("未使用\n星光影城2D电影票单人"));
		// Refresh: the list hears that its tickets were cleared, and the reload keeps one footer.
		ListAdapter shown = list.getAdapter();
		shadowOf(tickets).clickMenuItem(R.id.menu_flush);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// A new adapter instance, different from the one kept above, marks the end of the reload.
		Screens.waitUntil(() -> tickets.getListView().getAdapter() != shown);
		assertEquals(1, list.getFooterViewsCount());
		// Stopping at the bottom again while the next page loads asks for it only once.
		int toasts = ShadowToast.shownToastCount();
		// Two idle states in a row at the bottom should give a single load toast, because the
		// second arrives while the next page is still loading.
		tickets.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		tickets.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		Screens.waitUntil(() -> ShadowToast.showedToast("全部加载完毕"));
		// Two of the three tickets are unused, so after the second page the list count reaches 2
		// and all are loaded.
		assertEquals(2, list.getCount());

		list = Screens.reload(tickets, R.id.class_2);
		assertEquals(1, list.getCount());
		assertTrue(Screens.texts(list).contains("已使用"));
		list = Screens.reload(tickets, R.id.class_3);
		// class_3 is the third tab, and this user has no tickets in it.
		assertTrue(ShadowToast.showedToast("您还没有拉手券!"));
		assertEquals(0, list.getCount());

		((GroupPurchaseApplication) tickets.getApplication())
				.setGroupPurchase(new GroupPurchase(GroupPurchase.createHttpApi("offline.invalid", "1.0", false)));
		list = Screens.reload(tickets, R.id.class_1);
		assertTrue(ShadowToast.showedToast("现在给您显示的是离线数据!"));
		assertEquals(2, list.getCount());
	}

	@Test
	public void viewTheTicketOfAPaidOrder() throws Exception {
		String trade = buyPaid("1", "1", "88");
		WelroLioTicket bought = serverTickets(name, trade).get(0);
		Screens.signIn(name, "secret");
		TicketsActivity ofOrder = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class)
				.putExtra("order_id", trade));
		// An order_id extra limits the list to that trade, which bought one coupon.
		Screens.waitUntil(() -> ofOrder.getListView().getCount() == 1);
		TicketDetailActivity detail = Screens.openRow(ofOrder, 0);
		assertEquals(bought.getTicketCode(), Screens.text(detail, R.id.code));
		assertEquals(bought.getTicketPassword(), Screens.text(detail, R.id.pwd));
		assertEquals("未使用", Screens.text(detail, R.id.use_time));
		assertEquals("蜀香老火锅", Screens.text(detail, R.id.shop_name));
		assertEquals("北京市朝阳区朝阳门外大街18号", Screens.text(detail, R.id.shop_address));
		assertEquals("10:00-22:00", Screens.text(detail, R.id.opentime));
		assertEquals(View.GONE, detail.findViewById(R.id.present).getVisibility());
		// Clicking open makes the operate panel visible.
		detail.findViewById(R.id.open).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.operate).getVisibility());
	}

	/** Job 50 and slip S14: the gift broadcast reaches the ticket list, which drops the given ticket. */
	@Test
	public void giveATicketToAFriendTakesItOffMyList() throws Exception {
		String friend = newUser();
		buyPaid("10", "2", "70");
		TicketsActivity tickets = openTickets(name);
		assertEquals(2, tickets.getListView().getCount());
		TicketDetailActivity detail = Screens.openRow(tickets, 0);
		String code = Screens.text(detail, R.id.code);
		detail.findViewById(R.id.given).performClick();
		// Pressing given with no account entered is refused with a toast.
		assertEquals("必须填写帐号!", ShadowToast.getTextOfLatestToast());

		// Keeps the current adapter, so the wait below can tell when the gift broadcast has made
		// the list reload.
		ListAdapter before = tickets.getListView().getAdapter();
		((EditText) detail.findViewById(R.id.zhanghao)).setText(friend);
		((EditText) detail.findViewById(R.id.zengyan)).setText("生日快乐");
		detail.findViewById(R.id.given).performClick();
		Screens.waitUntil(detail::isFinishing);
		assertTrue(ShadowToast.showedToast("赠送成功"));
		Screens.waitUntil(() -> tickets.getListView().getAdapter() != before);
		assertEquals(1, tickets.getListView().getCount());
		// An empty trade is passed, and the friend's first ticket has the code that was given.
		assertEquals(code, serverTickets(friend, "").get(0).getTicketCode());

		TicketDetailActivity received = Screens.openRow(openTickets(friend), 0);
		// The receiver's copy shows the giver's name and the message.
		assertEquals(name, Screens.text(received, R.id.person));
		assertEquals("生日快乐", Screens.text(received, R.id.message));
	}
}
