// Replacement for the group-buying backend that can't be had here: its data. The catalogue and the
// seed users are read from the plain data file (stubs/server/data.txt, format at its top); orders,
// tickets, addresses, lottery entries, comments and feedback live in memory only.
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

	static final class City { String id, name, province, pinyin, hot; }

	static final class Cat { String id, name; Cat parent; final List<Cat> subs = new ArrayList<>(); }

	static final class Seller { String id, name, phone, openTime; final List<Shop> shops = new ArrayList<>(); }

	static final class Shop { String id, name, address, tel; double lat, lng; }

	static final class SubGoods { String id, title; int maxBought, minPerUser, maxPerUser; }

	static final class Goods {
		long id, start, end, expire;
		City city;
		Cat sub;
		Seller seller;
		int type, bought, minBought, maxBought, maxPerUser, minPerUser, payMobile, multi, freeConvey;
		long value, price, conveyFee; // cents
		boolean sevenRefund, timeoutRefund, recommend;
		String title, shortTitle, notice, desc, image;
		final List<SubGoods> subs = new ArrayList<>();
	}

	static final class User { long id; String name, email, password, mobile = "", source = ""; long money; int point; }

	static final class Address { long id, userId; String name, address, postcode, mobile; }

	static final class Order {
		String tradeNo, addressText = "", sendTime = "", mobile, source, paysource, addTime;
		User user;
		Goods goods;
		int amount, status; // 0 unpaid, 2 paid, 3 cancelled
		long sum, needPay, payed, addressId;
		final Map<SubGoods, Integer> lines = new LinkedHashMap<>();
		boolean commented;
		String deliveryStat = "0", deliveryCompany = "", deliveryNo = "";
		final List<String[]> deliveryDetails = new ArrayList<>(); // {time, stat}
	}

	static final class Ticket {
		String code, password, addTime, consumeTime = "", donorId = "", donor = "", donorSay = "";
		Order order;
		User owner;
		int status = 1; // 1 unused, 2 used (expiry is computed)
		boolean commented;
	}

	static final class Entry { long userId, goodsId; String number, time; }

	final Map<String, City> cities = new LinkedHashMap<>();
	final Map<String, Cat> cats = new LinkedHashMap<>(); // top categories and subcategories by id
	final List<Cat> tops = new ArrayList<>();
	final Map<String, Seller> sellers = new HashMap<>();
	final Map<String, Shop> shops = new HashMap<>();
	final Map<Long, Goods> goods = new LinkedHashMap<>();
	final Map<String, List<Shop>> goodsShops = new HashMap<>();
	final List<User> users = new ArrayList<>();
	final Map<String, String> version = new HashMap<>();

	/** Reads the data file; times like "+3d" / "-2h" / "+30m" are relative to {@code now} (Unix s). */
	static Data load(Path file, long now) throws IOException {
		Data d = new Data();
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> f = new HashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				f.put(parts[i].substring(0, eq).strip(), parts[i].substring(eq + 1).strip());
			}
			try {
				d.add(parts[0].strip(), f, now);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": " + e, e);
			}
		}
		return d;
	}

	private void add(String kind, Map<String, String> f, long now) {
		switch (kind) {
		case "city": {
			City c = new City();
			c.id = req(f, "id"); c.name = req(f, "name"); c.province = req(f, "province");
			c.pinyin = req(f, "pinyin"); c.hot = f.getOrDefault("hot", "0");
			cities.put(c.id, c);
			break;
		}
		case "category": case "subcategory": {
			Cat c = new Cat();
			c.id = req(f, "id"); c.name = req(f, "name");
			if (kind.equals("subcategory")) {
				c.parent = known(cats, req(f, "parent"));
				c.parent.subs.add(c);
			} else {
				tops.add(c);
			}
			cats.put(c.id, c);
			break;
		}
		case "seller": {
			Seller s = new Seller();
			s.id = req(f, "id"); s.name = req(f, "name"); s.phone = f.getOrDefault("phone", ""); s.openTime = f.getOrDefault("open", "");
			sellers.put(s.id, s);
			break;
		}
		case "shop": {
			Shop s = new Shop();
			s.id = req(f, "id"); s.name = req(f, "name"); s.address = req(f, "address"); s.tel = f.getOrDefault("tel", "");
			s.lat = Double.parseDouble(req(f, "lat")); s.lng = Double.parseDouble(req(f, "lng"));
			known(sellers, req(f, "seller")).shops.add(s);
			shops.put(s.id, s);
			break;
		}
		case "goods": {
			Goods g = new Goods();
			g.id = Long.parseLong(req(f, "id"));
			g.city = known(cities, req(f, "city"));
			g.sub = known(cats, req(f, "sub"));
			if (g.sub.parent == null) {
				throw new IllegalArgumentException("sub must be a subcategory");
			}
			g.seller = known(sellers, req(f, "seller"));
			g.type = Integer.parseInt(req(f, "type"));
			g.title = req(f, "title"); g.shortTitle = req(f, "short");
			g.value = cents(req(f, "value")); g.price = cents(req(f, "price"));
			g.start = now + rel(f.getOrDefault("start", "-1d")); g.end = now + rel(req(f, "end"));
			g.expire = now + rel(f.getOrDefault("expire", "+30d"));
			g.bought = num(f, "bought"); g.minBought = num(f, "min_bought"); g.maxBought = num(f, "max_bought");
			g.maxPerUser = num(f, "max_per_user"); g.minPerUser = Math.max(1, num(f, "min_per_user"));
			g.payMobile = Integer.parseInt(f.getOrDefault("pay_mobile", "1"));
			g.multi = num(f, "multi");
			g.conveyFee = cents(f.getOrDefault("convey_fee", "0")); g.freeConvey = num(f, "free_convey");
			g.sevenRefund = "1".equals(f.get("seven_refund")); g.timeoutRefund = "1".equals(f.get("timeout_refund"));
			g.recommend = "1".equals(f.get("recommend"));
			g.notice = f.getOrDefault("notice", ""); g.desc = f.getOrDefault("desc", ""); g.image = req(f, "image");
			List<Shop> list = new ArrayList<>();
			for (String id : f.getOrDefault("shops", "").split(",")) {
				if (!id.isBlank()) {
					list.add(known(shops, id.strip()));
				}
			}
			goods.put(g.id, g);
			goodsShops.put(String.valueOf(g.id), list);
			break;
		}
		case "subgoods": {
			SubGoods s = new SubGoods();
			s.id = req(f, "id"); s.title = req(f, "title");
			s.maxBought = num(f, "max_bought"); s.minPerUser = Math.max(1, num(f, "min_per_user")); s.maxPerUser = num(f, "max_per_user");
			known(goods, Long.parseLong(req(f, "goods"))).subs.add(s);
			break;
		}
		case "user": {
			User u = new User();
			u.id = Long.parseLong(req(f, "id")); u.name = req(f, "name"); u.email = req(f, "email");
			u.password = req(f, "password"); u.money = cents(f.getOrDefault("money", "0")); u.mobile = f.getOrDefault("mobile", "");
			users.add(u);
			break;
		}
		case "version":
			version.putAll(f);
			break;
		default:
			throw new IllegalArgumentException("unknown line kind " + kind);
		}
	}

	private static String req(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	private static int num(Map<String, String> f, String key) {
		return Integer.parseInt(f.getOrDefault(key, "0"));
	}

	private static <K, V> V known(Map<K, V> map, K key) {
		V v = map.get(key);
		if (v == null) {
			throw new IllegalArgumentException("unknown id " + key);
		}
		return v;
	}

	static long cents(String money) {
		return new BigDecimal(money).movePointRight(2).longValueExact();
	}

	/** "+3d", "-2h", "+30m", "+45s" → seconds. */
	private static long rel(String s) {
		long n = Long.parseLong(s.substring(0, s.length() - 1));
		switch (s.charAt(s.length() - 1)) {
		case 'd': return n * 86400;
		case 'h': return n * 3600;
		case 'm': return n * 60;
		case 's': return n;
		default: throw new IllegalArgumentException("bad relative time " + s);
		}
	}
}
