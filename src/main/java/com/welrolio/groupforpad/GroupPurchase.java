/*
 * Provides a client-side facade over a group-buying HTTP API, plus two small helpers. Each
 * instance method passes its arguments to the GroupPurchaseHttpApiV1 held in a single field and
 * returns that object's result. Most methods forward arguments unchanged. login, signUp,
 * payTradeInfo and both getTradeInfo overloads first check for null in certain arguments and
 * return null without calling the API when the check fails. The static createHttpApi factories
 * build the API object that the constructor expects. The nested Location class carries GPS values
 * as strings, and the static returnBitMap downloads an image over HTTP and decodes it.
 */
package com.welrolio.groupforpad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.BuyInfo;
import com.welrolio.groupforpad.entity.DeliveryInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.exception.GroupPurchaseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds no state other than the API reference, so two instances built on the same API object
 * behave the same.
 */
public class GroupPurchase {

    /**
     * Default host passed to the three-argument createHttpApi when the caller names no domain.
     */
    public static final String GROUPPURCHASE_API_DOMAIN = "api.groupbuy.example";

    

    /**
     * Set only by the constructor and never reassigned. Every instance method that reaches the API
     * dereferences it, so an instance built with null throws NullPointerException on its first
     * forwarded call.
     */
    private GroupPurchaseHttpApiV1 mGroupPurchaseV1;

    /**
     * Stores the given reference as is, with no null check. The same API object can therefore be
     * shared with other code.
     */
    public GroupPurchase(GroupPurchaseHttpApiV1 httpApi) {
        mGroupPurchaseV1 = httpApi;
    }
    
    /**
     * Builds a new API object on every call, with no caching, so each caller gets its own
     * instance.
     */
    public static final GroupPurchaseHttpApiV1 createHttpApi(String domain, String clientVersion, boolean useOAuth) {
        return new GroupPurchaseHttpApiV1(domain, clientVersion, useOAuth);
    }
    
    /**
     * Same as the three-argument form, with the domain fixed to GROUPPURCHASE_API_DOMAIN.
     */
    public static final GroupPurchaseHttpApiV1 createHttpApi(String clientVersion, boolean useOAuth) {
        return createHttpApi(GROUPPURCHASE_API_DOMAIN, clientVersion, useOAuth);
    }
   
    /**
     * Declared as Object, like many methods here. The concrete type depends entirely on what
     * shopAddress returns, so callers must know it to use the value.
     */
    public Object getShopAddress(String sp_id, String goods_id) throws GroupPurchaseException, IOException {
    	return mGroupPurchaseV1.shopAddress(sp_id,goods_id);
	}
	
	public Object checkVersion(String softName) throws GroupPurchaseException, IOException{
        return mGroupPurchaseV1.checkVersion(softName);
	}

    public Object login(String username, String password) throws GroupPurchaseException, IOException {
        Object response = null;

        // If either credential is null, no request is made and null is returned. For example,
        // login("a", null) gives null, so a null result cannot by itself tell a skipped call from
        // an API result of null.
        if (username != null && password != null) {
            response = mGroupPurchaseV1.login(username, password);
        }
        return response;
    }
    
    public Object signUp(String email,String username,String password,String soure) throws GroupPurchaseException, IOException {
        Object response = null;
        // Only email, username and password are checked, and soure is not. For example,
        // signUp("e", "u", "p", null) still calls register with a null source.
        if(email != null && username != null && password != null){
            response = mGroupPurchaseV1.register(email,username, password,soure);
        }
        return response;
    }
    
