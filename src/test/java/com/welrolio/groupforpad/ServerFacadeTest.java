/*
 * Exercises the app's server facade directly, without screens, against the replacement server:
 * each test first signs up a fresh user and then checks one server rule, such as unique names,
 * paging, distance, purchase limits, balance payment or the lottery code. The /stub/ hooks let a
 * test set data or read values, such as a balance or an SMS code, that the app itself cannot
 * reach.
 */
package com.welrolio.groupforpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.utils.MD5;
import com.welrolio.groupforpad.utils.Validator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The facade, built as GroupPurchaseApplication builds it, against the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerFacadeTest {

	/**
	 * Static, so every test in this class gets a different suffix even if two names share the time
	 * part.
	 */
	private static int users;

	private GroupPurchase gp;
	private String name;
	private final String password = MD5.toMD5("secret");

	@Before
	public void signUp() throws Exception {
		// Set first because every API url ends with the statistics id.
		Validator.stid = "s1";
		gp = new GroupPurchase(GroupPurchase.createHttpApi("1.0", false));
		// For example "u12345678_0": up to eight digits of the nanosecond clock, then the counter.
		name = "u" + System.nanoTime() % 100000000 + "_" + users++;
		// A successful sign-up returns a User; a refusal returns a Response instead, which the
		// duplicate test reads.
		assertTrue(gp.signUp(name + "@example.com", name, password, "0") instanceof User);
	}

	/** A test's own call to the server's /stub/ hooks; the app never makes it. */
	private static String hook(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.groupbuy.example/stub/" + path).openConnection();
		// Giving a form turns the call into a POST with that body, sent exactly as given; without
		// one it is a GET.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private TradeInfo buy(String goodsId, String count) throws Exception {
		// Orders count pieces of goodsId for the signed-up user with a fixed phone number; the
		// other arguments are the same for every order here.
		return gp.getTradeInfo("0", name, password, "", goodsId, "3", "", count, "13900000000");
	}

	private static void assertRefused(String message, Exception e) {
		assertEquals(message, e.getMessage());
	}

	@Test
	public void accountNamesAreUniqueAndLoginChecksThePassword() throws Exception {
		// A different e-mail with the same user name is still refused, so names are unique on
		// their own.
		Response duplicate = (Response) gp.signUp("other" + name + "@example.com", name, password, "0");
		assertEquals("用户名已存在", duplicate.getMessage());
		assertEquals(2, ((Response) gp.login(name, MD5.toMD5("wrong"))).getCode());
		User user = (User) gp.login(name, password);
		assertEquals(name, user.getUsername());
		assertEquals("0.00", ((User) gp.getUserInfo(name, password)).getMoney());
	}

	/** surefire's argLine gives the server a 1 s idle time, so it closes the kept-alive connection of signUp. */
	@Test
	public void aCallAfterTheServerDroppedTheIdleConnectionIsAnswered() throws Exception {
		// 2.5 s outlasts the server's 1 s idle time, so login must cope with its pooled connection
		// having been closed.
		Thread.sleep(2500);
		assertEquals(name, ((User) gp.login(name, password)).getUsername());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void goodsPageUntilTheOffsetReachesTheCount() throws Exception {
		// The first page holds three of the four goods, sorted by price ascending, and reports
		// offset 3, where the next page starts.
		Group<TodaysGoods> first = (Group<TodaysGoods>) gp.getGoodses("北京", "0", "3", "3", "101");
		assertEquals("4", first.getCount());
		assertEquals("3", first.getOffset());
		assertTrue(first.get(0).getGoodPrice() <= first.get(1).getGoodPrice());
		// From offset 3 only one good is left, and the returned offset 4 equals the count, where
		// paging ends.
		Group<TodaysGoods> last = (Group<TodaysGoods>) gp.getGoodses("北京", first.getOffset(), "3", "3", "101");
		assertEquals(1, last.size());
		assertEquals("4", last.getOffset());
	}

	/** Only 老火锅双人餐 has a shop (中关村店, 39.9833 N 116.3160 E) within 1 km of the point. */
	@Test
	@SuppressWarnings("unchecked")
	public void nearbyGoodsHaveAShopWithinTheDistance() throws Exception {
		// Longitude is passed before latitude, with a 1000 m radius; the point is about 115 m from
		// that shop.
		Group<TodaysGoods> near = (Group<TodaysGoods>) gp.getNearByGoodses("北京", "116.3170", "39.9840", "1000");
		assertEquals(1, near.size());
		assertEquals("老火锅双人餐", near.get(0).getShort_title());
	}

	@Test
	public void perUserLimitCountsEarlierOrders() throws Exception {
		// The unpaid order of 3 still counts: asking again gives code 6 with that order's number,
		// and 3 more would make 6, over the limit of 5.
		TradeInfo unpaid = buy("1", "3");
		Response again = gp.getIfCanCreateOrder("1", name, password);
		assertEquals(6, again.getCode());
		assertEquals(unpaid.getTrade_number(), again.getMessage());
		try {
			buy("1", "3");
			fail();
		} catch (GroupPurchaseException e) {
			assertRefused("该商品最多只能购买5件!", e);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void balancePaysAnOrderWhichThenCannotBeCancelled() throws Exception {
		// Goods 10 costs 35.00 and a new account holds 0.00, so payment first fails for the full
		// 35.00; after 50 is credited it succeeds, leaving 15.00.
		String order = buy("10", "1").getTrade_number();
		try {
			gp.payTradeInfo(name, password, order);
			fail();
		} catch (GroupPurchaseException e) {
			assertRefused("账户余额不足，还需支付35.00元", e);
		}
		hook("balance", "user=" + name + "&amount=50");
		assertEquals("0.00", ((TradeInfo) gp.payTradeInfo(name, password, order)).getTrade_lack_money());
		Group<WelroLioTicket> tickets = (Group<WelroLioTicket>) gp.getMyAllTickets(name, password, "0", order, "", "");
		assertEquals("1", tickets.get(0).getTicketStatus());
		// Once paid (ticket status "1"), cancelling gives code 4 and the balance stays at 15.00.
		assertEquals(4, gp.cancelThisOrder(name, password, order).getCode());
		assertEquals("15.00", ((User) gp.getUserInfo(name, password)).getMoney());
	}

	@Test
	public void lotteryJoinNeedsTheCodeSentToThePhone() throws Exception {
		// Eleven digits that differ per run, so earlier joins with this number do not count.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		// Code 5 before joining; the join request then answers 58, after which the hook returns a
		// code for this phone.
		assertEquals(5, gp.getIfCanLottery("4", name, password).getCode());
		assertEquals(58, gp.getLotteryMyjoin("4", phone, name, password).getCode());
		String code = hook("smscode?mobile=" + phone, null);
		// Keeps the first five characters and changes the sixth, so the guess is wrong only in its
		// last place; this relies on a six-character code.
		String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
		assertEquals(57, gp.getLotteryCheckCode("4", wrong, phone, name, password).getCode());
		// The right code answers 5; the user then holds one lottery number and the eligibility
		// check answers 45.
		assertEquals(5, gp.getLotteryCheckCode("4", code, phone, name, password).getCode());
		Group<Lottery> numbers = gp.getLottery("4", name, password);
		assertEquals(1, numbers.size());
		assertEquals(45, gp.getIfCanLottery("4", name, password).getCode());
	}
}
