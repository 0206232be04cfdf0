/*
 * Exposes the group-buying server's HTTP endpoints as one method per operation. Each method packs
 * its arguments into form fields and builds a POST (one builds a GET) through the shared HttpApi.
 * Most then log the call with Statistic.callApiCount and pass the response to an endpoint-specific
 * parser, whose result they return. Relative paths are joined by fullUrl to a base built from the
 * constructor's domain and the static Validator.stid, while a few endpoints use absolute URLs
 * instead. Account calls resend username and password on every request, so no login state is kept
 * here.
 */
package com.welrolio.groupforpad;

import android.util.Log;

import com.welrolio.groupforpad.activity.Main3Activity;
import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.BuyInfo;
import com.welrolio.groupforpad.entity.DeliveryInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.network.AbstractHttpApi;
import com.welrolio.groupforpad.network.HttpApi;
import com.welrolio.groupforpad.network.HttpApiWithBasicAuth;
import com.welrolio.groupforpad.parsers.BalanceInfoParser;
import com.welrolio.groupforpad.parsers.BoughtGoodsParser;
import com.welrolio.groupforpad.parsers.BuyInfoParser;
import com.welrolio.groupforpad.parsers.CheckInParser;
import com.welrolio.groupforpad.parsers.DeliveryAddressParser;
import com.welrolio.groupforpad.parsers.DeliveryInfoParser;
import com.welrolio.groupforpad.parsers.DredgeCityParser;
import com.welrolio.groupforpad.parsers.GoodAddressParser;
import com.welrolio.groupforpad.parsers.GoodCatParser;
import com.welrolio.groupforpad.parsers.GoodsDescParser;
import com.welrolio.groupforpad.parsers.GoodsListParser;
import com.welrolio.groupforpad.parsers.LotteryParser;
import com.welrolio.groupforpad.parsers.MessageParser;
import com.welrolio.groupforpad.parsers.OrderListParser;
import com.welrolio.groupforpad.parsers.RegisterSinaParser;
import com.welrolio.groupforpad.parsers.ShopAddressParser;
import com.welrolio.groupforpad.parsers.SoftVersionParser;
import com.welrolio.groupforpad.parsers.TicketListParser;
import com.welrolio.groupforpad.parsers.TokenIdParser;
import com.welrolio.groupforpad.parsers.TradeInfoParser;
import com.welrolio.groupforpad.parsers.UpomPayParser;
import com.welrolio.groupforpad.parsers.UserInfoParser;
import com.welrolio.groupforpad.parsers.UserParser;
import com.welrolio.groupforpad.utils.Validator;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only the HTTP plumbing and base URL fixed at construction; no catch blocks exist, so every
 * GroupPurchaseException or IOException from request creation or parsing reaches the caller
 * unchanged.
 */
public class GroupPurchaseHttpApiV1 {
	
	/**
	 * Absolute URLs are passed to createHttpPost or createHttpGet as they stand, so neither the
	 * constructor's domain nor the STID suffix is applied to them.
	 */
	public static final String URL_API_VERSION_CHECK = "http://go.client.groupbuy.example/index.php/version/utfversion/";
	public static final String URL_API_REGISTERSINACOUNT = "http://go.client.groupbuy.example/index.php/msg/";
	public static final String SINABLOGURL = "http://api.t.sina.com.cn/statuses/update.xml";
	
