/*
 * Holds the process-wide state of the app and prepares it before any screen runs. On create it
 * maps the manifest's "source" meta-data to a channel code, computes the STID into Validator.stid,
 * writes default preferences when no preferences file exists yet, reads the version name and code,
 * and builds the shared GroupPurchase client from that version name. Screens pass values to each
 * other through the plain getters and setters: refresh flags, address, send time and goods fields.
 * They also share one location listener through the request/remove methods.
 */
package com.welrolio.groupforpad.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.exception.GroupPurchaseLocationException;
import com.welrolio.groupforpad.location.BestLocationListener;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.JavaLoggingHandler;
import com.welrolio.groupforpad.utils.STIDUtil;
import com.welrolio.groupforpad.utils.Validator;

import java.io.File;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 这里覆写自己的定义onCreate方法等操作
 */
public class GroupPurchaseApplication extends Application {

	private static final String TAG = "Groupurchasing";

	private static final boolean DEBUG = GroupPurchaseSettings.DEBUG;

	public static final String PACKAGE_NAME = "com.welrolio.groupforpad";

	/**
	 * Default shared preferences, fetched in onCreate and handed to Preferences.setupDefaults on a
	 * first run.
	 */
	private SharedPreferences mPrefs;

	private boolean mIsFirstRun;

	/**
	 * Both stay null until onCreate fills them; mVersion must be set before the client is built
	 * because createHttpApi receives it.
	 */
	private String mVersion = null;
	private String version_code = null;
	
	private String goods_id;  //当切换的时候记录商品id进行判断
	
	/**
	 * Of the refresh flags, only this one starts false, and isTheSameGoods puts it back to false
	 * whenever the tracked goods id changes.
	 */
	private boolean goods_flush_tag = false;
	
	private boolean orders_flush_tag = true;
	
	private boolean ticket_flush_tag = true;
	
	private boolean checkInGoods_flush_tag = true;
	
	private boolean order_no_pay = true;
	
	private boolean ticket_outtime = true;
	
	private String addressName = "";
	
	private String addressId = "";
	
	/**
	 * Starts as "3"; this field and the address and goods fields around it are only stored and
	 * returned here, and this class never reads them itself.
	 */
	private String sendTime = "3";
	
	private String goods_book = "";
	
	private String goods_count = "";
	
	private String sourcecode = "";
	
	public String getSourcecode(){
		return sourcecode;
	}
	
	public void setSourcecode(String sourcecode){
		this.sourcecode = sourcecode;
	}
	
	public boolean isCheckInGoods_flush_tag() {
		return checkInGoods_flush_tag;
	}

	public void setCheckInGoods_flush_tag(boolean checkInGoods_flush_tag) {
		this.checkInGoods_flush_tag = checkInGoods_flush_tag;
	}
	
	public String getGoods_book() {
		return goods_book;
	}

