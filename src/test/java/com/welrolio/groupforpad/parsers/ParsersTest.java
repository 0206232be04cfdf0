/*
 * Runs the parsers on XML replies in the server's format. parse() wraps each body in a
 * welrolio_tuangou root, encodes it as UTF-8 and passes it to a pull parser from
 * AbstractXmlParser. The tests cover the goods list headers and its choice of picture, code
 * replies that several parsers turn into a Response, orders with empty number fields, a lottery
 * list or an exception carrying the server's message, and shop positions and description pages.
 */
package com.welrolio.groupforpad.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.ShopAddress;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The parsers on replies in the server's shapes (protocol.md). */
public class ParsersTest {

	/**
	 * Wrapping the body here lets each test pass only the elements inside the root.
	 */
	private static Object parse(Parser parser, String body) throws Exception {
		return parser.parse(AbstractXmlParser.createXmlPullParser(new ByteArrayInputStream(
				("<welrolio_tuangou>" + body + "</welrolio_tuangou>").getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void goodsListKeepsHeadersAndGoods() throws Exception {
		Group<TodaysGoods> goodses = (Group<TodaysGoods>) parse(new GoodsListParser(),
				"<time>1325376000</time><city>北京</city><count>45</count><offset>30</offset><pageSize>30</pageSize>"
				+ "<goodses><goods><goods_id>12</goods_id><title>火锅</title><price>39.50</price>"
				+ "<images><image size=\"200\">http://x/200.jpg</image><image size=\"440\">http://x/440.jpg</image></images>"
				+ "<extra><title>not this</title></extra><description>&lt;b&gt;好&lt;/b&gt;</description>"
				+ "<seven_refund>1</seven_refund></goods><goods><goods_id>13</goods_id></goods></goodses>");
		assertEquals(2, goodses.size());
		assertEquals("1325376000|北京|45|30|30", goodses.getTime() + "|" + goodses.getCity() + "|"
				+ goodses.getCount() + "|" + goodses.getOffset() + "|" + goodses.getPageSize());
		TodaysGoods goods = goodses.get(0);
		assertEquals(12, goods.getGoodId());
		assertEquals("火锅", goods.getGoodTitle());
		assertEquals(39.5, goods.getGoodPrice(), 0);
		assertEquals("http://x/440.jpg", goods.getGoodSpUrl());
		assertEquals("1", goods.getSeven_refund());
		// The escaped description is unescaped and wrapped in a page that begins with a DOCTYPE
		// and ends with the HTML itself.
		assertTrue(goods.getGoodDescription().startsWith("<!DOCTYPE"));
		assertTrue(goods.getGoodDescription().endsWith("\"><b>好</b>"));
		assertEquals(13, goodses.get(1).getGoodId());
	}

	@Test
	public void codeReplyIsAResponseWhereCallersTestForOne() throws Exception {
		// Each of these parsers, given a code and message instead of its data, returns a Response
		// with both fields.
		Parser[] parsers = { new GoodsListParser(), new GoodsDescParser(), new ShopAddressParser(),
				new OrderListParser(), new MessageParser(), new RegisterSinaParser() };
		for (Parser parser : parsers) {
			Response response = (Response) parse(parser, "<code>3</code><message>没有该商品</message>");
			assertEquals(3, response.getCode());
			assertEquals("没有该商品", response.getMessage());
		}
	}

	@Test
	public void ordersReadNumbersAndPaging() throws Exception {
		Group<WelroLioOrder> orders = (Group<WelroLioOrder>) parse(new OrderListParser(),
				"<count>3</count><offset>1</offset><pageSize>1</pageSize><orders><order>"
				+ "<orderNumber>20120101001</orderNumber><orderStatus>2</orderStatus><product>火锅</product>"
				+ "<orderSumprice>79.00</orderSumprice><orderNeedPay></orderNeedPay><orderType>2</orderType>"
				+ "<orderAddressId></orderAddressId><pay_state>1</pay_state><isFeedBack>0</isFeedBack>"
				+ "</order></orders>");
		assertEquals("3|1|1", orders.getCount() + "|" + orders.getOffset() + "|" + orders.getPageSize());
		WelroLioOrder order = orders.get(0);
		assertEquals("20120101001", order.getOrderNumber());
		assertEquals(2, order.getOrderStatus());
		assertEquals("火锅", order.getProduct());
		assertEquals(79.0, order.getOrderSumprice(), 0);
		assertEquals(0.0, order.getOrderNeedPay(), 0);
		assertEquals(2, order.getOrderType());
		assertEquals(0, order.getOrderAddressId());
		assertEquals("0", order.getIsFeedBack());
	}

	@Test
	public void lotteryNumbersOrTheServersMessage() throws Exception {
		Group<Lottery> lotterys = (Group<Lottery>) parse(new LotteryParser(),
				"<lotterys><lottery><lottery_number>000123</lottery_number>"
				+ "<lottery_time>2012-01-02 10:00:00</lottery_time><lottery_source_id>1</lottery_source_id>"
				+ "</lottery></lotterys>");
		assertEquals(1, lotterys.size());
		assertEquals("000123", lotterys.get(0).getLottery_number());
		try {
			// When LotteryParser gets a code reply it throws instead of returning one, and the
			// exception message is the server's message.
			parse(new LotteryParser(), "<code>2</code><message>用户名或密码错误</message>");
			fail();
		} catch (GroupPurchaseParseException e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}

	@Test
	public void shopsDescriptionAndMissingCode() throws Exception {
		Group<ShopAddress> shops = (Group<ShopAddress>) parse(new ShopAddressParser(),
				"<shops><shop><shop_id>7</shop_id><shop_name>一店</shop_name>"
				+ "<shop_latlng>39.9,116.4</shop_latlng></shop><shop><shop_id>8</shop_id></shop></shops>");
		assertEquals("39.9,116.4", shops.get(0).getShop_latlng());
		// a shop without a position hides the map instead of crashing it
		assertEquals("", shops.get(1).getShop_latlng());

		String page = (String) parse(new GoodsDescParser(), "<description>&lt;p&gt;说明</description>");
		assertTrue(page.startsWith("<!DOCTYPE") && page.endsWith("<p>说明"));
		try {
			// A message that comes without a code is treated as a parse error.
			parse(new MessageParser(), "<message>no code</message>");
			fail();
		} catch (GroupPurchaseParseException expected) {
		}
	}
}
