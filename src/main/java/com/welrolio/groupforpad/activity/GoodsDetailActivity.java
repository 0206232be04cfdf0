/*
 * Shows one group-buy offer on a landscape screen: price, sales progress, a countdown, shop
 * addresses, an HTML description, a map tab, and share, favorite and buy actions. onCreate reads
 * the goods id and other extras and starts LoadGoodsDetailTask. That task loads shop addresses
 * (database first, then the server) and the goods detail from the server, and falls back to the
 * stored goods on failure. Only when goods are in hand do initListener and setValue run and the
 * one-second countdown start. The description then comes through LoadGoodsDetailFromLocalTask, or
 * LoadGoodsDescTask over the network, and the buy button hands off to IfBookedItTask or
 * IfCanLotteryTask.
 */
package com.welrolio.groupforpad.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.ShopAddress;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.network.GetImageTask;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.groupforpad.utils.Validator;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Goods detail activity.
 * <p>
 * This class uses to show the detail of the certain goods.
 */
public class GoodsDetailActivity extends ActivityGroup {

	/** Goods id in this activity. */
	private long goods_id;
	/** Today goods object. */
	private TodaysGoods currentGoods;
	/** Group's addresses */
	private Group<ShopAddress> shopAddresses;
	/** Response object. */
	private Response response;

	/** Buy control button. */
	private Button buyBtn;
	/** Buy state message show */
	private TextView buyStateTv;
	/** Group goods title. */
	private TextView titleTv;
	/** Group goods price. */
	private TextView priceTv;
	/** The number of users that have bought this. */
	private TextView buyedTv;
	/** The min number of quantities in this group. */
	private TextView mixTv;
	/** Group goods pic view. */
	private ImageView descripIv;
	/** The percent off of the value of this goods. */
	private TextView countTv;
	/** Save money of this goods. */
	private TextView savingTv;
	/**
	 * Countdown text, looked up in onCreate so the handler can write to it on any tick after the
	 * timer starts.
	 */
	private TextView restTimeTv;
	/**
	 * Sales progress toward the minimum; it is hidden once the minimum is reached.
	 */
	private ProgressBar progressBar;
	/**
	 * Container that setValue fills with one inflated shop_address_view per shop address.
	 */
	private LinearLayout addresslayout;
	/**
	 * Tab buttons for the map, the goods image and the description; the disabled one marks the tab
	 * on show.
	 */
	private Button ditu_btn, shangpin_btn, xiangqing_btn;
	/** The description of the certain goods. */
	private String description;
	/**
	 * WebView that showDescription loads the HTML description into.
	 */
	private WebView descripWv;
	/** The shared preferences. */
	private SharedPreferences prefs;

	/** Store goods to DB. */
	private GroupPurchaseDBService dbService;

	/** Menu Inflater. */
	private MenuInflater menuInflater;
	/** Progress dialog object. */
	private ProgressDialog mProgressDialog;

	/**
	 * Favorite toggle; its icon and hasCollect are set from the database in initListener.
	 */
	private Button favorites;
	/**
	 * Share button, wired to shareListenter.
	 */
	private Button shareLayout;
	private View.OnClickListener shareListenter;
	/**
	 * Shown, and underwaylayout hidden, once sales reach the minimum; see setValue.
	 */
	private LinearLayout successlayout;
	private LinearLayout underwaylayout;

	/**
	 * This activity, used by the tasks' callbacks to start activities and show dialogs and toasts.
	 */
	Context context;
	/**
	 * City read from preferences; its Chinese name heads the shared text.
	 */
	private DredgeCity city;
	private String flag;
	private String flag2;
	/**
	 * Intent extra; when it is non-null the description is read from and saved to the favorites
	 * table, otherwise the goods description table.
	 */
	private String source;
	private String source2;
	/**
	 * Created only after goods are shown; cancelled when the countdown ends or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Intent extra passed to the server when shop addresses have to be fetched.
	 */
	private String sp_id;
	/** 剩余的秒数 */
	int restSeconds = 0;
	/** 消息id */
	private int MSG = 1;
	/**
	 * Whether the goods are in the favorites; flipped on every favorite click after the database
	 * change.
	 */
	boolean hasCollect = false;

	/**
	 * Each icon gets bounds before use because setCompoundDrawables draws a drawable at its own
	 * bounds, which start empty.
	 */
	Drawable sevenDaysSupportedIcon, sevenDaysUnsupportedIcon,
			collectedIcon, uncollectedIcon;
	/**
	 * Shows whether seven-day refund is supported; timeout_btn does the same for refund after
	 * expiry, as its labels state.
	 */
	private Button seven_btn;
	private Button timeout_btn;