	public void setGoods_book(String goods_book) {
		this.goods_book = goods_book;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isOrder_no_pay() {
		return order_no_pay;
	}

	public void setOrder_no_pay(boolean order_no_pay) {
		this.order_no_pay = order_no_pay;
	}

	public boolean isTicket_outtime() {
		return ticket_outtime;
	}

	public void setTicket_outtime(boolean ticket_outtime) {
		this.ticket_outtime = ticket_outtime;
	}
	
	/**
	 * Clears goods_flush_tag only when the id changes: with "12" stored, passing "12" leaves the
	 * flag as it is, while "13" stores "13" and sets the flag false. Passing null stores null and
	 * clears the flag every time.
	 */
	public void isTheSameGoods(String goods_id){
		if(goods_id != null){
			if(!goods_id.equals(this.goods_id))
			{
				this.goods_id = goods_id;
				goods_flush_tag = false;
				
			}
		}
		else{
			this.goods_id = goods_id;
			goods_flush_tag = false;
		}
			
	}
	
	public String getmVersion() {
		return mVersion;
	}

	public String getVersion_code() {
		return version_code;
	}
	
	public boolean isGoods_flush_tag() {
		return goods_flush_tag;
	}

	public void setGoods_flush_tag(boolean goodsFlushTag) {
		goods_flush_tag = goodsFlushTag;
	}
	
	

	public boolean isOrders_flush_tag() {
		return orders_flush_tag;
	}

	public void setOrders_flush_tag(boolean ordersFlushTag) {
		orders_flush_tag = ordersFlushTag;
	}

	public boolean isTicket_flush_tag() {
		return ticket_flush_tag;
	}

	public void setTicket_flush_tag(boolean ticketFlushTag) {
		ticket_flush_tag = ticketFlushTag;
	}

	static {
		// Runs once, when the class is loaded. With DEBUG on, a JavaLoggingHandler is added and
		// the whole com.welrolio.groupforpad logger tree is set to ALL; otherwise logging there is
		// OFF.
		if (DEBUG) {
			Logger.getLogger("com.welrolio.groupforpad").addHandler(new JavaLoggingHandler());
		}
		Logger.getLogger("com.welrolio.groupforpad").setLevel(DEBUG ? Level.ALL : Level.OFF);
	}

	/**
	 * One listener for the whole process: every requestLocationUpdates call registers and returns
	 * this same instance.
	 */
	private BestLocationListener mBestLocationListener = new BestLocationListener();

	/**
	 * Request location updates.
	 * 
	 * @return A listener. Use it with {@link #removeLocationUpdates()}.
	 */
	public BestLocationListener requestLocationUpdates(boolean singleUpdate) {
		// singleUpdate goes straight to register; the Observer overload below always passes true.
		mBestLocationListener.register((LocationManager)getSystemService(LOCATION_SERVICE), singleUpdate);
		return mBestLocationListener;
	}

	/**
	 * Request location updates.
	 * 
	 * @param observer An observer to add.
	 * 
	 * @return A listener. Use it with {@link #removeLocationUpdates()}.
	 */
	public BestLocationListener requestLocationUpdates(Observer observer) {
		// The observer is added first, then the shared listener is registered for a single update.
		mBestLocationListener.addObserver(observer);
		mBestLocationListener.register((LocationManager)getSystemService(LOCATION_SERVICE), true);

		return mBestLocationListener;
	}

	public void removeLocationUpdates() {
		mBestLocationListener.unregister((LocationManager)getSystemService(LOCATION_SERVICE));
	}

	/**
	 * Remove location updates.
	 * 
	 * @param observer Observer.
	 * 
	 * @see #removeLocationUpdates()
	 */
	public void removeLocationUpdates(Observer observer) {
		// Deleting the observer alone does not stop updates; the call below unregisters the shared
		// listener, whatever other observers remain.
		mBestLocationListener.deleteObserver(observer);
		removeLocationUpdates();
	}

	public Location getLastKnownLocation() {
		return mBestLocationListener.getLastKnownLocation();
	}

	public Location getLastKnownLocationOrThrow() throws GroupPurchaseLocationException {
		Location location = mBestLocationListener.getLastKnownLocation();
		// Turns a missing fix into a checked exception, so callers of this variant need no null
		// check.
		if (location == null) {
			throw new GroupPurchaseLocationException();
		}
		return location;
	}

	public void clearLastKnownLocation() {
		mBestLocationListener.clearLastKnownLocation();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			// If the package lookup fails, the stack trace is printed and sourcecode keeps its ""
			// default.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);  
			String source = appInfo.metaData.getString("source");  
			source = STIDUtil.getChannelIdByChannelName(source);
			setSourcecode(source);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		
		// Computed once per process and stored in the static Validator.stid for other code to
		// read.
		String stid = STIDUtil.toSTID(this);
		Validator.stid = stid;
		Log.i("aa", stid);
		// Defaults are written only when the preferences file that checkIfIsFirstRun looks for is
		// absent.
		mIsFirstRun = checkIfIsFirstRun();
		if (mIsFirstRun) {
			Preferences.setupDefaults(mPrefs, getResources());
		}
		
		// Must come before loadGroupPurchase, which passes mVersion to createHttpApi.
		mVersion = getVersionString(this);
		version_code = getVersionCode(this);
		
		loadGroupPurchase();
	}
	
	
	/**
	 * Created in onCreate by loadGroupPurchase; screens fetch it with getGroupPurchase, and
	 * setGroupPurchase can replace it.
	 */
	private GroupPurchase groupPurchase;
	
	public GroupPurchase getGroupPurchase(){
		return this.groupPurchase;
	}
	
	public void setGroupPurchase(GroupPurchase groupPurchase){
		this.groupPurchase = groupPurchase;
	}
	
	private void loadGroupPurchase(){
		groupPurchase = new GroupPurchase(GroupPurchase.createHttpApi(mVersion, false));
	}

	/**
	 * Check if this the first run of the application.
	 * 
	 * @return If this is the first run of the application.
	 */
	private boolean checkIfIsFirstRun() {
		// Looks for this package's default SharedPreferences file on disk; if no file is there,
		// this counts as a first run.
		File file = new File("/data/data/com.welrolio.groupforpad/shared_prefs/com.welrolio.groupforpad_preferences.xml");
		if (!file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Get application version name.
	 * 
	 * @param context Current context.
	 * 
	 * @return Version name.
	 */
	private static String getVersionString(Context context) {
		try {
			// String.valueOf turns a null versionName into the text "null". A failed lookup is
			// rethrown as an unchecked RuntimeException, which propagates out of onCreate.
			PackageInfo info = context.getPackageManager().getPackageInfo(GroupPurchaseApplication.PACKAGE_NAME, 0);
			return String.valueOf(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Could not retrieve package info", e);
			throw new RuntimeException(e);
		}
	}
	
	private static String getVersionCode(Context context){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(GroupPurchaseApplication.PACKAGE_NAME, 0);
			// versionCode is an int, so a code of 12 comes back as "12".
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Could not retrieve package info", e);
			throw new RuntimeException(e);
		}
	}
}
