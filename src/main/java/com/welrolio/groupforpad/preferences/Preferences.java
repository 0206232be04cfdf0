/*
 * Static helpers read and write app settings in SharedPreferences under fixed string keys: city,
 * font size, delivery details, paging, the logged-in user, tokens, share data and display flags.
 * setupDefaults fills only missing keys, and each getter repeats the same default, so reads return
 * the same value whether or not setup has run. Store methods write through an Editor the caller
 * supplies and commit synchronously, throwing GroupPurchaseException when commit() returns false.
 */
package com.welrolio.groupforpad.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseException;

import java.io.IOException;

public class Preferences {

	/**
	 * These strings are the stored key names; changing one orphans any value already saved under
	 * the old name.
	 */
	private static final String PREFERENCE_CITY_NAME = "city_name";
	private static final String PREFERENCE_CITY_ID = "city_id";
	private static final String PREFERENCE_FONT_SIZE = "font_size";
	private static final String PREFERENCE_FLUSH_TAG = "flush_tag";
	private static final String PREFERENCE_CHECK_VERSION = "check_version";

	/**
	 * The token keys must keep their exact spelling, or tokens saved earlier can no longer be read
	 * back.
	 */
	private static final String PREFERENCE_CERTIFIED_TOKEN = "ceitified_token";
	private static final String PREFERENCE_CERTIFIED_TOKEN_SECRIT = "ceitified_token_secrit";
	private static final String PREFERENCE_SHARE_CITY = "share_city";
	private static final String PREFERENCE_SHARE_CONTENT = "share_content";
	private static final String PREFERENCE_SHARE_ID = "share_id";
	
	private static final String PREFERENCE_SEND_ADDRESS = "send_address"; // 配送地址id
	private static final String PREFERENCE_SEND_ADDRESS_NAME = "send_address_name"; // 配送地址名称
	private static final String PREFERENCE_SEND_TIME = "send_time"; // 配送时间
	private static final String PREFERENCE_CONTACT = "contact"; // 联系方式
	private static final String PREFERENCE_OFFSET = "offset"; // 加载的开始位置
	private static final String PREFERENCE_PAGESIZE = "pagesize"; // 加载几条数据
    private static final String PREFERENCE_SPLICT = "splict"; // 单品   套餐
    private static final String PREFERENCE_PIC_FLAG = "picflag"; // 是否显示大图  有图模式  无图模式
	private static final String PREFERENCE_USER_ID = "user_id"; // 用户id
	/**
	 * u_id is the key both storeUser and getUserId use for the logged-in user's id.
	 */
	private static final String PREFERENCE_U_ID = "u_id"; // 用户id
	private static final String PREFERENCE_USERNAME = "username";
	private static final String PREFERENCE_PASSWORD = "password";
	private static final String PREFERENCE_GOODS_ID = "goods_id";
	private static final String PREFERENCE_NOTICE = "notice";


