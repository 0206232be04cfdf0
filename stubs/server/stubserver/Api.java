// Replacement for the group-buying backend that can't be had here: every endpoint the app calls
// (GroupPurchaseHttpApiV1, HttpGetData.getCityList, the TenPay init call), each reply computed from
// the request and the server's data. Replies are the XML shapes the app's parsers read; one lock
// guards all state.
package stubserver;

import stubserver.Data.Address;
import stubserver.Data.Cat;
import stubserver.Data.City;
import stubserver.Data.Entry;
import stubserver.Data.Goods;
import stubserver.Data.Order;
import stubserver.Data.Shop;
import stubserver.Data.SubGoods;
import stubserver.Data.Ticket;
import stubserver.Data.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Pattern SUBGOODS = Pattern.compile(
			"\\{\\s*\"subgoods_id\"\\s*:\\s*\"?([^\",}]*)\"?\\s*,\\s*\"buy_count\"\\s*:\\s*\"?(\\d+)\"?\\s*\\}");

	private final Data d;
	private final Set<String> images = new HashSet<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Ticket> tickets = new ArrayList<>();
	private final List<Address> addresses = new ArrayList<>();
	private final List<Entry> entries = new ArrayList<>();
	private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {user id, code}
	private final List<String[]> feedback = new ArrayList<>();
	private final List<String[]> comments = new ArrayList<>();
	private final Random random = new Random();
	private long nextUserId = 1, nextAddressId = 1, nextTrade = 1;

	Api(Data d) {
		this.d = d;
		for (User u : d.users) {
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
		for (Goods g : d.goods.values()) {
			URI uri = URI.create(g.image);
			images.add(uri.getHost() + uri.getRawPath());
		}
	}

	boolean isImage(String host, String path) {
		return images.contains(host + path);
	}

	/** An app endpoint ("mylist2/detail", "version/utfversion", …) → the whole reply document, or null if there is none. */
	synchronized String call(String route, Map<String, String> p) {
		try {
			switch (route) {
			case "mypublic/reg": return reg(p);
			case "mypublic/login": return doc(profile(auth(p)));
			case "mylist/profile": return doc(profile(auth(p)));
			case "mylist/cities": return cities();
			case "items/get_cat": return categories(p);
			case "mylist2/indexlist": return indexList(p);
			case "mylist2/search": return search(p);
			case "list/recommand": return recommend(p);
			case "mylist2/around": return around(p);
			case "mylist2/detail": return detail(p);
			case "mylist/getdes": return doc(new Xml().el("description", goods(p.get("goods_id")).desc));
			case "mylist/sp_address": return shopAddress(p);
			case "listipad/index": return mapPins(p);
			case "mylist/canCreateOrder": return canCreateOrder(p);
			case "mylist/get_freinfo": return buyInfo(p);
			case "mylist2/goods_buy": return buy(p);
			case "mylist2/pay": return pay(p);
			case "mylist2/order_info": return orderInfo(p);
			case "listmy/getsecret": return unionPay(p);
			case "mylist2/orders": return orders(p);
			case "mylist/cancel_order": return cancel(p);
			case "mylist/getsubgoods": return boughtGoods(p);
			case "listmy/delivery": return delivery(p);
			case "listmy/codes": return tickets(p);
			case "mylist/giving_code": return give(p);
			case "mylist/myaddress": return addresses(p);
			case "mylist/add_address": return addAddress(p);
			case "mylist/edit_address": return editAddress(p);
			case "mylist/del_address": return deleteAddress(p);
			case "lottery/canLottery": return canLottery(p);
			case "lottery/myjoin": return lotteryJoin(p);
			case "lottery/checkcode": return lotteryCheckCode(p);
			case "lottery/getticket": return lotteryNumbers(p);
			case "list/checkin_codes": return checkins(p);
			case "mylist/comment_sub": return comment(p);
			case "version/utfversion": return version(p);
			case "feedback": return feedback(p);
			case "msg": return status(5, "编辑短信“注册”发送到10690000000即可完成新浪微博注册");
			default: return null;
			}
		} catch (Fail f) {
			return status(f.code, f.getMessage());
		}
	}

	/** TenPay's wappay_init.cgi stand-in: a token for an unpaid order, never a payment. */
	synchronized String tenpay(Map<String, String> p) {
		Order o = null;
		for (Order each : orders) {
			if (each.tradeNo.equals(p.get("sp_billno"))) {
				o = each;
			}
		}
		if (o == null || o.status != 0) {
			return "<root><err_info>订单不存在或已支付</err_info></root>";
		}
		// Neither sign nor total_fee is checked here; together with a random number they only feed
		// the token, whereas TenPay itself rejects a request whose sign does not match.
		return "<root><token_id>" + md5(p.get("sp_billno") + p.get("total_fee") + p.get("sign") + random.nextLong()) + "</token_id></root>";
	}

	/**
	 * Test hooks, never called by the app (plain-text replies; a Fail becomes status 400):
	 * GET  /stub/smscode?mobile=M           the lottery verification code last sent to phone M
	 * POST /stub/balance user=U&amount=A    sets the balance of user U (name, email or id) to A yuan
	 * POST /stub/ship trade_no=T&company=C&no=N[&stat=2]  ships (1) or signs for (2) paid delivery order T
	 * POST /stub/consume code=C             marks unused ticket C as used
	 */
	synchronized String hook(String name, Map<String, String> p) {
		switch (name) {
		case "smscode": {
			String[] c = smsCodes.get(p.getOrDefault("mobile", ""));
			if (c == null) {
				throw new Fail(3, "no code sent to that phone");
			}
			return c[1];
		}
		case "balance": {
			User u = user(p.getOrDefault("user", ""));
			if (u == null) {
				throw new Fail(3, "no such user");
			}
			u.money = Data.cents(p.getOrDefault("amount", ""));
			return money(u.money);
		}
		case "ship": {
			Order o = null;
			for (Order each : orders) {
				if (each.tradeNo.equals(p.get("trade_no")) && each.goods.type == 2 && each.status == 2) {
					o = each;
				}
			}
			if (o == null) {
				throw new Fail(3, "no paid delivery order with that trade_no");
			}
			o.deliveryStat = "2".equals(p.get("stat")) ? "2" : "1";
			o.deliveryCompany = p.getOrDefault("company", "");
			o.deliveryNo = p.getOrDefault("no", "");
			o.deliveryDetails.add(new String[] { stamp(now()), o.deliveryStat.equals("2") ? "已签收" : "已发货" });
			return o.deliveryStat;
		}
		case "consume":
			for (Ticket t : tickets) {
				if (t.code.equals(p.get("code")) && status(t) == 1) {
					t.status = 2;
					t.consumeTime = stamp(now());
					return "2";
				}
			}
			throw new Fail(3, "no unused ticket with that code");
		default:
			throw new Fail(3, "no such hook");
		}
	}

	// ---- account

	private String reg(Map<String, String> p) {
		String name = arg(p, "username"), email = arg(p, "email"), password = arg(p, "password");
		if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
			throw new Fail(1, "用户名、邮箱和密码不能为空");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(1, "邮箱格式不正确");
		}
		for (User u : d.users) {
			if (name.equalsIgnoreCase(u.name) || name.equalsIgnoreCase(u.email)) {
				throw new Fail(1, "用户名已存在");
			}
			if (email.equalsIgnoreCase(u.email) || email.equalsIgnoreCase(u.name)) {
				throw new Fail(1, "该邮箱已被注册");
			}
		}
		User u = new User();
		u.id = nextUserId++;
		u.name = name;
		u.email = email;
		u.password = password;
		u.source = arg(p, "source");
		d.users.add(u);
		return doc(profile(u));
	}

	private Xml profile(User u) {
		return new Xml().open("profile").el("id", u.id).el("userId", u.name).el("email", u.email)
				.el("money", money(u.money)).el("point", u.point).close("profile");
	}

	/** A user by name, email or verified phone. */
	private User user(String key) {
		for (User u : d.users) {
			if (!key.isEmpty() && (key.equalsIgnoreCase(u.name) || key.equalsIgnoreCase(u.email) || key.equals(u.mobile)
					|| key.equals(String.valueOf(u.id)))) {
				return u;
			}
		}
		return null;
	}

	private User auth(Map<String, String> p) {
		User u = user(arg(p, "username"));
		if (u == null || !u.password.equalsIgnoreCase(arg(p, "password"))) {
			throw new Fail(2, "用户名或密码错误");
		}
		return u;
	}

	// ---- catalogue

	private String cities() {
		Xml x = new Xml().open("cities");
		for (City c : d.cities.values()) {
			x.open("city").el("city_id", c.id).el("name", c.name).el("province", c.province).el("pinyin", c.pinyin)
					.el("hot", c.hot).close("city");
		}
		return doc(x.close("cities"));
	}

	private City city(String name) {
		for (City c : d.cities.values()) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		throw new Fail(3, "该城市暂未开通团购");
	}

	private List<Goods> onSale(City c, Predicate<Goods> filter) {
		long now = now();
		List<Goods> list = new ArrayList<>();
		for (Goods g : d.goods.values()) {
			if (g.city == c && g.start <= now && now < g.end && filter.test(g)) {
				list.add(g);
			}
		}
		return list;
	}

	private String categories(Map<String, String> p) {
		City c = city(arg(p, "city_name"));
		Xml x = new Xml().open("categories");
		for (Cat top : d.tops) {
			x.open("category").el("category_id", top.id).el("category_name", top.name)
					.el("category_count", onSale(c, g -> g.sub.parent == top).size()).open("subcategories");
			for (Cat sub : top.subs) {
				x.open("subcategory").el("subcategory_id", sub.id).el("subcategory_name", sub.name)
						.el("subcategory_count", onSale(c, g -> g.sub == sub).size()).close("subcategory");
			}
			x.close("subcategories").close("category");
		}
		return doc(x.close("categories"));
	}

	/** Goods of a subcategory, or of every subcategory of a top category; empty = all. */
	private Predicate<Goods> inCategory(String id) {
		if (id.isEmpty()) {
			return g -> true;
		}
		Cat cat = d.cats.get(id);
		if (cat == null) {
			throw new Fail(3, "该分类不存在");
		}
		return g -> g.sub == cat || g.sub.parent == cat;
	}

	private static final Comparator<Goods> NEWEST = Comparator.comparingLong((Goods g) -> -g.start).thenComparingLong(g -> g.id);

	private String indexList(Map<String, String> p) {
		City c = city(arg(p, "city"));
		List<Goods> list = onSale(c, inCategory(arg(p, "category")));
		switch (arg(p, "order")) {
		case "": case "1": list.sort(NEWEST); break;
		case "2": list.sort(Comparator.comparingInt((Goods g) -> -g.bought).thenComparing(NEWEST)); break;
		case "3": list.sort(Comparator.comparingLong((Goods g) -> g.price).thenComparing(NEWEST)); break;
		default: throw new Fail(1, "排序方式不正确");
		}
		return goodsList(c, list, p, "1".equals(arg(p, "isdesc")), null);
	}

	private String search(Map<String, String> p) {
		City c = city(arg(p, "city"));
		String key = arg(p, "keyword").strip().toLowerCase();
		if (key.isEmpty()) {
			throw new Fail(1, "请输入搜索关键字");
		}
		List<Goods> list = onSale(c, g -> g.title.toLowerCase().contains(key) || g.shortTitle.toLowerCase().contains(key));
		list.sort(NEWEST);
		return goodsList(c, list, p, false, null);
	}

	private String recommend(Map<String, String> p) {
		City c = city(arg(p, "city"));
		List<Goods> list = onSale(c, g -> g.recommend);
		list.sort(NEWEST);
		return goodsList(c, list, p, false, null);
	}

	private String around(Map<String, String> p) {
		City c = city(arg(p, "city"));
		double lat, lng, max;
		try {
			lat = Double.parseDouble(arg(p, "lat"));
			lng = Double.parseDouble(arg(p, "lng"));
			max = Double.parseDouble(arg(p, "distance"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "位置或距离不正确");
		}
		Map<Goods, Double> dist = new HashMap<>();
		for (Goods g : onSale(c, g -> true)) {
			for (Shop s : d.goodsShops.get(String.valueOf(g.id))) {
				double m = metres(lat, lng, s.lat, s.lng);
				if (m <= max && m < dist.getOrDefault(g, Double.MAX_VALUE)) {
					dist.put(g, m);
				}
			}
		}
		List<Goods> list = new ArrayList<>(dist.keySet());
		list.sort(Comparator.comparingDouble(dist::get));
		return goodsList(c, list, p, false, dist);
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private String goodsList(City c, List<Goods> all, Map<String, String> p, boolean desc, Map<Goods, Double> dist) {
		Xml x = new Xml().el("time", now()).el("city", c.name);
		List<Goods> page = page(all, p, x);
		x.open("goodses");
		for (Goods g : page) {
			goodsXml(x, g, desc, dist == null ? null : dist.get(g));
		}
		return doc(x.close("goodses"));
	}

	private String detail(Map<String, String> p) {
		Goods g = goods(p.get("goods_id"));
		Xml x = new Xml().el("time", now()).el("city", g.city.name).open("goodses");
		goodsXml(x, g, "1".equals(arg(p, "isdesc")), null);
		return doc(x.close("goodses"));
	}

	private Goods goods(String id) {
		Goods g = null;
		try {
			g = d.goods.get(Long.parseLong(id == null ? "" : id));
		} catch (NumberFormatException e) {
			// unknown below
		}
		if (g == null) {
			throw new Fail(3, "该商品不存在");
		}
		return g;
	}

	private void goodsXml(Xml x, Goods g, boolean desc, Double distance) {
		List<Shop> shops = d.goodsShops.get(String.valueOf(g.id));
		Shop first = shops.isEmpty() ? null : shops.get(0);
		x.open("goods").el("goods_id", g.id).el("sp_id", g.seller.id).el("class", g.sub.id).el("type", g.type)
				.el("start_time", g.start).el("end_time", g.end).el("title", g.title).el("short_title", g.shortTitle)
				.el("value", money(g.value)).el("price", money(g.price)).el("rebate", rebate(g))
				.el("good_save", money(g.value - g.price));
		if (desc) {
			x.el("description", g.desc);
		}
		x.el("bought", g.bought).el("min_bought", g.minBought).el("max_bought", g.maxBought)
				.el("max_per_user", g.maxPerUser > 0 ? g.maxPerUser : "").el("min_per_user", g.minPerUser).el("pay_mobile", g.payMobile)
				.el("notice", g.notice).el("sp_address", first == null ? "" : first.address)
				.raw("<images><image size=\"440\">").text(g.image).raw("</image></images>")
				.el("seven_refund", g.sevenRefund ? 1 : 0).el("timeout_refund", g.timeoutRefund ? 1 : 0)
				.el("free_convey_amount", g.type == 2 ? g.freeConvey : 0).el("convey_fee", money(g.type == 2 ? g.conveyFee : 0))
				.el("sp_name", g.seller.name).el("phone", g.seller.phone)
				.el("sp_latlng", first == null ? "" : first.lat + "," + first.lng);
		if (distance != null) {
			x.el("distance", Math.round(distance));
		}
		x.close("goods");
	}

	private static String rebate(Goods g) {
		return g.value == 0 ? "0" : BigDecimal.valueOf(g.price * 10).divide(BigDecimal.valueOf(g.value), 1, RoundingMode.HALF_UP).toPlainString();
	}

	private String shopAddress(Map<String, String> p) {
		String gid = arg(p, "goods_id");
		List<Shop> list = d.goodsShops.get(gid);
		if (list == null) {
			Data.Seller s = d.sellers.get(arg(p, "sp_id"));
			if (s == null) {
				throw new Fail(3, "该商家不存在");
			}
			list = s.shops;
		}
		Xml x = new Xml().open("shops");
		for (Shop s : list) {
			x.open("shop").el("goods_id", gid).el("shop_id", s.id).el("shop_name", s.name).el("shop_address", s.address)
					.el("tel", s.tel).el("shop_latlng", s.lat + "," + s.lng).close("shop");
		}
		return doc(x.close("shops"));
	}

	private String mapPins(Map<String, String> p) {
		City c = city(arg(p, "city"));
		Xml x = new Xml().open("goods");
		for (Goods g : onSale(c, inCategory(arg(p, "category")))) {
			List<Shop> shops = d.goodsShops.get(String.valueOf(g.id));
			if (shops.isEmpty()) {
				continue;
			}
			x.open("good").el("goodid", g.id).el("spid", g.seller.id).el("goodname", g.shortTitle);
			for (Shop s : shops) {
				x.open("address").el("addressname", s.name + " " + s.address).el("addresslat", s.lat).el("addresslon", s.lng).close("address");
			}
			x.close("good");
		}
		return doc(x.close("goods"));
	}

	// ---- buying

	/** Goods the pad can order now: coupon or delivery type, on sale, payable on the pad. */
	private Goods buyable(String id) {
		Goods g = goods(id);
		long now = now();
		if (now < g.start) {
			throw new Fail(7, "该商品尚未开始");
		}
		if (now >= g.end) {
			throw new Fail(7, "该商品已结束");
		}
		if (g.type != 1 && g.type != 2) {
			throw new Fail(4, "该商品不能直接购买");
		}
		if (g.payMobile <= 0) {
			throw new Fail(4, "PAD不支持购买该商品");
		}
		return g;
	}

	/** Units of goods g taken by orders that are not cancelled, bought ones included (for user u only, if given). */
	private int taken(Goods g, User u, int status) {
		int n = 0;
		for (Order o : orders) {
			if (o.goods == g && (u == null || o.user == u) && (status < 0 ? o.status != 3 : o.status == status)) {
				n += o.amount;
			}
		}
		return n;
	}

	private int subTaken(SubGoods s, User u) {
		int n = 0;
		for (Order o : orders) {
			if (o.status != 3 && (u == null || o.user == u)) {
				n += o.lines.getOrDefault(s, 0);
			}
		}
		return n;
	}

	/** Stock left (bought counts paid units, unpaid orders hold theirs); MAX_VALUE when unlimited. */
	private int left(Goods g) {
		return g.maxBought > 0 ? Math.max(0, g.maxBought - g.bought - taken(g, null, 0)) : Integer.MAX_VALUE;
	}

	private int subLeft(Goods g, SubGoods s) {
		return s.maxBought > 0 ? Math.min(left(g), Math.max(0, s.maxBought - subTaken(s, null))) : left(g);
	}

	/** How many more units user u may order: per-user limit and stock. */
	private int quota(Goods g, User u) {
		int q = left(g);
		if (g.maxPerUser > 0) {
			q = Math.min(q, Math.max(0, g.maxPerUser - taken(g, u, -1)));
		}
		return Math.min(q, 999);
	}

	private String canCreateOrder(Map<String, String> p) {
		User u = auth(p);
		Goods g = buyable(p.get("goods_id"));
		for (Order o : orders) {
			if (o.user == u && o.goods == g && o.status == 0) {
				return status(6, o.tradeNo);
			}
		}
		if (left(g) == 0) {
			throw new Fail(8, "该商品已卖光");
		}
		if (g.maxPerUser > 0 && taken(g, u, -1) >= g.maxPerUser) {
			throw new Fail(17, "该商品最多只能购买" + g.maxPerUser + "件!");
		}
		return status(5, "可以购买");
	}

	private String buyInfo(Map<String, String> p) {
		User u = auth(p);
		Goods g = buyable(p.get("goods_id"));
		int quota = quota(g, u);
		Xml x = new Xml().el("good_convey_fee", money(g.type == 2 ? g.conveyFee : 0))
				.el("free_convey_amount", g.type == 2 ? g.freeConvey : 0).el("user_money", money(u.money))
				.el("can_multiply_select", g.multi).el("good_left", g.maxBought > 0 ? left(g) : 0)
				.el("good_can_pre_bought", quota >= g.minPerUser ? 1 : 0).el("good_max_bought", g.maxBought)
				.el("good_max_per_user", quota).el("good_min_per_user", g.minPerUser).open("sub_goodses");
		for (SubGoods s : g.subs) {
			int subLeft = subLeft(g, s);
			int can = Math.min(quota, subLeft);
			if (s.maxPerUser > 0) {
				can = Math.min(can, Math.max(0, s.maxPerUser - subTaken(s, u)));
			}
			int shownLeft = Math.min(subLeft, 9999);
			x.open("sub_goods").el("id", s.id).el("title", s.title).el("left", shownLeft)
					.el("max_bought", shownLeft).el("min_per_user", s.minPerUser).el("max_per_user", s.maxPerUser)
					.el("user_can_bought", can).close("sub_goods");
		}
		return doc(x.close("sub_goodses"));
	}

	private String buy(Map<String, String> p) {
		User u = auth(p);
		Goods g = buyable(p.get("id"));
		int amount;
		try {
			amount = Integer.parseInt(arg(p, "amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount < g.minPerUser) {
			throw new Fail(1, "购买数量至少为" + g.minPerUser + "件");
		}
		Map<SubGoods, Integer> lines = subLines(g, u, arg(p, "subgoods"), amount);
		if (g.maxPerUser > 0 && taken(g, u, -1) + amount > g.maxPerUser) {
			throw new Fail(17, "该商品最多只能购买" + g.maxPerUser + "件!");
		}
		if (amount > left(g)) {
			throw new Fail(8, "该商品库存不足");
		}
		Address a = null;
		if (g.type == 2) {
			a = address(u, arg(p, "addressid"), "请选择配送地址");
			if (!arg(p, "sendtime").matches("[1-4]")) {
				throw new Fail(1, "请选择送货时间");
			}
		}
		if (!arg(p, "mobile").matches("1\\d{10}")) {
			throw new Fail(1, "请填写正确的手机号码");
		}
		Order o = new Order();
		o.tradeNo = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochSecond(now()).atZone(ZoneId.systemDefault()))
				+ String.format("%03d", nextTrade++);
		o.user = u;
		o.goods = g;
		o.amount = amount;
		o.lines.putAll(lines);
		boolean fee = g.type == 2 && !(g.freeConvey > 0 && amount >= g.freeConvey);
		o.sum = amount * g.price + (fee ? g.conveyFee : 0);
		o.needPay = o.sum;
		if (a != null) {
			setAddress(o, a);
			o.sendTime = arg(p, "sendtime");
		}
		o.mobile = arg(p, "mobile");
		o.source = arg(p, "source");
		o.paysource = arg(p, "paysource");
		o.addTime = stamp(now());
		orders.add(o);
		return trade(o);
	}

	/** The sub-goods lines of an order, checked against the goods' sub-goods and the per-user limits. */
	private Map<SubGoods, Integer> subLines(Goods g, User u, String json, int amount) {
		Map<SubGoods, Integer> lines = new LinkedHashMap<>();
		if (g.subs.isEmpty()) {
			if (!json.isEmpty()) {
				throw new Fail(1, "该商品没有可选类型");
			}
			return lines;
		}
		Matcher m = SUBGOODS.matcher(json);
		int sum = 0;
		while (m.find()) {
			SubGoods s = null;
			for (SubGoods each : g.subs) {
				if (each.id.equals(m.group(1))) {
					s = each;
				}
			}
			if (s == null) {
				throw new Fail(1, "所选类型不存在");
			}
			int n = Integer.parseInt(m.group(2));
			if (n > 0) {
				lines.merge(s, n, Integer::sum);
				sum += n;
			}
		}
		if (!json.strip().matches("\\[.*\\]") || lines.isEmpty() || sum != amount) {
			throw new Fail(1, "请选择商品类型和数量");
		}
		for (Map.Entry<SubGoods, Integer> e : lines.entrySet()) {
			SubGoods s = e.getKey();
			if (e.getValue() < s.minPerUser) {
				throw new Fail(1, s.title + "至少购买" + s.minPerUser + "件");
			}
			if (s.maxPerUser > 0 && subTaken(s, u) + e.getValue() > s.maxPerUser) {
				throw new Fail(17, s.title + "最多只能购买" + s.maxPerUser + "件!");
			}
			if (e.getValue() > subLeft(g, s)) {
				throw new Fail(8, s.title + "库存不足");
			}
		}
		return lines;
	}

	private String trade(Order o) {
		return doc(new Xml().open("trade_message").el("trade_number", o.tradeNo).el("trade_user_money", money(o.user.money))
				.el("trade_tuangou_status", o.goods.bought >= o.goods.minBought ? 1 : 0).el("trade_delivery", o.goods.type == 2 ? 1 : 0)
				.el("trade_lack_money", money(o.needPay)).el("trade_payed_money", money(o.payed)).el("trade_total_fee", money(o.sum))
				.el("product", o.goods.shortTitle).el("boughtCount", o.amount).close("trade_message"));
	}

	private Order order(User u, String tradeNo) {
		for (Order o : orders) {
			if (o.user == u && o.tradeNo.equals(tradeNo)) {
				return o;
			}
		}
		throw new Fail(3, "该订单不存在");
	}

	private Order unpaid(User u, String tradeNo) {
		Order o = order(u, tradeNo);
		if (o.status != 0) {
			throw new Fail(4, "该订单不是未付款订单");
		}
		return o;
	}

	/** Pays an unpaid order from the account balance: coupons get their tickets, delivery orders await shipping. */
	private String pay(Map<String, String> p) {
		User u = auth(p);
		Order o = unpaid(u, arg(p, "trade_no").isEmpty() ? arg(p, "order_number") : arg(p, "trade_no"));
		if (now() >= o.goods.end) {
			throw new Fail(7, "该商品已结束");
		}
		if (u.money < o.needPay) {
			throw new Fail(9, "账户余额不足，还需支付" + money(o.needPay - u.money) + "元");
		}
		u.money -= o.needPay;
		o.payed += o.needPay;
		o.needPay = 0;
		o.status = 2;
		o.goods.bought += o.amount;
		for (int i = 0; o.goods.type == 1 && i < o.amount; i++) {
			Ticket t = new Ticket();
			t.order = o;
			t.owner = u;
			do {
				t.code = String.format("%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
			} while (ticket(t.code) != null);
			t.password = String.format("%06d", random.nextInt(1_000_000));
			t.addTime = stamp(now());
			tickets.add(t);
		}
		return trade(o);
	}

	private String orderInfo(Map<String, String> p) {
		User u = auth(p);
		Order o = unpaid(u, arg(p, "trade_no"));
		String third = money(Math.max(0, o.needPay - u.money));
		return doc(new Xml().open("payinfo").el("userMoney", money(u.money)).el("shouldPay", money(o.needPay))
				.el("totalPay", money(o.sum)).el("chargePay", third).el("epursePayed", money(o.payed)).el("payed", money(o.payed))
				.el("shouldThirdPartyPay", third).close("payinfo"));
	}

	/** UnionPay's getsecret stand-in: the plug-in request for an unpaid order; nothing here ever pays it. */
	private String unionPay(Map<String, String> p) {
		User u = auth(p);
		Order o = unpaid(u, arg(p, "merchantOrderId"));
		// merchantId is a fixed value in this stub, where the real endpoint gives the merchant's
		// registered UnionPay id.
		Xml x = new Xml().el("merchantName", o.goods.seller.name).el("merchantId", "STUB").el("merchantOrderId", o.tradeNo)
				.el("merchantOrderTime", arg(p, "merchantOrderTime")).el("merchantOrderAmt", arg(p, "merchantOrderAmt"))
				.el("merchantOrderDesc", arg(p, "merchantOrderDesc")).el("backEndUrl", "http://api.groupbuy.example/unionpay/notify");
		x.el("sign", md5(x.b.toString()));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"UpPay.Req\" version=\"1.0.0\">" + x.b + "</upomp>";
	}

	// ---- orders, tickets, delivery

	private String orders(Map<String, String> p) {
		User u = auth(p);
		String tradeNo = arg(p, "trade_no"), tab = arg(p, "orderType");
		if (tradeNo.isEmpty() && !tab.matches("[01]?")) {
			throw new Fail(1, "订单类型不正确");
		}
		List<Order> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.user == u && (tradeNo.isEmpty() ? tab.isEmpty() || (o.status == 0) == tab.equals("0") : o.tradeNo.equals(tradeNo))) {
				list.add(o);
			}
		}
		Xml x = new Xml();
		List<Order> page = page(list, p, x);
		x.open("orders");
		for (Order o : page) {
			Goods g = o.goods;
			x.open("order").el("orderNumber", o.tradeNo).el("orderStatus", o.status).el("orderGoodsId", g.id)
					.el("orderGoodsTitle", g.title).el("short_title", g.shortTitle).el("product", g.shortTitle)
					.el("orderGoodsNum", o.amount).el("orderTime", o.addTime).el("orderSumprice", money(o.sum))
					.el("orderNeedPay", money(o.needPay)).el("order_payed", money(o.payed)).el("orderType", g.type)
					.el("orderAddressId", o.addressId).el("orderAddress", o.addressText).el("order_send_time", o.sendTime)
					.el("order_delivery", g.type == 2 ? 1 : 0).el("pay_state", g.payMobile > 0 ? 1 : 0)
					.el("delivery_stat", o.deliveryStat).el("delivery_company", o.deliveryCompany)
					.el("isSubGoods", o.lines.isEmpty() ? 0 : 1).el("isFeedBack", o.status == 2 && !o.commented ? 1 : 0)
					.close("order");
		}
		return doc(x.close("orders"));
	}

	private String cancel(Map<String, String> p) {
		User u = auth(p);
		Order o = order(u, arg(p, "trade_no"));
		if (o.status != 0) {
			throw new Fail(4, "该订单不能取消");
		}
		o.status = 3;
		u.money += o.payed;
		o.payed = 0;
		return status(5, "订单取消成功");
	}

	private String boughtGoods(Map<String, String> p) {
		Order o = order(auth(p), arg(p, "orderId"));
		Xml x = new Xml().open("bought_goodses");
		if (o.lines.isEmpty()) {
			x.open("bought_goods").el("title", o.goods.shortTitle).el("count", o.amount).close("bought_goods");
		}
		for (Map.Entry<SubGoods, Integer> e : o.lines.entrySet()) {
			x.open("bought_goods").el("title", e.getKey().title).el("count", e.getValue()).close("bought_goods");
		}
		return doc(x.close("bought_goodses"));
	}

	private String delivery(Map<String, String> p) {
		Order o = order(auth(p), arg(p, "trade_no"));
		if (o.goods.type != 2) {
			throw new Fail(4, "该订单不需要配送");
		}
		if (o.status != 2 || o.deliveryStat.equals("0")) {
			throw new Fail(4, "该订单尚未发货");
		}
		Xml x = new Xml().open("delivery").el("trade_no", o.tradeNo).el("delivery_no", o.deliveryNo)
				.el("delivery_company", o.deliveryCompany).el("delivery_stat", o.deliveryStat).el("address", o.addressText)
				.el("addressid", o.addressId).el("sendtime", o.sendTime).open("delivery_details");
		for (String[] line : o.deliveryDetails) {
			x.open("delivery_detail").el("delivery_detail_time", line[0]).el("delivery_detail_stat", line[1]).close("delivery_detail");
		}
		return doc(x.close("delivery_details").close("delivery"));
	}

	/** 1 unused, 2 used, 3 expired. */
	private int status(Ticket t) {
		return t.status == 1 && now() >= t.order.goods.expire ? 3 : t.status;
	}

	private Ticket ticket(String code) {
		for (Ticket t : tickets) {
			if (t.code.equals(code)) {
				return t;
			}
		}
		return null;
	}

	private String tickets(Map<String, String> p) {
		User u = auth(p);
		String tradeNo = arg(p, "trade_no"), tab = arg(p, "orderType");
		if (tradeNo.isEmpty() && !tab.matches("[012]?")) {
			throw new Fail(1, "券类型不正确");
		}
		List<Ticket> list = new ArrayList<>();
		for (int i = tickets.size() - 1; i >= 0; i--) {
			Ticket t = tickets.get(i);
			int st = status(t);
			if (t.owner == u && (tradeNo.isEmpty() ? tab.isEmpty() || (tab.equals("0") ? st == 1 : tab.equals("1") ? st == 2 : st != 1 && st != 2)
					: t.order.tradeNo.equals(tradeNo))) {
				list.add(t);
			}
		}
		Xml x = new Xml().el("time", now());
		List<Ticket> page = page(list, p, x);
		x.open("tickets");
		for (Ticket t : page) {
			Goods g = t.order.goods;
			List<Shop> shops = d.goodsShops.get(String.valueOf(g.id));
			int st = status(t);
			x.open("ticket").el("status", st).el("goods_id", g.id).el("title", g.title).el("codeId", t.code)
					.el("password", t.password).el("notice", g.notice).el("expire", date(g.expire))
					.el("ticket_expire_hint", st == 1 && g.expire - now() < 3 * 86400 ? 1 : 0).el("sp_name", g.seller.name)
					.el("sp_phone", g.seller.phone).el("address", shops.isEmpty() ? "" : shops.get(0).address)
					.el("add_time", t.addTime).el("small_image", g.image).el("open_time", g.seller.openTime)
					.el("consume_time", t.consumeTime).el("ticket_donor_id", t.donorId).el("donor", t.donor)
					.el("donor_say", t.donorSay).close("ticket");
		}
		return doc(x.close("tickets"));
	}

	private String give(Map<String, String> p) {
		User u = auth(p);
		Ticket t = ticket(arg(p, "code"));
		if (t == null || t.owner != u) {
			throw new Fail(3, "该券不存在");
		}
		if (status(t) != 1) {
			throw new Fail(4, "该券已使用或已过期，不能赠送");
		}
		if (arg(p, "receiver").isEmpty()) {
			throw new Fail(1, "请填写好友的账号");
		}
		User to = user(arg(p, "receiver"));
		if (to == null) {
			throw new Fail(3, "该用户不存在");
		}
		if (to == u) {
			throw new Fail(4, "不能赠送给自己");
		}
		t.owner = to;
		t.donorId = String.valueOf(u.id);
		t.donor = u.name;
		t.donorSay = arg(p, "say");
		return status(5, "赠送成功");
	}

	// ---- delivery addresses

	private Address address(User u, String id, String missing) {
		for (Address a : addresses) {
			if (a.userId == u.id && String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		throw new Fail(3, missing);
	}

	private static void setAddress(Order o, Address a) {
		o.addressId = a.id;
		o.addressText = a.address + " " + a.name + " " + a.postcode + " " + a.mobile;
	}

	private Xml addressXml(Xml x, Address a) {
		return x.open("address").el("address_id", a.id).el("address_user_id", a.userId).el("address_user_name", a.name)
				.el("address_address", a.address).el("address_code", a.postcode).el("address_mobliephone", a.mobile)
				.close("address");
	}

	private String addresses(Map<String, String> p) {
		User u = auth(p);
		Xml x = new Xml().open("addresses");
		for (Address a : addresses) {
			if (a.userId == u.id) {
				addressXml(x, a);
			}
		}
		return doc(x.close("addresses"));
	}

	private static void fill(Address a, Map<String, String> p) {
		a.name = arg(p, "uname");
		a.address = arg(p, "address");
		a.postcode = arg(p, "code");
		a.mobile = arg(p, "mobile");
		if (a.name.isEmpty() || a.address.isEmpty() || a.postcode.isEmpty() || a.mobile.isEmpty()) {
			throw new Fail(1, "请填写完整的收货人、地址、邮编和电话");
		}
	}

	private String addAddress(Map<String, String> p) {
		User u = auth(p);
		Address a = new Address();
		fill(a, p);
		a.id = nextAddressId++;
		a.userId = u.id;
		addresses.add(a);
		for (Order o : orders) {
			if (o.user == u && o.tradeNo.equals(arg(p, "trade_no")) && o.goods.type == 2 && o.deliveryStat.equals("0")) {
				setAddress(o, a);
			}
		}
		return doc(addressXml(new Xml().open("addresses"), a).close("addresses"));
	}

	private String editAddress(Map<String, String> p) {
		Address a = address(auth(p), arg(p, "addressid"), "该地址不存在");
		Address changed = new Address();
		fill(changed, p);
		a.name = changed.name;
		a.address = changed.address;
		a.postcode = changed.postcode;
		a.mobile = changed.mobile;
		return status(5, "修改成功");
	}

	private String deleteAddress(Map<String, String> p) {
		addresses.remove(address(auth(p), arg(p, "addressid"), "该地址不存在"));
		return status(5, "删除成功");
	}

	// ---- lottery

	/** The lottery calls' sign, as Validator.getSign(goods_id, x) makes it: hex MD5 of goods_id + x. */
	private void checkSign(Map<String, String> p, String x) {
		if (!md5(arg(p, "goods_id") + x).equalsIgnoreCase(arg(p, "sign"))) {
			throw new Fail(1, "签名错误");
		}
	}

	private Goods lottery(Map<String, String> p, boolean running) {
		Goods g = goods(p.get("goods_id"));
		if (g.type != 3) {
			throw new Fail(4, "该商品不是抽奖活动");
		}
		if (running && (now() < g.start || now() >= g.end)) {
			throw new Fail(7, "该抽奖活动不在进行中");
		}
		return g;
	}

	private boolean joined(User u, Goods g) {
		for (Entry e : entries) {
			if (e.userId == u.id && e.goodsId == g.id) {
				return true;
			}
		}
		return false;
	}

	private void join(User u, Goods g) {
		int n = 1;
		for (Entry e : entries) {
			n += e.goodsId == g.id ? 1 : 0;
		}
		Entry e = new Entry();
		e.userId = u.id;
		e.goodsId = g.id;
		e.number = String.format("%06d", n);
		e.time = stamp(now());
		entries.add(e);
	}

	private String canLottery(Map<String, String> p) {
		User u = auth(p);
		if (joined(u, lottery(p, true))) {
			throw new Fail(45, "您已经参加过该抽奖");
		}
		return status(5, u.mobile);
	}

	private String lotteryJoin(Map<String, String> p) {
		String phone = arg(p, "phone_number");
		checkSign(p, phone);
		User u = auth(p);
		Goods g = lottery(p, true);
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(59, "手机号码不正确");
		}
		if (joined(u, g)) {
			throw new Fail(56, "您已经参加过该抽奖");
		}
		if (phone.equals(u.mobile)) {
			join(u, g);
			return status(55, "参加成功");
		}
		for (User other : d.users) {
			if (phone.equals(other.mobile)) {
				throw new Fail(4, "该手机号已被其他用户绑定");
			}
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		smsCodes.put(phone, new String[] { String.valueOf(u.id), code });
		// The code is only printed to standard output and kept for the smscode hook; no SMS is
		// sent here, unlike the real backend.
		System.out.println("[stub backend] SMS to " + phone + ": verification code " + code);
		return status(58, "验证码已发送到您的手机");
	}

	private String lotteryCheckCode(Map<String, String> p) {
		String code = arg(p, "verificationcode"), phone = arg(p, "phone_number");
		checkSign(p, code);
		User u = auth(p);
		Goods g = lottery(p, true);
		if (joined(u, g)) {
			throw new Fail(56, "您已经参加过该抽奖");
		}
		String[] sent = smsCodes.get(phone);
		if (sent == null || !sent[0].equals(String.valueOf(u.id)) || !sent[1].equals(code)) {
			throw new Fail(57, "验证码错误");
		}
		smsCodes.remove(phone);
		u.mobile = phone;
		join(u, g);
		return status(5, "参加成功");
	}

	private String lotteryNumbers(Map<String, String> p) {
		checkSign(p, arg(p, "username"));
		User u = auth(p);
		Goods g = lottery(p, false);
		Xml x = new Xml().open("lotterys");
		for (Entry e : entries) {
			if (e.userId == u.id && e.goodsId == g.id) {
				x.open("lottery").el("lottery_number", e.number).el("lottery_time", e.time).el("lottery_source_id", 1).close("lottery");
			}
		}
		return doc(x.close("lotterys"));
	}

	// ---- check-ins and comments

	private String checkins(Map<String, String> p) {
		User u = auth(p);
		List<Ticket> waiting = new ArrayList<>();
		long usedMoney = 0;
		int used = 0;
		for (int i = tickets.size() - 1; i >= 0; i--) {
			Ticket t = tickets.get(i);
			if (t.owner == u && status(t) == 2) {
				used++;
				usedMoney += t.order.goods.price;
				if (!t.commented) {
					waiting.add(t);
				}
			}
		}
		Xml x = new Xml();
		List<Ticket> page = page(waiting, p, x);
		x.open("user").el("id", u.id).el("name", u.name).el("money", money(u.money)).el("point", u.point)
				.el("allCheckinMoney", money(usedMoney)).el("allCheckinCnts", used).el("playCheckinCnts", waiting.size())
				.close("user").open("checkins");
		for (Ticket t : page) {
			Goods g = t.order.goods;
			x.open("checkin").el("user_id", u.id).el("goods_id", g.id).el("goods_title", g.title).el("sum_price", money(g.price))
					.el("goods_value", money(g.value)).el("goods_price", money(g.price)).el("sp_id", g.seller.id)
					.el("sp_name", g.seller.name).el("code_id", t.code).el("goods_pic", g.image).el("bought_time", t.addTime)
					.el("consumer_time", t.consumeTime).close("checkin");
		}
		return doc(x.close("checkins"));
	}

	/** A review of a used ticket (trade = its code) or of a paid order (trade = its trade_no). */
	private String comment(Map<String, String> p) {
		User u = auth(p);
		Goods g = goods(p.get("goods_id"));
		String trade = arg(p, "trade");
		Ticket t = ticket(trade);
		Order o = null;
		if (t != null && t.owner == u && t.order.goods == g) {
			o = t.order;
			if (status(t) != 2 || t.commented) {
				throw new Fail(4, "该券未消费或已评价");
			}
		} else {
			t = null;
			for (Order each : orders) {
				if (each.user == u && each.goods == g && each.tradeNo.equals(trade)) {
					o = each;
				}
			}
			if (o == null) {
				throw new Fail(3, "没有可评价的消费记录");
			}
			if (o.status != 2 || o.commented) {
				throw new Fail(4, "该订单未付款或已评价");
			}
		}
		if (arg(p, "comment").isBlank()) {
			throw new Fail(1, "请填写评价内容");
		}
		comments.add(new String[] { String.valueOf(u.id), String.valueOf(g.id), trade, arg(p, "select_1"), arg(p, "select_2"), arg(p, "comment") });
		if (t != null) {
			t.commented = true;
		}
		o.commented = true;
		return status(5, "评价成功");
	}

	// ---- go.client host

	private String version(Map<String, String> p) {
		if (arg(p, "softname").isEmpty()) {
			throw new Fail(1, "缺少软件名称");
		}
		return doc(new Xml().open("version").el("android_version", d.version.getOrDefault("version", "1.0"))
				.el("android_download_url", d.version.getOrDefault("url", "")).el("android_updata_description", d.version.getOrDefault("desc", ""))
				.close("version"));
	}

	private String feedback(Map<String, String> p) {
		if (arg(p, "feedback").isBlank()) {
			throw new Fail(1, "请填写反馈内容");
		}
		feedback.add(new String[] { arg(p, "version"), arg(p, "feedback"), arg(p, "source"), arg(p, "contact") });
		return status(5, "提交成功，谢谢您的反馈");
	}

	// ---- helpers

	/**
	 * Paging: offset = 0-based start, pageSize = page length; both empty = everything. Writes count
	 * (total), offset (the NEXT offset) and pageSize (echo) into x.
	 */
	private static <T> List<T> page(List<T> all, Map<String, String> p, Xml x) {
		String os = arg(p, "offset"), ps = arg(p, "pageSize");
		int offset, size;
		try {
			offset = os.isEmpty() ? 0 : Integer.parseInt(os);
			size = ps.isEmpty() ? all.size() : Integer.parseInt(ps);
		} catch (NumberFormatException e) {
			throw new Fail(1, "分页参数不正确");
		}
		if (offset < 0 || size < 0) {
			throw new Fail(1, "分页参数不正确");
		}
		int from = Math.min(offset, all.size()), to = Math.min(all.size(), from + size);
		x.el("count", all.size()).el("offset", to).el("pageSize", ps);
		return all.subList(from, to);
	}

	private static String arg(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String stamp(long s) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(s).atZone(ZoneId.systemDefault()));
	}

	private static String date(long s) {
		return stamp(s).substring(0, 10);
	}

	static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String status(int code, String message) {
		return doc(new Xml().el("code", code).el("message", message));
	}

	private static String doc(Xml x) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><welrolio_tuangou>" + x.b + "</welrolio_tuangou>";
	}

	static final class Xml {
		final StringBuilder b = new StringBuilder();

		Xml open(String name) {
			b.append('<').append(name).append('>');
			return this;
		}

		Xml close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		Xml el(String name, Object value) {
			return open(name).text(String.valueOf(value)).close(name);
		}

		Xml raw(String s) {
			b.append(s);
			return this;
		}

		Xml text(String s) {
			for (char c : s.toCharArray()) {
				b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
			}
			return this;
		}
	}
}