    /**
     * Offset and page size arrive as strings and are forwarded without parsing, so any range or
     * format check happens beyond this method.
     */
    public Object getGoodses(String city_name,String offset,String pageSize,String type,String cat)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.todaysAllGroups(city_name,offset, pageSize,type,cat);
    }
    
    public Object gettodaysReCommendGoodsesGroups(String city_name)throws GroupPurchaseException,IOException{
    
    	return mGroupPurchaseV1.todaysReCommendGroups(city_name);
    }
    
    public Object getNearByGoodses(String city_name,String lng,String lat,String distance)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.NearByGoodsGroup(city_name,lng,lat,distance);
    }
    
    public Object getGoodsDetail(String goods_id,boolean isdesc) throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.goodsDetail(goods_id,isdesc);
    }
    
    public Object getGoodsDesc(String goods_id) throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.goodsDesc(goods_id);
    }
    
    public Object getTradeInfo(String username,String password,String goods_id,String send_time,String address_id,String buy_count,String contact)throws GroupPurchaseException,IOException{
    	Object response =null;
    	// Only goods_id is guarded. Null credentials, address or count values are still sent to
    	// tradeInfo.
    	if(goods_id !=null){
    		response = mGroupPurchaseV1.tradeInfo(username, password, goods_id,send_time,address_id,buy_count,contact);
    	}
    	return response;
    }
    public Object payTradeInfo(String username,String password,String order_number)throws GroupPurchaseException,IOException{
    	Object response =null;
    	// A null order number skips the request and yields null. Null credentials are forwarded.
    	if(order_number !=null){
    		response = mGroupPurchaseV1.payNoPayOrder(username, password, order_number);
    	}
    	return response;
    }