	/**
	 * Ensure that preferences have useful default values.
	 */
	public static void setupDefaults(SharedPreferences sharedPreferences,
			Resources resources) {
		// All defaults go into one editor and one commit, and only absent keys are written, so
		// values the user has already chosen survive every later call.
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (!sharedPreferences.contains(PREFERENCE_CITY_NAME)) {
			editor.putString(PREFERENCE_CITY_NAME, "北京");
		}
		if (!sharedPreferences.contains(PREFERENCE_CITY_ID)) {
			// City id "2419" is paired with the name on the line above; getCityId, getCityName and
			// getDredgeCity fall back to the same pair.
			editor.putString(PREFERENCE_CITY_ID, "2419");
		}
		if (!sharedPreferences.contains(PREFERENCE_FONT_SIZE)) {
			editor.putString(PREFERENCE_FONT_SIZE, "big");
		}
		if (!sharedPreferences.contains(PREFERENCE_CHECK_VERSION)) {
			editor.putBoolean(PREFERENCE_CHECK_VERSION, true);
		}
		if (!sharedPreferences.contains(PREFERENCE_SEND_TIME)) {
			editor.putString(PREFERENCE_SEND_TIME, "3");
		}
		if (!sharedPreferences.contains(PREFERENCE_SEND_ADDRESS)) {
			editor.putString(PREFERENCE_SEND_ADDRESS, "0");
		}
		if (!sharedPreferences.contains(PREFERENCE_SEND_ADDRESS_NAME)) {
			editor.putString(PREFERENCE_SEND_ADDRESS_NAME, "");
		}
		if (!sharedPreferences.contains(PREFERENCE_CONTACT)) {
			editor.putString(PREFERENCE_CONTACT, "");
		}
		if (!sharedPreferences.contains(PREFERENCE_OFFSET)) {
			editor.putString(PREFERENCE_OFFSET, "0");
		}
		if (!sharedPreferences.contains(PREFERENCE_PAGESIZE)) {
			editor.putString(PREFERENCE_PAGESIZE, "30");
		}
		if (!sharedPreferences.contains(PREFERENCE_U_ID)) {
			editor.putString(PREFERENCE_U_ID, "0");
		}
		if (!sharedPreferences.contains(PREFERENCE_NOTICE)) {
			editor.putString(PREFERENCE_NOTICE, "0");
		}
		// splict and picflag are stored as booleans, so they must always be written with
		// putBoolean; a string under the same key would make getBoolean throw ClassCastException.
		if (!sharedPreferences.contains(PREFERENCE_SPLICT)) {
			editor.putBoolean(PREFERENCE_SPLICT, true);
		}	
		if (!sharedPreferences.contains(PREFERENCE_PIC_FLAG)) {
			editor.putBoolean(PREFERENCE_PIC_FLAG, true); // 有图模式
		}
		
		// The result of commit() is ignored here, unlike in the store methods below, so a failed
		// default write passes silently.
		editor.commit();
	}
	
	  public static String getNoticeFlag(SharedPreferences sharedPreferences) {
			return sharedPreferences.getString(PREFERENCE_NOTICE, "0");
		}
	  
	  /**
	   * The notice flag is kept as a string, and its default "0" matches setupDefaults.
	   */
	  public static void storeNoticeFlag(SharedPreferences.Editor editor,
				String notice_flag) throws GroupPurchaseException {
			editor.putString(PREFERENCE_NOTICE, notice_flag);

			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	  
	/**
	 * Offset and page size are returned as strings ("0" and "30" by default), so callers have to
	 * parse them to numbers themselves.
	 */
	public static String getOffset(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_OFFSET, "0");
	}