	/** Countdown handler, updates the rest time once per timer tick. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so views can be changed here while the timer thread only
			// posts messages.
			switch (msg.what) {
			// The literal 1 must match MSG, the only what value the timer task sends.
			case 1:
				if (currentGoods != null) {
					// Deadline and server time are parsed as integers; the server time is fixed
					// when loaded, so this test gives the same answer on every tick and only says
					// whether the offer was already over at load time.
					if (Integer.parseInt(currentGoods.getGoodDeadLine())
							- Integer.parseInt(currentGoods.getGoodNowTime()) > 0) {
						// restSeconds of 0 marks the first tick, which seeds it with the full gap:
						// deadline 1000 and server time 940 give 60, and later ticks show 59, 58
						// and so on.
						if (restSeconds == 0) {
							restSeconds = Integer.parseInt(currentGoods
									.getGoodDeadLine())
									- Integer.parseInt(currentGoods
											.getGoodNowTime());
						} else {
							restSeconds--;
						}
						// When the count reaches 0 the timer stops, the countdown is swapped for
						// the ended view and the buy button is hidden.
						if (restSeconds > 0) {
							restTimeTv.setText(Validator.restTime(Integer
									.toString(restSeconds)));
						} else {
							timer.cancel();
							findViewById(R.id.rest_time_view).setVisibility(
									View.GONE);
							findViewById(R.id.rest_time_no).setVisibility(
									View.VISIBLE);
							buyBtn.setVisibility(View.GONE);
						}
					} else {
						// The offer was already over when loaded, so the first tick stops the
						// timer and shows the ended state.
						timer.cancel();
						findViewById(R.id.rest_time_view).setVisibility(
								View.GONE);
						findViewById(R.id.rest_time_no)
								.setVisibility(View.VISIBLE);
						buyBtn.setVisibility(View.GONE);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * One field instance: java.util.Timer accepts a TimerTask for scheduling only once, so a
	 * second schedule call with it would throw IllegalStateException.
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// Only the what code matters; the handler reads nothing else from the message.
			Message message = new Message();
			message.what = MSG;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏显示
		this.overridePendingTransition(R.anim.wallpaper_close_enter,
				R.anim.wallpaper_close_exit);
		// Must come before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.good_detail);
		// Needs the layout set above, as it looks up the header views.
		titleInit();
		dbService = new GroupPurchaseDBService(this);
		menuInflater = new MenuInflater(this);
		restTimeTv = (TextView) findViewById(R.id.rest_time);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		city = Preferences.getDredgeCity(prefs);

		// Without extras no task starts and no goods are shown.
		if (getIntent().getExtras() != null) {
			// goods_id arrives as a String extra; a missing or non-numeric value makes parseLong
			// throw NumberFormatException.
			goods_id = Long.parseLong((String) getIntent().getExtras().get(
					"goods_id"));
			sp_id = (String) getIntent().getExtras().get("sp_id");
			source = (String) getIntent().getExtras().get("source");
			// LoadGoodsDetailTask overwrites this with the server copy, or on failure with the
			// stored copy or null.
			currentGoods = (TodaysGoods) getIntent().getExtras()
					.getSerializable("todayGoods");

			new LoadGoodsDetailTask().execute();
		}
	}

	/**
	 * Sets the header text and makes its button close the screen.
	 */
	public void titleInit() {// 标题栏部分
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		back_btn.setText("关闭");
		title.setText("商品详情");
		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start under the class name; onPause reports its end.
		Statistic.callPage(this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No timer runs when neither the server nor the database had the goods.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Wires the share, favorite and buy actions and sets the refund badges; it reads currentGoods,
	 * so it needs goods loaded, and it must run before setValue, which attaches the buyListener
	 * created here.
	 */
	private void initListener() {
		this.shareListenter = new View.OnClickListener() {
			public void onClick(View v) {
				String cityStr = "好团购" + city.getName_ch() + "团购:";
				int city_length = cityStr.length();
				String content = currentGoods.getShort_title();
				int content_length = content.length();
				String url = "我觉得很不错,你也来看看吧,地址:http://m.groupbuy.example/action/index.php/show_one_info/id/"
						+ currentGoods.getGoodId();
				int url_length = url.length();
				// Keeps the shared text at 140 characters: with a prefix of 10, a link of 80 and a
				// title of 60 the total is 150, so the title is cut to 140 - 10 - 80 - 3 = 47
				// characters plus "...", giving exactly 140.
				if (city_length + content_length + url_length > 140) {
					content = content.substring(0,
							140 - city_length - url_length - 3)
							+ "...";
				}
				// ACTION_SEND inside a chooser lets the user pick the target app each time.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, cityStr + content + url); // 需要分享的内容
				intent.setType("text/plain");
				GoodsDetailActivity.this.startActivity(Intent.createChooser(
						intent, "分享到这里"));
			}
		};
		this.shareLayout = (Button) findViewById(R.id.fenxiang_btn);
		this.shareLayout.setOnClickListener(this.shareListenter);
		this.favorites = (Button) findViewById(R.id.shoucang_btn);

		// Favorite state is read once, at setup, from the current user's database.
		dbService.openWritableDatabase(Long.toString(Preferences
				.getUserId(prefs)));
		TodaysGoods myFavoritesGoods = dbService
				.findMyFavoritesGoodsById(new StringBuilder().append(goods_id)
						.toString());
		dbService.close();
		uncollectedIcon = getResources().getDrawable(R.drawable.shoucang_no_btn);// uncollected
		collectedIcon = getResources().getDrawable(R.drawable.shoucang_yes_btn);// collected

		uncollectedIcon.setBounds(0, 0, uncollectedIcon.getMinimumWidth(),
				uncollectedIcon.getMinimumHeight());
		collectedIcon.setBounds(0, 0, collectedIcon.getMinimumWidth(),
				collectedIcon.getMinimumHeight());
		if (myFavoritesGoods != null) {
			hasCollect = true;
			favorites.setCompoundDrawables(collectedIcon, null, null, null);

		} else {
			hasCollect = false;
			favorites.setCompoundDrawables(uncollectedIcon, null, null, null);
		}
		favorites.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (hasCollect) {
					dbService.openWritableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					dbService.deleteMyFavoritesGoodsById(goods_id + "");
					dbService.close();
					Toast.makeText(GoodsDetailActivity.this, "已经取消收藏", Toast.LENGTH_SHORT)
							.show();
					favorites.setCompoundDrawables(uncollectedIcon, null, null,
							null);
				} else {
					dbService.openWritableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					// storeMyFavoritesGoods takes a Group, so the single goods is wrapped in one.
					Group<TodaysGoods> list = new Group<TodaysGoods>();
					list.add(currentGoods);
					dbService.storeMyFavoritesGoods(list);
					dbService.close();
					Toast.makeText(GoodsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					favorites.setCompoundDrawables(collectedIcon, null, null,
							null);
				}
				// Flipped after either branch, keeping hasCollect in step with the icon just set.
				hasCollect = !hasCollect;

			}
		});
		// 立即购买
		this.buyListener = new View.OnClickListener() {
			// Kept in a field rather than attached here; setValue attaches it only when the goods
			// can be bought on this device.
			public void onClick(View v) {
				// 判断用户时候已经登陆了。跳到登陆页面SignInActivity
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(GoodsDetailActivity.this);
				// Counts as logged out only when user name and password are both null or both
				// empty; any other mix goes on to the server check.
				if ((Preferences.getUserName(prefs) == null && Preferences
						.getPassword(prefs) == null)
						|| ("".equals(Preferences.getUserName(prefs)) && "".equals(Preferences
								.getPassword(prefs)))) {
					Toast.makeText(GoodsDetailActivity.this,
							getString(R.string.please_login).toString(),
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(GoodsDetailActivity.this,
							SignInActivity.class));
				} else {
					Log.i("aa", (currentGoods == null) + "--->");

					// Type "3" goods are lotteries and take the lottery check; all other types
					// take the order check.
					if ("3".equals(currentGoods.getType())) {
						new IfCanLotteryTask().execute();
					} else {
						new IfBookedItTask(currentGoods).execute();
					}
				}
			}
		};
		sevenDaysSupportedIcon = getResources().getDrawable(
				R.drawable.bg_7days_v);
		sevenDaysUnsupportedIcon = getResources().getDrawable(
				R.drawable.bg_7days_x);
		sevenDaysSupportedIcon.setBounds(0, 0,
				sevenDaysSupportedIcon.getMinimumWidth(),
				sevenDaysSupportedIcon.getMinimumHeight());
		sevenDaysUnsupportedIcon.setBounds(0, 0,
				sevenDaysUnsupportedIcon.getMinimumWidth(),
				sevenDaysUnsupportedIcon.getMinimumHeight());
		this.seven_btn=(Button)findViewById(R.id.seven_days);
		this.timeout_btn=(Button)findViewById(R.id.guoqi_days);
		Log.i("aa","~~~"+currentGoods.getSeven_refund()+"!!!"+currentGoods.getTimeout_refund());
		// A value of "1" means supported and any other value shows the unsupported badge; equals
		// is called on the value, so it must not be null.
		if(currentGoods.getSeven_refund().equals("1")){
			this.seven_btn.setCompoundDrawables(sevenDaysSupportedIcon, null, null,
					null);
			this.seven_btn.setText("支持七天退款");
		}else{
			this.seven_btn.setCompoundDrawables(sevenDaysUnsupportedIcon, null, null,
					null);
			this.seven_btn.setText("不支持七天退款");
		}
		if(currentGoods.getTimeout_refund().equals("1")){
			this.timeout_btn.setCompoundDrawables(sevenDaysSupportedIcon, null, null,
					null);
			this.timeout_btn.setText("支持过期退款");
		}else{
			this.timeout_btn.setCompoundDrawables(sevenDaysUnsupportedIcon, null, null,
					null);
			this.timeout_btn.setText("不支持过期退款");
		}
		
	}
	