public Object getDredgeCity()throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.dredgeCity();
    }
    
    public Object getMyAllOrders(String username,String password,String orderType,String trade_no,String offset,String pageSize)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.myAllOrders(username,password,orderType,trade_no,offset,pageSize);
    }
    
	public Object getMyAllTickets(String username, String password, String orderType, String trade_num, String offset, String pageSize)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.myAllTickets(username,password,orderType,trade_num,offset,pageSize);
    }
    
    /**
     * Unlike most methods, this one is typed Response, so callers get the reply without casting.
     */
    public Response giveTicketToMyFriend(String username, String password, String ticketCode, String zhanghao, String zengyan)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.giveTicketToMyFriend(username, password, ticketCode, zhanghao, zengyan);
    }
    
    /**
     * Forwards to the API method cancleOrder with the same three arguments in the same order.
     */
    public Response cancelThisOrder(String username, String password, String orderNumber)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.cancleOrder(username, password, orderNumber);
    }
    public Object getMyAllAddresses(String username, String password)throws GroupPurchaseException, IOException{
    	
    	
    	return mGroupPurchaseV1.myAllAddresses(username, password);
    }
    public Response deleteMyAddress(String username, String password, String address_id)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.deleteAddress(username, password, address_id);
    }
    
    
    /**
     * The seven arguments are passed positionally. Swapping two of them, such as name and code, is
     * not detected here because all are strings.
     */
    public Object addMyAddress(String username, String password, String order_id, String name, String code, String address, String phone)throws GroupPurchaseException, IOException{
    	
    	
    	return mGroupPurchaseV1.addAddress(username, password, order_id, name, code, address, phone);
    }
    
    /**
     * Mirrors addMyAddress, but takes an address_id in place of order_id and returns a typed
     * Response.
     */
    public Response modifyMyAddress(String username, String password, String address_id, String name, String code, String address, String phone)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.modifyAddress(username, password, address_id, name, code, address, phone);
    }
    
    public Object getCheckInGoodses(String username,String password,String offset,String pageSize) throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.getCheckInGoodes(username, password, offset, pageSize);
    }
    
    public Object getUserInfo(String username, String password)throws GroupPurchaseException, IOException{
        
           	return mGroupPurchaseV1.userInfo(username, password);
    }
    
    public Object getUserCountInfo(String username, String password,String goods_id)throws GroupPurchaseException, IOException{
        
        return mGroupPurchaseV1.userCountInfo(username, password, goods_id);
    }
    
    public Object getRebate(String username, String password,String goods_id,String code_id,String select1,String select2,String comment)throws GroupPurchaseException, IOException{
        
               // All seven values are forwarded unchanged, so the two ratings must already be in
               // the format the server expects.
               return mGroupPurchaseV1.rebate(username, password, goods_id, code_id, select1, select2, comment);
    }
    
    public Response sendComment(String version,String feedback,String contact)throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.sendComment(version, feedback, contact);
    }
    
    public Object  registerSinaCountByMessage() throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.registerSinaCountByMessage();
    }
    
    public Object getGoodCats(String cityName) throws GroupPurchaseException, IOException{
    	return mGroupPurchaseV1.getCatList(cityName);
    }
    
    public Object getGoodAddress(String cityName,String id)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getGoodsAddress(cityName, id);
    }
    
    /**
     * Returns the String produced by getThisTradeTokenId directly, with no null check or parsing.
     */
    public String getTradeTokenId(String attach_,String desc_,String spBillno_,String sumMoney_,String sign_)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getThisTradeTokenId(attach_,desc_,spBillno_,sumMoney_,sign_);
    }
    
    public Object getSearchGoods(String cityName,String keywords,String offset,String pageSize)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getSearchGoods(cityName, keywords,offset,pageSize);
    }
    
    /**
     * Typed DeliveryInfo result, looked up by trade number using the user's credentials.
     */
    public DeliveryInfo getDeliveryInfo(String user_name,String password,String trade_no)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getDeliveryInfo(user_name,password,trade_no);
    }
    
    /**
     * The argument order here is order_id first, then credentials, which differs from most methods
     * in this class.
     */
    public Group<BoughtGoods> getBoughtGoods(String order_id,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getBoughtGoods(order_id,user_name,password);
    }
    
    /**
     * This and the next four lottery or order methods all take goods_id before the credentials.
     * Each forwards them in that same order.
     */
    public Response getIfCanLottery(String goods_id,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getIfCanLottery(goods_id,user_name,password);
    }
    
    public Response getIfCanCreateOrder(String goods_id,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getIfCanCreateOrder(goods_id,user_name,password);
    }
    public Response getLotteryMyjoin(String goods_id,String phone_number,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getLotteryMyjoin(goods_id,phone_number,user_name,password);
    }
    public Response getLotteryCheckCode(String goods_id,String verificationcode,String phone_number,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getLotteryCheckCode(goods_id,verificationcode,phone_number,user_name,password);
    }
    
    public Group<Lottery> getLottery(String goods_id,String user_name,String password)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getLottery(goods_id,user_name,password);
    }
    
    /**
     * 获取购买信息
     * @param username
     * @param password
     * @param goods_id
     * @return 购买页面所需要显示的信息
     * @throws GroupPurchaseException
     * @throws IOException
     */
    public BuyInfo goodsBuyInfo(String username, String password, String goods_id)throws GroupPurchaseException, IOException {
    	// Unlike the trade methods, no argument is null-checked before the call.
    	return mGroupPurchaseV1.goodsBuyInfo(username, password, goods_id);
    }
    
    
    /**
     * Overload of getTradeInfo, told apart from the seven-argument form by its nine parameters. It
     * adds source and subgoods and returns a typed TradeInfo. It keeps the same goods_id null
     * guard.
     */
    public TradeInfo getTradeInfo(String source,String username,String password,String subgoods,String goods_id,String send_time,String address_id,String buy_count,String contact)throws GroupPurchaseException,IOException{
    	TradeInfo response =null;
    	if(goods_id !=null){
    		response = mGroupPurchaseV1.tradeInfo(source,username, password, subgoods,goods_id,send_time,address_id,buy_count,contact);
    	}
    	return response;
    }
    
    /**
     * Variant for an order not yet paid. getBalanceInfo below takes an extra leading source
     * argument.
     */
    public Object getBalanceInfoNotPay(String username,String password,String trade_no)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getBalanceInfoNotPay(username,password,trade_no);
    }
    
    /**
     * Forwards source first, then the credentials and trade number, matching the order of the API
     * method's parameters.
     */
    public Object getBalanceInfo(String source, String username,String password,String trade_no)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getBalanceInfo(source,username,password,trade_no);
    }
    /**
     * The Response returned holds the server reply for this order.
     */
    public Response getXml(String username,String password,String orderId_,String orderTime_,String orderAmt_,String orderDesc)throws GroupPurchaseException,IOException{
    	return mGroupPurchaseV1.getXml(username,password,orderId_,orderTime_,orderAmt_,orderDesc);
    }
   
   
    /** 
     * 获取GPS实体 
     * */  
    public static class Location {  
  
        /**
         * All five fields are package-private Strings that start as null. Values are kept as text,
         * so nothing here validates that a latitude or longitude is numeric.
         */
        String geolat = null; 
        /** Latitude. */  
  
        String geolong = null;
        /** Longitude. */  
    
        String geohacc = null;
        /** Horizontal accuracy, in meters. */  
  
        String geovacc = null;
        /** Vertical accuracy, in meters. */  
  
        String geoalt = null;  
  
        /** Altitude, in meters above the WGS 84 reference ellipsoid. */  
  
        public Location() {
        }  
  
        /** 
         * Constructs a geolocation state according to specified parameters. 
         *  
         * @param lat 
         *            Latitude 
         * @param lng 
         *            Longitude 
         * @param hacc 
         *            Horizontal accuracy, in meters. 
         * @param vacc 
         *            Vertical accuracy, in meters. 
         * @param altitude 
         *            Altitude, in meters above the WGS 84 reference ellipsoid. 
         */  
    
        public Location(String lat, String lng, String hacc, String vacc, String altitude) {  
           
            // Stores each argument by reference, with no parsing or range check. Any of the five
            // may be null.
            geolat = lat;  
           
            geolong = lng;  
           
            geohacc = hacc;  
           
            geovacc = vacc;  
           
            geoalt = altitude;  
          
        }  
  
        /** 
         * Gets Latitude. 
         */  
  
        public String getGeolat() {  
          
            return geolat;  
       
        }  
  
        /** 
         * Gets Longitude. 
         */  
  
        public String getGeolong() {  
           
            return geolong;  
          
        }  
  
        /** 
         * Gets Horizontal accuracy, in meters. 
         */  
  
        public String getGeohacc() {  
           
            return geohacc;  
          
        }  
  
        /** 
         * Gets Vertical accuracy, in meters. 
         */  
 
        public String getGeovacc() {  
          
            return geovacc;  
            
        }  
  
        /** 
         * @return the geoalt 
         */  
  
        public String getGeoalt() {  
       
            return geoalt;  
            
        }  
  
        /** 
         * Constructs a geolocation state according to specified parameters. 
         *  
         * @param lat 
         *            Latitude 
         * @param lng 
         *            Longitude 
         */  
   
        public Location(String lat, String lng) {  
         
            // Delegates to the five-argument constructor, so the accuracy and altitude fields stay
            // null.
            this(lat, lng, null, null, null);  
           
        }  
  
        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override  
     
        public String toString() {  
         
            // String concatenation prints null fields as the text "null". For example, new
            // Location("1", "2") yields "Location [geolat=1, geolong=2, geohacc=null,
            // geovacc=null, geoalt=null]".
            return "Location [geolat=" + geolat + ", geolong=" + geolong + ", geohacc=" + geohacc + ", geovacc=" + geovacc  
                    + ", geoalt=" + geoalt + "]";  
           
        }  
  
    } 
    /**
     * Fetches the image at url with one GET request and decodes the body into a Bitmap. It blocks
     * on network I/O until the body is read. Failures surface as exceptions, except an undecodable
     * body, which gives null.
     */
    public static Bitmap returnBitMap(String url) throws Exception{
		Bitmap bitmap=null;
		// A string that is not a valid URL makes this constructor throw MalformedURLException
		// before any connection is opened.
		URL myFileUrl = new URL(url); 

		// The cast holds only for http or https URLs. Another scheme, such as file, makes the cast
		// throw ClassCastException.
		HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection(); 

		// Enables reading the response body. For URLConnection, input is enabled by default.
		conn.setDoInput(true); 

		conn.connect(); 

		// For HttpURLConnection, an error status such as 404 makes getInputStream throw an
		// IOException instead of returning a stream.
		InputStream is=conn.getInputStream(); 

		// decodeStream consumes the stream in full before it is closed. Any exception thrown here
		// or earlier propagates to the caller; the stream is closed either way.
		try {
			// BitmapFactory.decodeStream returns null when the bytes are not an image it can
			// decode. A bad body therefore yields null, not an exception.
			bitmap=BitmapFactory.decodeStream(is); 
		} finally {
			is.close(); 
		}

		// May be null, as noted above, so callers need to check before drawing the result.
		return bitmap; 
	}
   
}