	/**
	 * Relative paths; fullUrl inserts each one between the base "…/index.php/Seven" and the
	 * "/STID/<stid>" suffix, so each must begin with a slash and must not end with one.
	 */
	public static final String URL_API_RECOMMEND_GOODS = "/list/recommand";//推荐商品
	public static final String URL_API_ALLGOODS = "/list/index";//所有商品
	public static final String URL_API_AROUND = "/mylist2/around";//周边团购
	public static final String URL_API_CATEGORYGOODS = "/mylist2/indexlist";//某类商品
	public static final String URL_API_SPECIALS_CATEGORY = "/event/getlist";//专题类目列表
	public static final String URL_API_SPECIALS_GOODSES = "/event/getgoodslist";//专题
	public static final String URL_API_GOODSDETAIL = "/mylist2/detail";//商品介绍
	public static final String URL_API_DESC = "/mylist/getdes";//商品详情
	public static final String URL_API_CITY = "/mylist/cities";//城市
	public static final String URL_API_LOGIN = "/mypublic/login";//登录
	public static final String URL_API_REGESTER = "/mypublic/reg";//注册
	public static final String URL_API_SUBMITORDER = "/mylist2/goods_buy";//提交订单
	public static final String URL_API_MYORDER = "/mylist2/orders";//我的订单
	public static final String URL_API_CHECKIN = "/mylist/comment_sub";//checkin券评论
	public static final String URL_API_MYCODE = "/listmy/codes";//获取券列表
	public static final String URL_API_SHOPADDRESS = "/mylist/sp_address";//商家地址
	public static final String URL_API_ZENGSONG = "/mylist/giving_code";//赠送券
	public static final String URL_API_CANCELORDER = "/mylist/cancel_order";//取消订单
	public static final String URL_API_MYADDR="/mylist/myaddress";//配送地址
	public static final String URL_API_DELADDR="/mylist/del_address";//删除配送地址
	public static final String URL_API_ADDADDR="/mylist/add_address";//添加配送地址
	public static final String URL_API_MODEFYADDR="/mylist/edit_address";//修改配送地址
	public static final String URL_API_PAYNOPAYORDER="/mylist2/pay";//继续支付未支付订单
	public static final String URL_API_CHECKINGOODES = "/list/checkin_codes";//获取可以进行CheckIn券的商品
	public static final String URL_API_MYMONEY="/mylist/profile";//个人中心余额
	public static final String URL_API_DELIVERY = "/listmy/delivery"; //物流信息
	public static final String URL_API_BUYINFO = "/mylist/get_freinfo";
	public static final String URL_API_OPINIONS = "http://go.client.groupbuy.example/index.php/feedback/";
	public static final String URL_API_GET_CAT="/items/get_cat";//获取菜单类目
	public static final String URL_API_GET_ADDRESS = "/listipad/index";//获取菜单列表地址
	public static final String URL_API_SEARCH="/mylist2/search";//搜索
	public static final String URL_API_IFCANBOOK="/mylist/canCreateOrder";//是否可以预约
	public static final String URL_API_ORDERINFO="/mylist2/order_info";
	
	/**
	 * Further relative paths for payment and lottery calls, also joined through fullUrl.
	 */
	public static final String URL_API_GETSECRET = "/listmy/getsecret";//获取银联支付验证码
	public static final String URL_API_GETBOUGHTGOODS = "/mylist/getsubgoods";//获取购买商品组合列表
	public static final String URL_API_GETTICKET = "/lottery/getticket";//获取抽奖号码列表
	public static final String URL_API_CHECKCODE = "/lottery/checkcode";//验证验证码,生成抽奖号
	public static final String URL_API_MYJOIN = "/lottery/myjoin";//验证电话号码,记录抽奖
	public static final String URL_API_IFCANLOTTERY = "/lottery/canLottery";//获取是否可以参与抽奖
	
	public static OutputStreamWriter outs;
	
	/**
	 * Created once per instance and handed to HttpApiWithBasicAuth, so every request from this
	 * object goes through the same client.
	 */
	private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();
	/**
	 * Not final because only one constructor branch assigns it; every request method dereferences
	 * it, so the request methods depend on that branch having run.
	 */
	private HttpApi mHttpApi;
	/**
	 * Fixed for the object's life; a different server domain needs a new instance.
	 */
	private final String mApiBaseUrl;
	
	/**
	 * constructor
	 * @param domain
	 * @param clientVersion
	 * @param useOAuth
	 */
	public GroupPurchaseHttpApiV1(String domain, String clientVersion, boolean useOAuth) {
		mApiBaseUrl = "https://"+domain + "/index.php/Seven";
		if(!useOAuth){//不使用开放认证时使用基本认证
			// When useOAuth is true nothing is assigned, so mHttpApi stays null and the request
			// methods below have no HttpApi to call.
			mHttpApi = new HttpApiWithBasicAuth(mHttpClient, clientVersion);
		}
	}
	
	/**
	 * 制作完整的请求Url
	 * @param urlPath
	 * @return
	 */
	private String fullUrl(String urlPath){
		return new StringBuilder()
		.append(mApiBaseUrl)
		.append(urlPath)
		.append("/STID/")
		.append(Validator.stid)
		.toString();
	}
	