	public static String getPageSize(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_PAGESIZE, "30");
	}

	public static String getSendTime(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SEND_TIME, "3");
	}

	public static void storeSendTime(SharedPreferences.Editor editor,
			String send_time) throws GroupPurchaseException {
		editor.putString(PREFERENCE_SEND_TIME, send_time);

		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static String getContact(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_CONTACT, "");
	}

	public static void storeContact(SharedPreferences.Editor editor,
			String contact) throws GroupPurchaseException {
		editor.putString(PREFERENCE_CONTACT, contact);

		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static String getSendAddress(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SEND_ADDRESS, "0");
	}

	public static String getSendAddressName(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SEND_ADDRESS_NAME, "");
	}

	/**
	 * The address id and name go into one commit so the stored pair always changes together.
	 */
	public static void storeSendAddress(SharedPreferences.Editor editor,
			String send_address_id, String send_address_name)
			throws GroupPurchaseException {
		editor.putString(PREFERENCE_SEND_ADDRESS, send_address_id);
		editor.putString(PREFERENCE_SEND_ADDRESS_NAME, send_address_name);

		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	/**
	 * This only returns the result of groupPurchase.signUp and writes nothing to preferences; a
	 * caller that wants the new user kept must call storeUser itself.
	 */
	public static Object signUpUser(GroupPurchase groupPurchase,
			SharedPreferences.Editor editor, String email, String name,
			String password, String source) throws GroupPurchaseException,
			IOException {
		return groupPurchase.signUp(email, name, password, source);
	}

	/**
	 * Like signUpUser, this returns the login result as-is and stores nothing.
	 */
	public static Object loginUser(GroupPurchase groupPurchase,
			SharedPreferences.Editor editor, String userName, String password)
			throws GroupPurchaseException, IOException {
		return groupPurchase.login(userName, password);
	}
	
	/**
	 * This returns the raw stored object and gives null when u_id is absent, while getUserId falls
	 * back to 0.
	 */
	public static Object getUId(SharedPreferences sharedPreferences) {
		return sharedPreferences.getAll().get(PREFERENCE_U_ID);
	}

	/**
	 * The id is kept as a string, so it is parsed here: a missing key gives "0" and then 0L, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public static long getUserId(SharedPreferences sharedPreferences) {
		return Long.parseLong(sharedPreferences.getString(PREFERENCE_U_ID, "0"));
	}

	public static String getUserName(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_USERNAME, null);
	}

	public static String getPassword(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_PASSWORD, null);
	}

	public static void storeUser(SharedPreferences.Editor editor, User userInfo)
			throws GroupPurchaseException {

		// A null user clears the identity: the id goes back to "0", and putString with null
		// removes the name and password keys, so their getters then return null.
		if (null == userInfo
				|| null == String.valueOf(userInfo.getUser_id())) {


			editor.putString(PREFERENCE_U_ID, "0");
			editor.putString(PREFERENCE_USERNAME, null);
			editor.putString(PREFERENCE_PASSWORD, null);

			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}

		} else {


			// The numeric id is saved as its decimal string, for example 42 becomes "42", which
			// getUserId parses back into 42L.
			editor.putString(PREFERENCE_U_ID, String.valueOf(userInfo.getUser_id()));
			editor.putString(PREFERENCE_USERNAME, userInfo.getUsername());
			editor.putString(PREFERENCE_PASSWORD, userInfo.getPassword());

			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	}

	/**
	 * The goods id is the only long stored here, so it must be read with getLong to match its
	 * type.
	 */
	public static long getGoodsId(SharedPreferences sharedPreferences) {
		return sharedPreferences.getLong(PREFERENCE_GOODS_ID, 0);
	}

	public static void storeGoodsId(SharedPreferences.Editor editor,
			long goods_id) throws GroupPurchaseException {

		// A goods id of 0 is never written, so an earlier non-zero value stays in place.
		if (goods_id != 0) {
			editor.putLong(PREFERENCE_GOODS_ID, goods_id);

			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	}

	public static String getCityId(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_CITY_ID, "2419");
	}

	public static String getCityName(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_CITY_NAME, "北京");
	}

	public static void storeDredgeCity(SharedPreferences.Editor editor,
			DredgeCity dredgeCity) throws GroupPurchaseException {

		// A null city is ignored and leaves the current city unchanged.
		if (null != dredgeCity) {
			// The id is stored as a string so getCityId and getDredgeCity can read it back with
			// getString.
			editor.putString(PREFERENCE_CITY_ID, String.valueOf(dredgeCity.getId()));
			editor.putString(PREFERENCE_CITY_NAME, dredgeCity.getName_ch());
			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	}

	/**
	 * A new DredgeCity is built from the stored strings every call, using the same defaults as
	 * setupDefaults when the keys are missing.
	 */
	public static DredgeCity getDredgeCity(SharedPreferences sharedPreferences) {
		DredgeCity dredgeCity = new DredgeCity();
		dredgeCity.setId(sharedPreferences.getString(PREFERENCE_CITY_ID, "2419"));
		dredgeCity.setName_ch(sharedPreferences.getString(PREFERENCE_CITY_NAME,
				"北京"));
		return dredgeCity;
	}

	public static void storeFlushTag(SharedPreferences.Editor editor,
			String flushTag) throws GroupPurchaseException {

		// A null tag is ignored, so this method can never clear the stored tag; getFlushTag
		// returns null only until a first tag is stored.
		if (null != flushTag) {
			editor.putString(PREFERENCE_FLUSH_TAG, flushTag);
			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}

	}

	public static String getFlushTag(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_FLUSH_TAG, null);
	}

	/**
	 * Both true and false are stored explicitly; getSplict falls back to true, matching
	 * setupDefaults.
	 */
	public static void storeSplict(SharedPreferences.Editor editor,
			boolean  splict) throws GroupPurchaseException {

		editor.putBoolean(PREFERENCE_SPLICT, splict);

		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static boolean getSplict(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_SPLICT, true);
	}
	
	public static void storePicFlag(SharedPreferences.Editor editor,
			boolean  picFlag) throws GroupPurchaseException {

		editor.putBoolean(PREFERENCE_PIC_FLAG, picFlag);

		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static boolean getPicFlag(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_PIC_FLAG, true);
	}
	
	/**
	 * A null font size is ignored and keeps the previous value, whose default is "big".
	 */
	public static void storeFontSize(SharedPreferences.Editor editor,
			String fontSize) throws GroupPurchaseException {

		if (null != fontSize) {
			editor.putString(PREFERENCE_FONT_SIZE, fontSize);
			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}

	}

	public static String getFontSize(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_FONT_SIZE, "big");
	}

	/**
	 * Null tokens are skipped, so the token and the token secret each keep their last non-null
	 * value.
	 */
	public static void storeCertifiedToken(SharedPreferences.Editor editor,
			String certified_token) throws GroupPurchaseException {

		if (null != certified_token) {
			editor.putString(PREFERENCE_CERTIFIED_TOKEN, certified_token);
			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	}

	public static String getCertifiedToken(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_CERTIFIED_TOKEN, null);
	}

	public static void storeCertifiedTokenSecret(
			SharedPreferences.Editor editor, String certified_token_secret)
			throws GroupPurchaseException {

		if (null != certified_token_secret) {
			editor.putString(PREFERENCE_CERTIFIED_TOKEN_SECRIT,
					certified_token_secret);
			if (!editor.commit()) {
				throw new GroupPurchaseException("store info failed!");
			}
		}
	}

	public static String getCertifiedTokenSecret(
			SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_CERTIFIED_TOKEN_SECRIT,
				null);
	}

	/**
	 * Unlike the token setters, the share setters commit even a null value, and putString with
	 * null deletes the key, so the getter returns null afterwards.
	 */
	public static void storeShareCity(SharedPreferences.Editor editor,
			String cityName) throws GroupPurchaseException {

		editor.putString(PREFERENCE_SHARE_CITY, cityName);
		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static String getShareCity(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SHARE_CITY, null);
	}

	public static void storeShareInfo(SharedPreferences.Editor editor,
			String goodsTitle) throws GroupPurchaseException {
		editor.putString(PREFERENCE_SHARE_CONTENT, goodsTitle);
		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static String getShareInfo(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SHARE_CONTENT, null);
	}

	public static void storeShareId(SharedPreferences.Editor editor,
			String goodsId) throws GroupPurchaseException {
		editor.putString(PREFERENCE_SHARE_ID, goodsId);
		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static String getShareId(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SHARE_ID, null);
	}

	/**
	 * The version-check flag defaults to true both here in getCheckVersionFlag and in
	 * setupDefaults.
	 */
	public static void setCheckVersionFlag(SharedPreferences.Editor editor,
			boolean flag) throws GroupPurchaseException {
		editor.putBoolean(PREFERENCE_CHECK_VERSION, flag);
		if (!editor.commit()) {
			throw new GroupPurchaseException("store info failed!");
		}
	}

	public static boolean getCheckVersionFlag(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_CHECK_VERSION, true);
	}
}