	/**
	 * Asks the server whether the user may order these goods, then acts on the response code: 5
	 * opens the order page, 6 offers to open the unpaid order, and any other code shows the
	 * server's message.
	 */
	private class IfBookedItTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsTask";

		/**
		 * Goods captured when the task is created, so later changes to currentGoods do not affect
		 * this check.
		 */
		private TodaysGoods todaysGoods_;

		Exception mReason;
		/**
		 * Per-task response, separate from the activity's field; set in doInBackground and read in
		 * onPostExecute.
		 */
		private Response response;

		public IfBookedItTask(TodaysGoods todaysGoods_) {
			this.todaysGoods_ = todaysGoods_;
		}

		@Override
		protected void onPreExecute() {

			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}

			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}

			// The network client is taken from the application object.
			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				response = groupPurchase.getIfCanCreateOrder(todaysGoods_
						.getGoodId() + "", Preferences.getUserName(prefs),
						Preferences.getPassword(prefs));// 判断服务器是否可以订单
				System.out.println(response.toString());
				// True only means the call returned; the outcome is in the response code.
				return true;

			} catch (GroupPurchaseException ex) {
				mReason = ex;
			} catch (IOException ex) {
				mReason = ex;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			if (success) {
				if (response.getCode() == 5) {
					// code=5,可以购买
					startActivity(new Intent(context, BuyActivity.class)
							.putExtra("group", todaysGoods_));// 进行订单页
				} else if (response.getCode() == 6) {
					// Code 6: the user has an unpaid order for these goods, and the response
					// message is passed to OrderDetailActivity as its order_id.
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.infoicon)
							.setTitle("您有该商品未完成付款的订单,是否去付款?")
							.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// 点击"继续"按钮之后的事件
											startActivity(new Intent(context,
													OrderDetailActivity.class)
													.putExtra(
															"order_id",
															response.getMessage()));
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create()
							.show();
				} else {
					Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
			// Runs in every branch; the dialog is shared with the other tasks.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * 新开一个线程，在等待的dialog下获取jason数据
	 * 
	 */
	private class LoadGoodsDetailTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsDetailTask";
		/**
		 * Failure cause set in doInBackground and shown by onPostExecute.
		 */
		Exception mReason;

		@Override
		protected void onPreExecute() {

			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();// 弹出对话框
		}

		/**
		 * Gathers what setValue needs: shop addresses from the database, fetched from the server
		 * and cached when none are stored, then the goods detail from the server, written back to
		 * the database for offline use. Any failure, including a Response in place of data,
		 * returns false with mReason set.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}

			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				dbService.openReadableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				shopAddresses = dbService.findAllShopAddressByGoodsId(goods_id
						+ "");
				dbService.close();
				// An empty or missing local list triggers one server fetch; a non-Group result
				// leaves shopAddresses as read, and the detail is still loaded.
				if (shopAddresses == null || shopAddresses.size() <= 0) {
					// 网络获取商家对应的门店地址
					Object addressObj = groupPurchase.getShopAddress(
							sp_id, goods_id + "");
					if (addressObj instanceof Group) {
						shopAddresses = (Group<ShopAddress>) addressObj;
						// Each address is tagged with this goods id before storing, so
						// findAllShopAddressByGoodsId finds them on the next load.
						for (int i = 0; i < shopAddresses.size(); i++) {
							shopAddresses.get(i).setGoods_id(goods_id + "");
						}
						dbService
								.openWritableDatabase(Long.toString(Preferences
										.getUserId(prefs)));
						dbService.storeAllSpAddressInfo(shopAddresses);
						dbService.close();
					}
				}
				Object obj = groupPurchase.getGoodsDetail(goods_id
						+ "", true);// 获取团购信息
				// Only the first element of the returned Group is used; the Group's time is stored
				// as the goods' now-time, so the countdown starts from the server's clock rather
				// than the device's.
				if (obj instanceof Group) {
					currentGoods = ((Group<TodaysGoods>) obj)
							.get(0);
					// 服务器时间
					currentGoods
							.setGoodNowTime(((Group<TodaysGoods>) obj).getTime());
					Log.i("aa", "xiangqing+++" + currentGoods.getType());
				} else {
					// A Response carries the server's error message; any other result gets a
					// generic busy message.
					if (obj instanceof Response) {
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					}
					throw new GroupPurchaseException("服务器繁忙，请稍候再试！");

				}
				// Rejects a null first element.
				if (currentGoods == null) {
					throw new GroupPurchaseException("没有此商品的详细信息！");
				}
				// Saved so the failure path in onPostExecute can show these goods later without
				// the network.
				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				dbService.updateGoodsById(currentGoods);
				dbService.close();
				return true;

			} catch (GroupPurchaseException ex) {
				mReason = ex;
			} catch (IOException ex) {
				mReason = ex;
			}

			return false;
		}

		/**
		 * Sets up listeners and values and starts the countdown only when goods exist, from the
		 * server or else from the database; with neither, the screen finishes. The description
		 * load starts in every case.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {

			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			if (success) {
				initListener();
				setValue();
				timer = new Timer();
				// Runs at once and then every 1000 ms; the first tick seeds restSeconds.
				timer.schedule(timerTask, 0, 1000);
			} else {
				NotificationsUtil.ToastReasonForFailure(
						GoodsDetailActivity.this, mReason);
				{
					// 加载失败时，使用本地保存的商品信息
					dbService.openReadableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					// Copy stored by an earlier successful load, or null if there was none.
					currentGoods = dbService.findGoodsById(goods_id + "");
					dbService.close();

					if (currentGoods != null) {
						initListener();
						setValue();
						timer = new Timer();
						timer.schedule(timerTask, 0, 1000);
					} else
						finish();

				}

			}
			new LoadGoodsDetailFromLocalTask().execute();
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * 新开一个线程，在等待的dialog下从本地数据库读取商品描述
	 * 
	 */
	private class LoadGoodsDetailFromLocalTask extends
			AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsDetailTask2";

		@Override
		protected void onPreExecute() {

			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();
		}

		/**
		 * Reads the stored description, from the favorites table when source is set and otherwise
		 * from the goods description table; true when one is found.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}

			if (source != null) {
				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				description = dbService
						.findMyFavoritesGoodsDescById(Long.toString(goods_id));
				dbService.close();
				return description != null ? true : false;
			} else {
				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				description = dbService.findGoodsDescriptionById(Long
						.toString(goods_id));
				dbService.close();
				return description != null ? true : false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean found) {

			if (DEBUG) {
				Log.d("aa", "onPostExecute(): ---" + found);
			}
			// A miss falls back to LoadGoodsDescTask on the network.
			if (found) {
				dismissProgressDialog();
				showDescription();
			} else {
				new LoadGoodsDescTask().execute();
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	public void webviewOncreate() {
		getIntent().getExtras().get("goods_id");
	}

	/**
	 * 新开一个线程，在等待的dialog下获取jason数据
	 * 
	 */
	private class LoadGoodsDescTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsDetailTask2";
		Exception mReason;

		@Override
		protected void onPreExecute() {

			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();
		}

		/**
		 * Fetches the HTML description: a String result is the description, a Response carries the
		 * server's error, and anything else gives a busy message.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}

			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				Object descObj = groupPurchase.getGoodsDesc((goods_id)
						+ "");// 获取商品描述
				if (descObj instanceof String) {
					description = (String) descObj;
				} else {
					if (descObj instanceof Response) {
						response = (Response) descObj;
						throw new GroupPurchaseException(response.getMessage());
					}
					throw new GroupPurchaseException("服务器繁忙,请稍后再试!");

				}
			} catch (GroupPurchaseException e) {
				Log.d(TAG, e.getMessage());
				mReason = e;
				return false;
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
				mReason = e;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			// Stores the description where LoadGoodsDetailFromLocalTask looks for it, chosen by
			// the same source test, then shows it.
			if (success) {
				if (source != null) {
					dbService.openWritableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					TodaysGoods goods = new TodaysGoods();
					goods.setGoodId(goods_id);
					goods.setGoodDescription(description);
					// currentGoods takes whatever the favorites update returns.
					currentGoods = dbService
							.updateMyFavoritesGoodsDescriptionById(goods);
					dbService.close();
					showDescription();
				} else {
					dbService.openWritableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					dbService.storeGoodsDiscription(Long.toString(goods_id),
							description);
					dbService.close();
					showDescription();
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(
						GoodsDetailActivity.this, mReason);
				// Without a description the screen closes.
				finish();
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Checks whether the user can join the lottery of the current goods.
	 */
	private class IfCanLotteryTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "OrderTask";
		Exception mReason;
		private Response response;

		@Override
		protected void onPreExecute() {

			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (DEBUG) {
				Log.d(TAG, "doInBackground()");
			}

			GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

			try {
				// Reads currentGoods at run time, unlike IfBookedItTask, which captures its goods.
				response = groupPurchase.getIfCanLottery(currentGoods
						.getGoodId() + "", Preferences.getUserName(prefs),
						Preferences.getPassword(prefs));
				return true;

			} catch (GroupPurchaseException ex) {
				mReason = ex;
			} catch (IOException ex) {
				mReason = ex;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			if (success) {
				// Code 5 opens the lottery page, passing the response message as the phone extra.
				if (response.getCode() == 5) {
					// code=5,可以抽奖
					startActivity(new Intent(context, BuyLettoryActivity.class)
							.putExtra("group", currentGoods)
							.putExtra("phone", response.getMessage()));
				} else if (response.getCode() == 45) {
					// Code 45: the user has already joined this lottery; choosing to view opens
					// the list of lottery numbers and closes this screen.
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.infoicon)
							.setTitle("您已经参加过该抽奖,是否查看抽奖号列表?")
							.setPositiveButton("查看",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											startActivity(new Intent(context,
													LettoryListActivity.class)
													.putExtra("group",
															currentGoods));
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create()
							.show();
				} else {
					Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Show progress dialog.
	 * 
	 * @return the progress dialog object
	 */
	private ProgressDialog showProgressDialog() {
		// Created once and reused, so every task shows and dismisses the same dialog; it is
		// cancelable, so the back key can close it while a task is still running.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		// The window size is set after show, to the width and height held by
		// GroupPurchaseLauncher.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * Dismiss mProgress dialog.
	 */
	private void dismissProgressDialog() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, such as after the activity has gone; that case is ignored.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * Panels for the image, description and map tabs, switched by BtnsListener.
	 */
	private View goodImageView, xiangqingView, dituView;
	/**
	 * Holds the window of the embedded map activity.
	 */
	private LinearLayout map_body_view;
	/**
	 * Runs ShopLocationActivity inside this ActivityGroup for the map tab.
	 */
	private LocalActivityManager activityManager;

	/**
	 * Created in initListener and attached in setValue only when mobile payment is allowed.
	 */
	private View.OnClickListener buyListener;
	/** The value of this group goods. */
	private TextView yuanjiaTv;

	/**
	 * Set local field's value by server's response.
	 */
	private void setValue() {
		buyStateTv = (TextView) findViewById(R.id.buy_state);
		this.buyBtn = (Button) findViewById(R.id.buy_btn);
		this.addresslayout = (LinearLayout) findViewById(R.id.address_layout_list);
		this.underwaylayout = (LinearLayout) findViewById(R.id.underway);
		this.successlayout = (LinearLayout) findViewById(R.id.success);
		this.progressBar = (ProgressBar) findViewById(R.id.progressbar);

		this.titleTv = (TextView) findViewById(R.id.title);
		this.priceTv = (TextView) findViewById(R.id.pirce);
		this.buyedTv = (TextView) findViewById(R.id.buyed);
		this.mixTv = (TextView) findViewById(R.id.mix);
		this.yuanjiaTv = (TextView) findViewById(R.id.yuanjia);
		yuanjiaTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		this.countTv = (TextView) findViewById(R.id.count);
		this.savingTv = (TextView) findViewById(R.id.saving);
		this.descripIv = (ImageView) findViewById(R.id.goodspic);
		shangpin_btn = (Button) findViewById(R.id.detail_btn1);
		xiangqing_btn = (Button) findViewById(R.id.detail_btn2);
		ditu_btn = (Button) findViewById(R.id.detail_btn3);
		// The image tab starts selected.
		shangpin_btn.setEnabled(false);

		// goodPayByMobile above 0 means the goods can be bought here; otherwise the button shows
		// as unsupported and stays disabled, but the sales state is still shown.
		if (Integer.parseInt(currentGoods.getGoodPayByMobile()) > 0) {
			buyBtn.setOnClickListener(buyListener);
			// Minimum reached, so the deal is on. It is sold out only when a non-zero maximum is
			// also reached: with min 10, max 50 and bought 50 it is sold out, while a maximum of 0
			// never sells out.
			if (Integer.parseInt(currentGoods.getGoodBought()) >=
					Integer.parseInt(currentGoods.getGoodMinBought())) {
				if (Integer.parseInt(currentGoods.getGoodBought()) >=
						Integer.parseInt(currentGoods.getGoodMaxBought())
						&& Integer.parseInt(currentGoods.getGoodMaxBought()) != 0
							) {

					// Lottery goods keep an enabled lottery button even when sold out.
					if ("3".equals(currentGoods.getType())) {
						buyBtn.setText("抽奖");
						buyBtn.setEnabled(true);
					}else {
						buyBtn.setText("卖光了");
						buyBtn.setEnabled(false);
					}

					
					underwaylayout.setVisibility(View.GONE);
					this.progressBar.setVisibility(View.GONE);
					successlayout.setVisibility(View.VISIBLE);
				} else {
					if ("3".equals(currentGoods.getType())) {
						buyBtn.setText("抽奖");
						buyBtn.setEnabled(true);
					}else {
						buyBtn.setEnabled(true);
					}
						underwaylayout.setVisibility(View.GONE);
					this.progressBar.setVisibility(View.GONE);
					successlayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Below the minimum, the bar runs to the minimum: min 10 and bought 4 fill it to 4
				// of 10.
				mixTv.setText(currentGoods.getGoodMinBought());
				this.progressBar.setMax(Integer.parseInt(currentGoods
						.getGoodMinBought()));
				this.progressBar.setProgress(Integer.parseInt(currentGoods
						.getGoodBought()));
			}

		} else {
			buyBtn.setText("PAD不支持");
			buyBtn.setEnabled(false);
			buyBtn.setTextSize(15);
			if (Integer.parseInt(currentGoods.getGoodBought()) >=
					Integer.parseInt(currentGoods.getGoodMinBought())) {
				if (Integer.parseInt(currentGoods.getGoodBought()) >=
						Integer.parseInt(currentGoods.getGoodMaxBought())
						&& Integer.parseInt(currentGoods.getGoodMaxBought()) != 0
							) {
					buyBtn.setText("卖光了");
					buyBtn.setEnabled(false);
					underwaylayout.setVisibility(View.GONE);
					this.progressBar.setVisibility(View.GONE);
					successlayout.setVisibility(View.VISIBLE);	
					buyStateTv.setText("商品已卖光！");
				}else {
				underwaylayout.setVisibility(View.GONE);
				this.progressBar.setVisibility(View.GONE);
				successlayout.setVisibility(View.VISIBLE);
				}
			} else {
				mixTv.setText(currentGoods.getGoodMinBought());
				this.progressBar.setMax(Integer.parseInt(currentGoods
						.getGoodMinBought()));
				this.progressBar.setProgress(Integer.parseInt(currentGoods
						.getGoodBought()));
			}
		}

		// AddressList
		if (shopAddresses != null && shopAddresses.size() > 0) {
			// Cleared first so that a second call does not add the addresses twice.
			addresslayout.removeAllViewsInLayout();
			for (int i = 0; i < shopAddresses.size(); i++) {
				View view = View.inflate(this, R.layout.shop_address_view, null);
				// Each field is filled only when non-empty, so the layout's own text stays
				// otherwise.
				if(shopAddresses.get(i).getShop_name() != null
						&& !"".equals(shopAddresses.get(i).getShop_name())){
					((TextView) (view.findViewById(R.id.name))).setText(shopAddresses
							.get(i).getShop_name());
				}
				if(shopAddresses.get(i).getShop_address() != null
						&& !"".equals(shopAddresses.get(i).getShop_address())){
					((TextView) (view.findViewById(R.id.address)))
					.setText(shopAddresses.get(i).getShop_address());
				}
				if(shopAddresses.get(i).getTel() != null
						&& !"".equals(shopAddresses.get(i).getTel())){
					((TextView) (view.findViewById(R.id.phone))).setText(shopAddresses
							.get(i).getTel());
				}
				if((shopAddresses.get(i).getShop_latlng() != null
						&& !"".equals(shopAddresses.get(i).getShop_latlng()))){
					((TextView) (view.findViewById(R.id.code)))
							.setText(shopAddresses.get(i).getShop_latlng());
				}
				// The map tab is hidden as soon as any one address has no or empty coordinates.
				if(shopAddresses.get(i).getShop_latlng() == null
						|| shopAddresses.get(i).getShop_latlng().length() == 0){
					ditu_btn.setVisibility(View.GONE);
				}
				addresslayout.addView(view);
			}
		} else {
			this.findViewById(R.id.address_layout).setVisibility(View.GONE);
		}
		titleTv.setText(currentGoods.getGoodTitle());
		priceTv.setText("￥" + currentGoods.getGoodPrice());
		buyedTv.setText("已有" + currentGoods.getGoodBought() + "人购买");
		yuanjiaTv.setText("￥" + currentGoods.getGoodValue());
		countTv.setText(currentGoods.getGoodRebate() + "折");
		// The saving is rounded half-up to two decimals: 12.5 - 9.9 is shown as 2.6.
		String saveMoney = String.valueOf(java.math.BigDecimal.valueOf(currentGoods.getGoodValue()
				- currentGoods.getGoodPrice()).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue());
		savingTv.setText("￥" + saveMoney);
		// Image errors are only printed, and the image view keeps its content.
		try {
			GetImageTask.getImg(currentGoods.getGoodSpUrl(), descripIv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		activityManager = getLocalActivityManager();
		goodImageView = findViewById(R.id.good_image_view);
		xiangqingView = findViewById(R.id.xiangqing_view);
		dituView = findViewById(R.id.ditu_view);
		map_body_view = (LinearLayout) findViewById(R.id.map_liner_view);
		// Switches among the three tabs by showing one panel and disabling its button.
		class BtnsListener implements View.OnClickListener {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.detail_btn1:
					shangpin_btn.setEnabled(false);
					xiangqing_btn.setEnabled(true);
					ditu_btn.setEnabled(true);
					goodImageView.setVisibility(View.VISIBLE);
					xiangqingView.setVisibility(View.GONE);
					dituView.setVisibility(View.GONE);
					break;
				case R.id.detail_btn2:
					shangpin_btn.setEnabled(true);
					xiangqing_btn.setEnabled(false);
					ditu_btn.setEnabled(true);
					goodImageView.setVisibility(View.GONE);
					xiangqingView.setVisibility(View.VISIBLE);
					dituView.setVisibility(View.GONE);
					break;
				case R.id.detail_btn3:

					xiangqing_btn.setEnabled(true);
					shangpin_btn.setEnabled(true);
					ditu_btn.setEnabled(false);
					goodImageView.setVisibility(View.GONE);
					xiangqingView.setVisibility(View.GONE);
					dituView.setVisibility(View.VISIBLE);
					Log.i("aa", "btn_map" + shopAddresses.size());

					// Starts ShopLocationActivity inside this group with the addresses and shows
					// its window in map_body_view; the container is emptied first so only one
					// window is shown.
					Intent intent = new Intent(context,
							ShopLocationActivity.class);
					intent.putExtra("addresses", shopAddresses);
					Window subActivity = activityManager.startActivity(
							"address", intent);
					View decorView = subActivity.getDecorView();
					map_body_view.removeAllViews();
					map_body_view.addView(decorView, 0);
					break;
				default:
					break;
				}
			}
		}
		BtnsListener listener = new BtnsListener();
		xiangqing_btn.setOnClickListener(listener);
		shangpin_btn.setOnClickListener(listener);
		ditu_btn.setOnClickListener(listener);
	}

	/**
	 * With the big font preference, the exact CSS rule for 12px/20px is swapped for 18px/25px
	 * first, so a description without that exact text keeps its size.
	 */
	private void showDescription() {

		descripWv = (WebView) findViewById(R.id.descrip);
		// Returning false leaves touch handling to the WebView itself.
		descripWv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		String fontSize = Preferences.getFontSize(prefs);
		if ("big".equals(fontSize)) {
			String webText = description.replace(
					"body{font-size:12px;line-height:20px}",
					"body{font-size:18px;line-height:25px}");
			descripWv.loadDataWithBaseURL(null, webText, "text/html", "utf-8",
					null);
		} else {
			descripWv.loadDataWithBaseURL(null, description, "text/html",
					"utf-8", null);
		}

	}
}