	/**
	 * 获取商家地址列表
	 * @param sp_id
	 * @param goods_id
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object shopAddress(String sp_id,String goods_id) throws GroupPurchaseException, IOException {
		// Both ids travel as form fields in the POST body; only the path and STID are in the URL.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SHOPADDRESS),
				new BasicNameValuePair("sp_id", sp_id),
				new BasicNameValuePair("goods_id", goods_id)
		);
		// fullUrl is evaluated a second time for the statistics label, so it matches the request
		// URL unless Validator.stid changes between the two calls.
		Statistic.callApiCount(fullUrl(URL_API_SHOPADDRESS), "商家地址列表");
		// The returned Object is whatever ShopAddressParser produces; callers must cast it to that
		// parser's result type.
		return mHttpApi.doHttpRequest(httpPost, new ShopAddressParser());
	}
	
	/**
	 * 检查版本更新
	 * @param softName
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object checkVersion(String softName)throws GroupPurchaseException, IOException{
		// Uses the absolute version-check URL, so no STID is appended, and unlike most methods it
		// records no Statistic count.
		HttpPost httpPost= mHttpApi.createHttpPost(URL_API_VERSION_CHECK,
				new BasicNameValuePair("softname", softName));
		return mHttpApi.doHttpRequest(httpPost, new SoftVersionParser());
	}
	
	
	
	
	/**
	 * 用户注册
	 * @param email  邮箱
	 * @param username 用户名或手机号
	 * @param password 密码
	 * @param source 来源
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object register(String email,String username,String password,String source)throws GroupPurchaseException, IOException{
		// The username field may hold a user name or a phone number; the reply goes through
		// UserParser, the same parser login and userInfo use, so all three results share one
		// shape.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_REGESTER),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("email", email),
				new BasicNameValuePair("source", source),
				new BasicNameValuePair("password", password)
		);
		Statistic.callApiCount(fullUrl(URL_API_REGESTER), "用户注册");
		return mHttpApi.doHttpRequest(httpPost,new UserParser());
	}
	
	/**
	 * 用户登陆
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object login(String username,String password) throws GroupPurchaseException, IOException {
		// Credentials are sent in the form body; the parsed user result is the only thing
		// returned, and nothing is stored on this object.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_LOGIN),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password)
		);
		Statistic.callApiCount(fullUrl(URL_API_LOGIN), "用户登录");
		return mHttpApi.doHttpRequest(httpPost,new UserParser());
	}
	
	
	/**
	 * 获取所有活动商品数据
	 * @param cityName 城市
	 * @param offset 起始数
	 * @param pageSize 查询商品数量
	 * @param type 排序方式
	 * @param id 类目
	 * @return
	 * @throws GroupPurchaseError
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object todaysAllGroups(String cityName,String offset,String pageSize,String type,String id)throws GroupPurchaseError,GroupPurchaseException, IOException {
		// Maps arguments to differently named fields: type becomes "order" and id becomes
		// "category"; imagenum and isdesc are always "1" for this list call.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CATEGORYGOODS),
				new BasicNameValuePair("city", cityName),
		        new BasicNameValuePair("offset", offset),
		        new BasicNameValuePair("pageSize", pageSize),
		        new BasicNameValuePair("category", id),
		        new BasicNameValuePair("order", type),
		        new BasicNameValuePair("imagenum", "1"),
		        new BasicNameValuePair("isdesc", "1")
		);
		Statistic.callApiCount(fullUrl(URL_API_CATEGORYGOODS), "商品列表");
		return mHttpApi.doHttpRequest(httpPost,	new GoodsListParser());		
	}
	
	
	/**
	 * 获取推荐商品
	 * @param cityName
	 * @return
	 * @throws GroupPurchaseError
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object todaysReCommendGroups(String cityName)throws GroupPurchaseError,GroupPurchaseException, IOException {
		// Only the city and a fixed imagenum of "1" are sent, with no paging fields, so the server
		// decides how many items come back.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_RECOMMEND_GOODS),
				new BasicNameValuePair("city", cityName),
		        new BasicNameValuePair("imagenum", "1")
		);
		Statistic.callApiCount(fullUrl(URL_API_RECOMMEND_GOODS), "推荐商品列表");
		return mHttpApi.doHttpRequest(httpPost,	new GoodsListParser());		
	}
	
	
	/**
	 * 获取周边团购
	 * @param city_name 城市
	 * @param lng 经度
	 * @param lat 纬度
	 * @param distance 距离
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object NearByGoodsGroup(String city_name,String lng,String lat,String distance)throws GroupPurchaseException, IOException {
		// Coordinates and distance travel as strings, exactly as the caller formatted them; no
		// range or number check happens here.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_AROUND),
				new BasicNameValuePair("city", city_name),
		        new BasicNameValuePair("lat", lat),
		        new BasicNameValuePair("lng", lng),
		        new BasicNameValuePair("distance", distance),
		        new BasicNameValuePair("imagenum", "1")
		);
		Statistic.callApiCount(fullUrl(URL_API_AROUND), "周边团购列表");
		return mHttpApi.doHttpRequest(httpPost,	new GoodsListParser());		
	}
	
	
	/**
	 * 获取商品介绍
	 * @param goods_id
	 * @param isdesc 是否加载description信息
	 * @return
	 * @throws GroupPurchaseError
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object goodsDetail(String goods_id,boolean isdesc)throws GroupPurchaseError, GroupPurchaseException, IOException {
		// The boolean becomes "1" for true and "0" for false; the reply uses GoodsListParser like
		// the list endpoints, so a single item comes back in list form.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GOODSDETAIL),
				new BasicNameValuePair("goods_id", goods_id),
				new BasicNameValuePair("isdesc", isdesc?"1":"0")
		);
		Statistic.callApiCount(fullUrl(URL_API_GOODSDETAIL), "商品介绍");
		return mHttpApi.doHttpRequest(httpPost,	new GoodsListParser() );
	}
	
	/**
	 * 获取商品详情内容
	 * @param goods_id
	 * @return
	 * @throws GroupPurchaseError
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object goodsDesc(String goods_id)throws GroupPurchaseError, GroupPurchaseException, IOException {
		// Fetches only the description body for one item and parses it with GoodsDescParser, not
		// the list parser used by goodsDetail.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_DESC),
				new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_DESC), "商品详情");
		return mHttpApi.doHttpRequest(httpPost,	new GoodsDescParser() );
	}
	
	
	/**
	 * 提交订单
	 * @param goods_id
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object tradeInfo(String username,String password,String goods_id,String send_time,String address_id,String buy_number,String contact )throws GroupPurchaseException, IOException {
		// goods_id is sent as "id", buy_number as "amount" and contact as "mobile"; category is
		// read from the static Main3Activity.mCategoryId at call time, so that field must be set
		// before this call; paysource is the same fixed "400" used by payNoPayOrder, the other
		// tradeInfo overload and getBalanceInfo.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SUBMITORDER),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("id", goods_id),
				new BasicNameValuePair("sendtime", send_time),
				new BasicNameValuePair("addressid", address_id),
				new BasicNameValuePair("mobile", contact),
				new BasicNameValuePair("amount", buy_number),
				new BasicNameValuePair("paysource", "400"),
				new BasicNameValuePair("category", Main3Activity.mCategoryId)
		);
		Statistic.callApiCount(fullUrl(URL_API_SUBMITORDER), "商品购买");
		return mHttpApi.doHttpRequest(httpPost, new TradeInfoParser());
	}
	
	/**
	 * 获取城市列表信息
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object dredgeCity() throws GroupPurchaseException, IOException {
		// The request carries no form fields; the only input is the STID in the URL.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CITY));
		Statistic.callApiCount(fullUrl(URL_API_CITY), "城市列表");
		return mHttpApi.doHttpRequest(httpPost, new DredgeCityParser());
	}
	
	/**
	 * 获取我的订单列表，trade_no不为空时按订单号查询，否则按orderType查询
	 * @param username 
	 * @param password
	 * @param type
	 * @param trade_no
	 * @param offset
	 * @param pageSize
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Object myAllOrders( String username,String password,String type,String trade_no,String offset,String pageSize) throws GroupPurchaseException, IOException{
		// Starts as null and is always replaced by one of the two branches before use.
		HttpPost httpPost = null;
		// Only a non-empty trade_no selects a single-order lookup; an empty string falls to the
		// orderType branch. A null trade_no also takes this first branch, because "".equals(null)
		// is false, so a null "trade_no" field is then sent.
		if(!"".equals(trade_no)){
			
			httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYORDER),
					new BasicNameValuePair("username", username),
					new BasicNameValuePair("password", password),
					new BasicNameValuePair("trade_no", trade_no ),
					new BasicNameValuePair("offset", offset),
					new BasicNameValuePair("pageSize", pageSize)
			);
			// Both branches log the same label, so the statistics cannot tell a single-order
			// lookup from a typed list.
			Statistic.callApiCount(fullUrl(URL_API_MYORDER), "订单列表");
		}else{
		// Here type is sent as "orderType" and no trade_no field is included, so offset and
		// pageSize page through the whole filtered list.
		httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYORDER),
					new BasicNameValuePair("username", username),
					new BasicNameValuePair("password", password),
					new BasicNameValuePair("offset", offset),
					new BasicNameValuePair("orderType", type),
					new BasicNameValuePair("pageSize", pageSize)
			);
			Statistic.callApiCount(fullUrl(URL_API_MYORDER), "订单列表");
		}
		return mHttpApi.doHttpRequest(httpPost, new OrderListParser());
	}
	
	/**
	 * Mirrors myAllOrders on the code-list endpoint: a non-empty trade_no (or a null one) sends
	 * trade_no, an empty string sends orderType; TicketListParser reads the reply.
	 */
	Object myAllTickets(String username,String password,String type,String trade_no,String offset,String pageSize) throws GroupPurchaseException, IOException{
		HttpPost httpPost = null;
		if(!"".equals(trade_no)){
		 httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYCODE),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("trade_no", trade_no),
				new BasicNameValuePair("offset", offset),
				new BasicNameValuePair("pageSize", pageSize)
		);
		}else{
		 httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYCODE),
					new BasicNameValuePair("username", username),
					new BasicNameValuePair("password", password),
					new BasicNameValuePair("orderType", type),
					new BasicNameValuePair("offset", offset),
					new BasicNameValuePair("pageSize", pageSize)
			);
			
		}
		// Counted once after the branch, so both request forms share one statistics call.
		Statistic.callApiCount(fullUrl(URL_API_MYCODE), "优选券列表");
		return mHttpApi.doHttpRequest(httpPost, new TicketListParser());
		
	}
	
	/**
	 * ticketCode is sent as "code", zhanghao as "receiver" and zengyan as "say"; the parser's
	 * result is cast to Response, so a different result type would throw ClassCastException.
	 */
	Response giveTicketToMyFriend(String username,String password,String ticketCode,String zhanghao,String zengyan) throws GroupPurchaseException, IOException {
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_ZENGSONG),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("code", ticketCode),
				new BasicNameValuePair("receiver", zhanghao),
				new BasicNameValuePair("say", zengyan)
		);
		Statistic.callApiCount(fullUrl(URL_API_ZENGSONG), "优选券赠送");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	/**
	 * 取消订单
	 * @param username
	 * @param password
	 * @param orderNumber
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Response cancleOrder(String username,String password,String orderNumber) throws GroupPurchaseException, IOException {
		// The order number goes in "trade_no", the same key other order calls use; the outcome
		// comes back as a parsed Response message.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CANCELORDER),
				new BasicNameValuePair("trade_no", orderNumber),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password)
		);
		Statistic.callApiCount(fullUrl(URL_API_CANCELORDER), "取消订单");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	/**
	 * me-获取配送地址列表
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object myAllAddresses(String username,String password)throws GroupPurchaseException,IOException{
		// Returns DeliveryAddressParser's result; addAddress reuses this parser, so both return
		// the same shape.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYADDR),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password)
		);
		Statistic.callApiCount(fullUrl(URL_API_MYADDR), "配送地址列表");
		return mHttpApi.doHttpRequest(httpPost, new DeliveryAddressParser());
	}
	
	/**
	 * 删除某配送地址
	 * @param username
	 * @param password
	 * @param address_id
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Response deleteAddress(String username,String password,String address_id)throws GroupPurchaseException,IOException{
		// address_id is sent as "addressid", the key also used by modifyAddress and tradeInfo.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_DELADDR),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("addressid", address_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_DELADDR), "删除配送地址");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	
	/**
	 * order_id is sent as "trade_no", and code and phone go to "code" and "mobile"; unlike
	 * modifyAddress, the reply goes through DeliveryAddressParser rather than being cast to
	 * Response.
	 */
	public Object addAddress(String username,String password,String order_id,String name,String code,String address,String phone)throws GroupPurchaseException,IOException{
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_ADDADDR),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("trade_no", order_id),
				new BasicNameValuePair("uname", name),
				new BasicNameValuePair("address", address),
				new BasicNameValuePair("code", code),
				new BasicNameValuePair("mobile", phone)
		);
		Statistic.callApiCount(fullUrl(URL_API_ADDADDR), "添加配送地址");
		return mHttpApi.doHttpRequest(httpPost, new DeliveryAddressParser());
	}
	
	/**
	 * Sends the same fields as addAddress except that "addressid" takes the place of "trade_no",
	 * and the reply is cast to Response via MessageParser.
	 */
	public Response modifyAddress(String username,String password,String address_id ,String name,String code,String address,String phone)throws GroupPurchaseException,IOException{
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MODEFYADDR),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("addressid", address_id),
				new BasicNameValuePair("uname", name),
				new BasicNameValuePair("address", address),
				new BasicNameValuePair("code", code),
				new BasicNameValuePair("mobile", phone)
		);
		Statistic.callApiCount(fullUrl(URL_API_MODEFYADDR), "修改配送地址");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	public Object payNoPayOrder(String username,String password,String order_number)throws GroupPurchaseException,IOException{
		// Resumes payment by "order_number", unlike getBalanceInfo, which posts to the same path
		// with "trade_no"; category again comes from Main3Activity.mCategoryId at call time.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_PAYNOPAYORDER),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("order_number", order_number),
				new BasicNameValuePair("paysource", "400"),
				new BasicNameValuePair("category", Main3Activity.mCategoryId)
		);
		Log.i("aa", "fukuan 1fen");
		Statistic.callApiCount(fullUrl(URL_API_PAYNOPAYORDER), "继续付款");
		// The reply is parsed with TradeInfoParser, the same parser used for a newly submitted
		// order.
		return mHttpApi.doHttpRequest(httpPost, new TradeInfoParser());
	}
	

	
	/**
	 * 获取购买的券中可以CheckIn的Goodes
	 * @param offset
	 * @param pageSize
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object getCheckInGoodes(String username,String password,String offset,String pageSize) throws GroupPurchaseException, IOException{
		// Lists purchased items whose codes can take a check-in, paged by offset and pageSize; the
		// same CheckInParser also reads the reply to rebate.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CHECKINGOODES),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("offset", offset),
				new BasicNameValuePair("pageSize", pageSize)
		        );
		Statistic.callApiCount(fullUrl(URL_API_CHECKINGOODES), "CheckIn列表");
		return mHttpApi.doHttpRequest(httpPost, new CheckInParser());
	}
	
	/**
	 * get userInfo
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object userInfo(String username,String password) throws GroupPurchaseException, IOException{
		// Uses the profile endpoint but parses the reply with UserParser, so the result has the
		// same shape as the login result.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYMONEY),
				new BasicNameValuePair("username",username),
				new BasicNameValuePair("password",password)
				);
		Statistic.callApiCount(fullUrl(URL_API_MYMONEY), "获取用户信息");
		return mHttpApi.doHttpRequest(httpPost, new UserParser());
	}

	/**
	 * 获取继续付款的商品信息
	 * @param username 
	 * @param password
	 * @param goods_id
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object userCountInfo(String username,String password,String goods_id) throws GroupPurchaseException, IOException{
		// Posts the same three fields to the same endpoint as goodsBuyInfo; only the parser
		// differs (UserInfoParser here, BuyInfoParser there), so the two read one reply in
		// different ways.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_BUYINFO),
				new BasicNameValuePair("username",username),
				new BasicNameValuePair("password",password),
				new BasicNameValuePair("goods_id", goods_id)
				);
		Statistic.callApiCount(fullUrl(URL_API_BUYINFO), "继续付款的商品信息");
		return mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
	}
	
	
	/**
	 * CheckIn评论
	 * @param username
	 * @param password
	 * @param goods_id
	 * @param code_id
	 * @param select1
	 * @param select2
	 * @param comment   
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Object rebate(String username,String password,String goods_id,String code_id,String select1,String select2,String comment) throws GroupPurchaseException, IOException{
		// code_id is sent as "trade", and select1 and select2 as "select_1" and "select_2"; the
		// reply shares CheckInParser with getCheckInGoodes.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CHECKIN),
				new BasicNameValuePair("username",username),
				new BasicNameValuePair("password",password),
				new BasicNameValuePair("goods_id",goods_id),
				new BasicNameValuePair("trade",code_id),
				new BasicNameValuePair("select_1",select1),
				new BasicNameValuePair("select_2",select2),
				new BasicNameValuePair("comment",comment));
		Statistic.callApiCount(fullUrl(URL_API_CHECKIN), "CheckIn券评论");
		return mHttpApi.doHttpRequest(httpPost, new CheckInParser());
	}
	
	/**
	 * 意见反馈
	 * @param version
	 * @param feedback
	 * @param contact
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Response sendComment(String version,String feedback,String contact)throws GroupPurchaseException,IOException{
		// Absolute feedback URL, so no STID is appended; the "source" field is a fixed label
		// rather than a caller argument.
		HttpPost httpPost = mHttpApi.createHttpPost(URL_API_OPINIONS,
				new BasicNameValuePair("version", version),
				new BasicNameValuePair("feedback", feedback),
				new BasicNameValuePair("source", "优选团购HD"),
				new BasicNameValuePair("contact", contact)
		);
		// The label uses the bare absolute URL because fullUrl is not involved here.
		Statistic.callApiCount(URL_API_OPINIONS, "意见反馈");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	public Object registerSinaCountByMessage()throws GroupPurchaseException,IOException{
		  // The only GET in this class; it sends no parameters, and RegisterSinaParser reads the
		  // reply.
		  HttpGet httpGet = mHttpApi.createHttpGet(URL_API_REGISTERSINACOUNT);
			Statistic.callApiCount(URL_API_REGISTERSINACOUNT, "短信注册新浪微博");
		  return mHttpApi.doHttpRequest(httpGet, new RegisterSinaParser());
	}
	
	/**
	 * The city goes under "city_name", while the other city-scoped calls use "city".
	 */
	public Object getCatList(String cityName)throws GroupPurchaseException,IOException{
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GET_CAT),
				new BasicNameValuePair("city_name", cityName)
		);
		Statistic.callApiCount(fullUrl(URL_API_GET_CAT), "菜单列表");
		return mHttpApi.doHttpRequest(httpPost, new GoodCatParser());
	}
	
	public Object getGoodsAddress(String cityName,String id)throws GroupPurchaseException,IOException{
		// Sends both city and category, the same pair of fields todaysAllGroups sends, but parses
		// the reply as an address list with GoodAddressParser.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GET_ADDRESS),
				new BasicNameValuePair("city", cityName),
				new BasicNameValuePair("category", id)
		);
		Statistic.callApiCount(fullUrl(URL_API_GET_ADDRESS), "获取地址列表");
		return mHttpApi.doHttpRequest(httpPost, new GoodAddressParser());
	}
	
	
	public String getThisTradeTokenId(String attach_,String desc_,String spBillno_,String sumMoney_,String sign_)throws GroupPurchaseException,IOException{
		// Posts straight to an external payment gateway's absolute URL, so neither fullUrl nor
		// Statistic is used; sign_ is supplied by the caller and sent unchanged, and the other
		// fields are fixed values.
		HttpPost httpPost = mHttpApi.createHttpPost("http://cl.tenpay.com/cgi-bin/wappayv2.0/wappay_init.cgi",
				new BasicNameValuePair("attach", attach_),
				new BasicNameValuePair("bank_type", "0"),
				new BasicNameValuePair("bargainor_id", "YOUR_BARGAINOR_ID"),
				new BasicNameValuePair("sale_plat", "211"),
				new BasicNameValuePair("desc", desc_),
				new BasicNameValuePair("notify_url", "http://admin.groupbuy.example/payment/tenpay_notify_url.php"),
				new BasicNameValuePair("sp_billno", spBillno_),
				new BasicNameValuePair("total_fee", sumMoney_),
				new BasicNameValuePair("ver", "2.0"),
				new BasicNameValuePair("sign", sign_)
		);
		// TokenIdParser's result is cast to String, so that parser must return a String or this
		// line throws ClassCastException.
		return (String) mHttpApi.doHttpRequest(httpPost, new TokenIdParser());
	}

	
	public Object getSearchGoods(String cityName,String keywords,String offset,String pageSize)throws GroupPurchaseException,IOException{
		// keywords goes under "keyword"; imagenum is fixed at "1", as in the other list calls that
		// send it.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SEARCH),
				new BasicNameValuePair("city", cityName),
				new BasicNameValuePair("imagenum", "1"),
				new BasicNameValuePair("offset", offset),
				new BasicNameValuePair("pageSize", pageSize),
				new BasicNameValuePair("keyword", keywords)
		);
		Statistic.callApiCount(fullUrl(URL_API_SEARCH), "搜索接口");
		return mHttpApi.doHttpRequest(httpPost, new GoodsListParser());
	}
	
	DeliveryInfo getDeliveryInfo(String user_name, String password, String trade_no)
			throws GroupPurchaseException, IOException {
		// One request per order: the trade_no selects which order's delivery record
		// DeliveryInfoParser reads.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_DELIVERY), new BasicNameValuePair("username",
				user_name), new BasicNameValuePair("password", password), new BasicNameValuePair("trade_no", trade_no));
		Statistic.callApiCount(fullUrl(URL_API_DELIVERY), "物流信息");
		return (DeliveryInfo) mHttpApi.doHttpRequest(httpPost, new DeliveryInfoParser());
	}
	
	/**
	 * 获取购买商品组合列表
	 * @param order_id 订单id
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Group<BoughtGoods> getBoughtGoods(String order_id,String username,String password)throws GroupPurchaseException,IOException{
		// order_id is sent under "orderId", a different key from the "trade_no" used by the other
		// order calls.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GETBOUGHTGOODS),
						new BasicNameValuePair("username", username),
						new BasicNameValuePair("password", password),
						new BasicNameValuePair("orderId", order_id)
				);
		Statistic.callApiCount(fullUrl(URL_API_GETBOUGHTGOODS), "获取购买商品组合列表");
		// This cast is unchecked: only the raw type is checked at runtime, so a wrong element type
		// shows up later, when items are read from the Group.
		return (Group<BoughtGoods>) mHttpApi.doHttpRequest(httpPost, new BoughtGoodsParser());
	}
	
	/**
	 * 获取是否具备抽奖条件
	 * @param goods_id
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Response getIfCanLottery(String goods_id,String username,String password)
	                 throws GroupPurchaseException, IOException {
		// The goods_id, username and password are sent without a sign field, unlike the three
		// lottery calls below.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_IFCANLOTTERY),
									new BasicNameValuePair("username", username),
									new BasicNameValuePair("password", password),
									new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_IFCANLOTTERY), "是否能参加抽奖");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}

	/**
	 * 是否可以预约
	 * @param goods_id
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Response getIfCanCreateOrder(String goods_id, String username, String password) throws GroupPurchaseException, IOException {
		// The eligibility answer comes back as a parsed Response message; nothing here interprets
		// it.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_IFCANBOOK),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("goods_id",goods_id));
		Statistic.callApiCount(fullUrl(URL_API_IFCANBOOK), "是否可以下单");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	/**
	 * 验证验证码,生成抽奖号
	 * @param goods_id
	 * @param verificationcode
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Response getLotteryCheckCode(String goods_id,String verificationcode,String phone_number,String username,String password)throws GroupPurchaseException,IOException{
		// The sign is computed from goods_id and verificationcode, the same two values also sent
		// as plain fields, so they must match what Validator.getSign received.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CHECKCODE),
				new BasicNameValuePair("sign",Validator.getSign(goods_id, verificationcode)),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("verificationcode", verificationcode),
				new BasicNameValuePair("phone_number", phone_number),
				new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_CHECKCODE),"验证验证码生成抽奖号");
		return (Response) mHttpApi.doHttpRequest(httpPost,new MessageParser());
	}
	
	/**
	 * 获取抽奖号码
	 * @param goods_id
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Group<Lottery> getLottery(String goods_id,String username,String password) throws GroupPurchaseException, IOException {
		// Here the sign pairs goods_id with username instead of a code or phone number;
		// LotteryParser's result is an unchecked cast to Group<Lottery>.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GETTICKET),
				new BasicNameValuePair("sign", Validator.getSign(goods_id, username)),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_GETTICKET), "获取抽奖号码列表");
		return (Group<Lottery>) mHttpApi.doHttpRequest(httpPost,new LotteryParser());
	}
	
	/**
	 * 验证电话号码,记录抽奖
	 * @param goods_id
	 * @param phone_number
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	Response getLotteryMyjoin(String goods_id,String phone_number,String username,String password)throws GroupPurchaseException,IOException{
		// The sign pairs goods_id with phone_number, and both values are also sent as plain
		// fields.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MYJOIN),
				new BasicNameValuePair("sign", Validator.getSign(goods_id,phone_number)),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("phone_number", phone_number),
				new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_MYJOIN),"验证抽奖电话号码");
		return (Response) mHttpApi.doHttpRequest(httpPost, new MessageParser());
	}
	
	/**
	 * 
	 * @param username
	 * @param password
	 * @param goods_id
	 * @return
	 */
	public BuyInfo goodsBuyInfo(String username, String password, String goods_id)
			throws GroupPurchaseException, IOException {
		// Same request as userCountInfo, but the parsed BuyInfo is cast and returned directly.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_BUYINFO),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("goods_id", goods_id)
		);
		Statistic.callApiCount(fullUrl(URL_API_BUYINFO), "继续付款的商品信息");
		return (BuyInfo) mHttpApi.doHttpRequest(httpPost, new BuyInfoParser());
	}
	
	TradeInfo tradeInfo(String source,String username,String password,String subgoods,String goods_id,String send_time,String address_id,String buy_number,String contact )throws GroupPurchaseException, IOException {
		// Overload of the earlier tradeInfo for item combinations: it adds "source" and "subgoods"
		// and sends no "category", so Main3Activity.mCategoryId is not read; the result is cast to
		// TradeInfo.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SUBMITORDER),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("source", source),
				new BasicNameValuePair("id", goods_id),
				new BasicNameValuePair("sendtime", send_time),
				new BasicNameValuePair("addressid", address_id),
				new BasicNameValuePair("mobile", contact),
				new BasicNameValuePair("paysource", "400"),
				new BasicNameValuePair("subgoods", subgoods),
				new BasicNameValuePair("amount", buy_number)
				
		);
		Statistic.callApiCount(fullUrl(URL_API_SUBMITORDER), "商品购买");
		return (TradeInfo) mHttpApi.doHttpRequest(httpPost, new TradeInfoParser());
	}

	public Object getBalanceInfoNotPay(String username,String password,String trade_no)throws GroupPurchaseException,IOException{
		// Reads the payment details of an existing order by trade_no from the order-info endpoint,
		// with no paysource field.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_ORDERINFO),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("trade_no", trade_no)
		);
		Statistic.callApiCount(fullUrl(URL_API_ORDERINFO), "支付信息");
		return mHttpApi.doHttpRequest(httpPost, new BalanceInfoParser());
	}
	
	public Object getBalanceInfo(String source,String username,String password,String trade_no)throws GroupPurchaseException,IOException{
		// Shares the payment path with payNoPayOrder but keys the order by "trade_no", adds
		// "source" and parses with BalanceInfoParser, so the same path returns data that two
		// parsers read differently.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_PAYNOPAYORDER),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("source", source),
				new BasicNameValuePair("paysource", "400"),
				new BasicNameValuePair("trade_no", trade_no)
		);
		Log.i("aa", fullUrl(URL_API_PAYNOPAYORDER)+"jixuzhifu"+trade_no);
		Statistic.callApiCount(fullUrl(URL_API_PAYNOPAYORDER), "继续支付");
		return mHttpApi.doHttpRequest(httpPost, new BalanceInfoParser());
	}
	
	/**
	 * 生成银联支付订单接口,获取生成订单所需参数
	 * @param username
	 * @param password
	 * @return
	 * @throws GroupPurchaseException
	 * @throws IOException
	 */
	public Response getXml(String username,String password,String orderId_,String orderTime_,String orderAmt_,String orderDesc)
			         throws GroupPurchaseException, IOException{
		// paysource is "404" here, not the "400" used by the other payment calls; the order id,
		// time, amount and description are passed through unchanged for UpomPayParser's reply.
		HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GETSECRET),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("paysource", "404"),
				new BasicNameValuePair("merchantOrderId", orderId_),
				new BasicNameValuePair("merchantOrderTime", orderTime_),
				new BasicNameValuePair("merchantOrderDesc", orderDesc),
				new BasicNameValuePair("merchantOrderAmt", orderAmt_)
		);
		Statistic.callApiCount(fullUrl(URL_API_GETSECRET), "获取银联支付验证码");
		return (Response) mHttpApi.doHttpRequest(httpPost, new UpomPayParser());
	}
}
