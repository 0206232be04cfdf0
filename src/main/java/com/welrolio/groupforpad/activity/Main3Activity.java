/*
 * Hosts a landscape tablet screen that shows group-buy deals in a grid. Around the grid sit a
 * five-section category menu, three sort buttons, a keyword search and a toggle to an embedded map
 * activity. onCreate builds the views, may check the server version on a background thread, then
 * starts LoadGoodCatsTask; when it finishes it picks the first subcategory and starts
 * LoadGoodsesTask, and scrolling to the grid's end runs LoadMoreGoodsTask to append pages. UI
 * handlers set the shared fields mOffset, mCategoryId, mOrderTypeId, isSearch, keywords and city
 * before starting a task, and the tasks read and update them. Fetched categories and goods are
 * written to a local database through dbService and read back when a fetch fails.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.GoodCatsChildList;
import com.welrolio.groupforpad.entity.GoodCatsList;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;
import com.welrolio.groupforpad.network.GetImageTask;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.AsyncImageLoader;
import com.welrolio.groupforpad.utils.ItemViewCache;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends ActivityGroup so that addMapView can run MainMapActivity through the
 * LocalActivityManager and place its window inside this layout.
 */
public class Main3Activity extends ActivityGroup {
	private MenuInflater menuInflater;
	private DredgeCity city;
	private Handler mHandler;
	private SharedPreferences prefs;
	private ProgressDialog mProgressDialog;
	/**
	 * mOrderTypeId is the sort id ("1", "2" or "3") set by the three sort buttons. mOffset is the
	 * paging offset sent to the server; it is reset to "0" before every full reload and replaced
	 * by the server's offset after each page.
	 */
	private String mOrderTypeId = "1", mOffset = "0";
	/**
	 * Replaced by the first subcategory once categories load, and by any subcategory the user
	 * taps; both goods loaders send it and tag each fetched item with it.
	 */
	public  static String mCategoryId="11113";
	/**
	 * Only a starting value; onCreate overwrites it from preferences before any task runs.
	 */
	private String mPageSize = "30";
	/**
	 * The page last fetched by LoadGoodsesTask, or the cached goods it reads back on failure.
	 */
	private Group<TodaysGoods> goodses;
	/**
	 * The list the grid shows and item clicks index into. A full load rebuilds it, load-more
	 * appends to it, and its offset and count decide whether scrolling fetches another page.
	 */
	public static Group<TodaysGoods> currentGoodsList;
	/**
	 * Version info from the server. getName_ch is compared as a number with the app version,
	 * getHotCity is the update text, and getName_en is the download address.
	 */
	private DredgeCity checkVersion;

	private GridView goodsLv;
	private GoodsesAdapter adapter;
	/**
	 * Set in onCreate and used as the Context for inflating views, loading animations, toasts and
	 * starting activities.
	 */
	public static Context context;
	private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_UPDATE = 3;
	private GroupPurchaseDBService dbService;
	private Response response;
	private Response versionResponse;
	/**
	 * The running full-load task. The progress dialog's cancel and
	 * onRetainNonConfigurationInstance cancel it, and its own onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Boolean> mGoodsesTask;
	LocalActivityManager activityManager;
	// 上部分控件按钮
	Button myWelrolio, myCity,life_btn;
	// 中间导航按钮
	Button main_btn1, main_btn2, main_btn3;
	// 列表、地图切换
	Button main_list, main_map;
	String keywords;
	EditText searchEdit;
	/**
	 * tempTextView is the highlighted subcategory label. tempImageView and tempLiner are the
	 * plus/minus icon and the item container of the section last opened or closed.
	 */
	TextView tempTextView;
	ImageView tempImageView;
	LinearLayout tempLiner;

	/**
	 * Set false while a LoadMoreGoodsTask runs, so further scroll events cannot start a second
	 * page fetch at the same time.
	 */
	boolean loadmore = true;
	/**
	 * Decides whether both goods loaders call the keyword search or the category listing; only a
	 * submitted search sets it, and a subcategory tap clears it.
	 */
	boolean isSearch = false;
	/**
	 * Cleared during load-more so that subcategory taps are ignored until the page has been
	 * appended.
	 */
	boolean menuCatCanPress = true;
	/**
	 * False after a search or after opening section 1 or 4; while false, the map button shows a
	 * toast instead of switching to the map.
	 */
	boolean menuHasAddress = true;
	boolean menuIsMap = false;
	// 列表/地图的切换
	LinearLayout main_add_mapview;
	LayoutInflater inflater;
	// 广播 切换城市
	private BroadcastReceiver mChangeCityReceiver = new BroadcastReceiver() {
		// A city change restarts paging and drops the old city's deals, which an empty first
		// category would otherwise keep on the grid. The map refreshes by broadcast; the list
		// reloads categories, which then reload goods.
		public void onReceive(Context context, Intent intent) {
			// Re-reads the newly chosen city from preferences; the task constructors also read it
			// again, so the next fetch uses it.
			myCity.setText(Preferences.getDredgeCity(prefs).getName_ch());
			mOffset = "0";
			currentGoodsList = new Group<TodaysGoods>();
			// The map path sends two broadcasts and starts no task here.
			if (menuIsMap) {
				sendBroadcast(new Intent(
						"com.welrolio.groupforpad.activity.MainMapActivity"));
				sendBroadcast(new Intent(
						"com.welrolio.groupforpad.activity.MainMapActivity2"));
			} else {
				new LoadGoodCatsTask().execute();
			}
		}
	};

	// 广播 注销
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		// Registered for the GOODSES action in onCreate and unregistered in onDestroy; it takes no
		// action.
		public void onReceive(Context context, Intent intent) {
		}
	};
	

	/**
	 * Kept so a subcategory tap can cancel it.
	 */
	LoadMoreGoodsTask loadMoreGoodsTask;
	/**
	 * True when the last grid item is visible. It is checked together with loadmore.
	 */
	boolean lastItemVisible = false;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	String lat, lon;

	public boolean changeMapEnable = true;

	/**
	 * The steps run in a set order. requestWindowFeature must precede setContentView, prefs must
	 * be loaded before initUi because initBtn reads the city, and the category load starts last,
	 * once the views it fills exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		Statistic.start(this);
		Log.i("aa", "oncreate333");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main3_activity);
		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				"com.welrolio.groupforpad.activity.GOODSES"));
		registerReceiver(mChangeCityReceiver, new IntentFilter(
				"com.welrolio.groupforpad.activity.CHANGECITY"));
		menuInflater = new MenuInflater(this);
		dbService = new GroupPurchaseDBService(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The page size comes from preferences and is used by every goods request.
		mPageSize = Preferences.getPageSize(prefs);
		// 初始化控件
		initUi();

		// Created on the UI thread, so handleMessage, and with it showDialog, runs there even
		// though the version check posts from a worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
				// Both strings are parsed as decimals. For example, app "1.2" against server "1.5"
				// opens the update dialog, and "1.5" against "1.5" does not.
				if (Double.parseDouble(groupPurchaseApp.getmVersion()) < Double
						.parseDouble(checkVersion.getName_ch())) {
					showDialog(DIALOG_UPDATE);
				}
			}
		};

		// Runs only while the preference flag is set; the update dialog's second button clears it,
		// which stops this automatic check but not the menu's manual one.
		if (Preferences.getCheckVersionFlag(prefs)) {
			Thread mThread = new Thread(new Runnable() {
				public void run() {
					try {
						GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
						Object obj = groupPurchaseApp.getGroupPurchase()
								.checkVersion("拉手团购HD");
						// The server answers with a DredgeCity carrying version data, or with a
						// Response carrying a message; anything else gets a generic message. In
						// this thread the exceptions are only printed, so a failed check is
						// silent.
						if (obj == null || !(obj instanceof DredgeCity)) {
							if (obj == null || !(obj instanceof Response)) {
								throw new GroupPurchaseParseException("没有检测到软件版本信息");
							} else {
								versionResponse = (Response) obj;
								throw new GroupPurchaseParseException(versionResponse.getMessage());
							}
						} else {
							checkVersion = (DredgeCity) obj;
							// The message carries no data; handleMessage reads the checkVersion
							// field set just above.
							mHandler.sendMessage(mHandler.obtainMessage());
						}
					} catch (GroupPurchaseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			mThread.start();
		}
		// 初始化列表框
		new LoadGoodCatsTask().execute();
	}

	/**
	 * A first, non-repeated back press opens the exit confirmation instead of leaving. The
	 * superclass is never called, so every key reports unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(DIALOG_EXIT);
		}
		return false;
	}

	/**
	 * The positive button calls finish, which leads to onDestroy and the process exit there; the
	 * negative button only closes the dialog.
	 */
	private Dialog buildExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.infoicon);
		dialog.setTitle("提示");
		dialog.setMessage("确定退出示例团购？");
		dialog.setPositiveButton(getString(R.string.ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		return dialog.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Statistic.callPage(this.getClass().getName());
		// Stores a quarter of the screen width, which showProgressDialog uses as the dialog's
		// width. For example, 1280 >> 2 gives 320.
		GroupPurchaseLauncher.width = getWindowManager().getDefaultDisplay()
				.getWidth() >> 2;

	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Statistic.end();
		unregisterReceiver(mLoggedOutReceiver);
		unregisterReceiver(mChangeCityReceiver);
		Log.i("aa", "destory");
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// gridview控件
	private void initUi() {

		initLifeView();
		initMainMenu();
		goodsLv = (GridView) findViewById(R.id.main_gridview);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Log.i("aa", width + "~~~width");
		// Only a display exactly 1280 pixels wide gets 40-pixel spacing; every other width keeps
		// the layout's spacing.
		if (width == 1280) {
			goodsLv.setHorizontalSpacing(40);
			goodsLv.setVerticalSpacing(40);
		}
		initBtn();
		initSearchEdit();

	}

	/**
	 * Cancels any running full load and returns it, or null when none is running.
	 */
	public Object onRetainNonConfigurationInstance() {
		if (mGoodsesTask != null) {
			mGoodsesTask.cancel(true);
		}
		return mGoodsesTask;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menuInflater.inflate(R.menu.maintab_menu, menu);
		return true;
	}

	/**
	 * Every handled item returns true. The refresh entry resets paging and reloads the current
	 * category or search, then falls into default, which only breaks.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_opinions:
			startActivity(new Intent(this, OpinionsActivity.class));
			break;
		case R.id.menu_check_update:
			new CheckUpdateTask().execute();
			break;
		case R.id.menu_recommend_soft:
			startActivity(new Intent(this, More.class));
			break;
		case R.id.menu_set_up:
			startActivity(new Intent(
					"com.welrolio.groupforpad.activity.CONFIGURATION"));
			break;
		case R.id.menu_lashougroup_tips:
			startActivity(new Intent(this, GroupIntroductActivity.class));
			break;
		case R.id.menu_flush:
			mOffset="0";
			new LoadGoodsesTask().execute();
		default:
			break;
		}
		return true;
	}

	/**
	 * Each grid child fades in over 50 ms and slides down from one own height above its place over
	 * 100 ms. The delay of 0.5 staggers each child's start by half the animation's duration.
	 */
	private LayoutAnimationController listAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		return new LayoutAnimationController(
				set, 0.5f);
	}

	/**
	 * One dialog is created lazily and reused. Cancelling it cancels only mGoodsesTask. Chained
	 * tasks call this again while it is showing, so it is dismissed first and shown again, leaving
	 * a single dialog on screen.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							Log.i("aa", "calcle111");
							if (mGoodsesTask != null) {
								mGoodsesTask.cancel(true);
								Log.i("aa", "calcle2222");
							}
						}
					});
		}
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		// Sized after show to the quarter-screen width stored in onResume and the launcher's
		// stored height.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		Log.i("aa", GroupPurchaseLauncher.width + "~~~"
				+ GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * Expects showProgressDialog to have run at least once, because mProgressDialog is only
	 * created there. An IllegalArgumentException from dismiss is swallowed.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
			Log.i("aa", "cancle");
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * showDialog builds each dialog once per id and reuses it afterwards. The update dialog
	 * therefore keeps the text and link of the first version check that opened it.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			dialog = buildExitDialog();
			break;
		case DIALOG_UPDATE:
			dialog = buildUpdateDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Needs checkVersion to be set; both callers open this dialog only after storing a DredgeCity
	 * there.
	 */
	private Dialog buildUpdateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon2);
		dialog.setTitle("软件升级");
		View view = View.inflate(this, R.layout.update_view, null);
		TextView updateTv = (TextView) view.findViewById(R.id.update);
		updateTv.setText("" + checkVersion.getHotCity());
		dialog.setView(view);
		dialog.setPositiveButton("现在升级",
				(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the server-supplied download address with whatever app handles
						// ACTION_VIEW for it.
						Uri uri = Uri.parse(checkVersion.getName_en());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}));
		dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Passes the editor to Preferences to turn off the automatic startup check; the
				// menu can still check on demand.
				SharedPreferences.Editor editor = prefs.edit();
				try {
					Preferences.setCheckVersionFlag(editor, false);
				} catch (GroupPurchaseException e) {
					e.printStackTrace();
				}
			}
		});
		return dialog.create();
	}

	// 初始化按钮控件
	public void initBtn() {
		myWelrolio = (Button) findViewById(R.id.main_mylashou);
		myCity = (Button) findViewById(R.id.main_city);
		main_list = (Button) findViewById(R.id.main_btn_list);
		main_map = (Button) findViewById(R.id.main_btn_map);

		main_btn1 = (Button) findViewById(R.id.main_btn1);
		main_btn2 = (Button) findViewById(R.id.main_btn2);
		main_btn3 = (Button) findViewById(R.id.main_btn3);
		
		// 监听器
		main_btn_listener main_btnlistener = new main_btn_listener();
		main_btn1.setOnClickListener(main_btnlistener);
		main_btn2.setOnClickListener(main_btnlistener);
		main_btn3.setOnClickListener(main_btnlistener);

		main_list.setOnClickListener(main_btnlistener);
		main_map.setOnClickListener(main_btnlistener);
		myCity.setOnClickListener(main_btnlistener);
		myWelrolio.setOnClickListener(main_btnlistener);

		main_add_mapview = (LinearLayout) findViewById(R.id.main_add_mapview);

		activityManager = getLocalActivityManager();
		main_btn1.setEnabled(false);
		main_btn2.setEnabled(true);
		main_btn3.setEnabled(true);
		// Shows the saved city's name; the city-change receiver refreshes this label later.
		myCity.setText(Preferences.getDredgeCity(prefs).getName_ch());
		Log.i("aa", "getcity" +Preferences.getDredgeCity(prefs).getId()+"!~!~!"+Preferences.getCityId(prefs));
		myWelrolio.setFocusable(true);
		myWelrolio.requestFocus();
		myWelrolio.setFocusableInTouchMode(true);
	}

	/**
	 * Starts MainMapActivity under the id "main_map_activity" in this group and puts its window's
	 * decor view first in the map container. Switching back to the list removes that view.
	 */
	public void addMapView() {
		Intent intent = new Intent(Main3Activity.this, MainMapActivity.class);
		Window window = activityManager.startActivity("main_map_activity",
				intent);
		View decorView = window.getDecorView();
		main_add_mapview.addView(decorView, 0);
	}

	/**
	 * The top-level categories; entry i fills section i of the three arrays below.
	 */
	ArrayList<GoodCatsList> goodsCatsList = null;
	// 主分类的图标三角
	ImageView image_array[] = new ImageView[5];
	// 主分类的view
	View view_array[] = new View[5];
	// 列表容器
	LinearLayout line_array[] = new LinearLayout[5];

	/**
	 * Fills three parallel arrays, so index i in each refers to the same menu section: its icon,
	 * its clickable header and its container of subcategory rows.
	 */
	public void initMainMenu() {
		image_array[0] = (ImageView) findViewById(R.id.main_id_image1);
		image_array[1] = (ImageView) findViewById(R.id.main_id_image2);
		image_array[2] = (ImageView) findViewById(R.id.main_id_image3);
		image_array[3] = (ImageView) findViewById(R.id.main_id_image4);
		image_array[4] = (ImageView) findViewById(R.id.main_id_image5);
		view_array[0] = findViewById(R.id.main_id_view1);
		view_array[1] = findViewById(R.id.main_id_view2);
		view_array[2] = findViewById(R.id.main_id_view3);
		view_array[3] = findViewById(R.id.main_id_view4);
		view_array[4] = findViewById(R.id.main_id_view5);

		line_array[0] = (LinearLayout) findViewById(R.id.main_line_view1);
		line_array[1] = (LinearLayout) findViewById(R.id.main_line_view2);
		line_array[2] = (LinearLayout) findViewById(R.id.main_line_view3);
		line_array[3] = (LinearLayout) findViewById(R.id.main_line_view4);
		line_array[4] = (LinearLayout) findViewById(R.id.main_line_view5);

	}

	/**
	 * 生活服务
	 */
	View left_view, right_view;
	Animation animationOut1, animationIn1, animationOut2, animationIn2;

	/**
	 * Toggles the side panel. The grid shows 3 columns while the panel is visible and 4 while it
	 * is hidden; each toggle starts one animation on each side view.
	 */
	public void initLifeView() {
		life_btn = (Button) findViewById(R.id.main_shenghuofuwu);
		left_view = findViewById(R.id.main_left);
		right_view = findViewById(R.id.main_right);
		animationOut1 = AnimationUtils.loadAnimation(context,
				R.anim.main_left_out);
		animationOut2 = AnimationUtils.loadAnimation(context,
				R.anim.main_left_bigger);
		animationIn1 = AnimationUtils.loadAnimation(context,
				R.anim.main_right_in);
		animationIn2 = AnimationUtils.loadAnimation(context,
				R.anim.main_right_smaller);
		life_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The panel's visibility is the only toggle state: GONE means the next tap opens
				// it.
				if (left_view.getVisibility() == View.GONE) {
					goodsLv.setNumColumns(3);
					left_view.setVisibility(View.VISIBLE);
					left_view.startAnimation(animationIn1);
					right_view.startAnimation(animationIn2);
				} else {
					goodsLv.setNumColumns(4);
					left_view.startAnimation(animationOut1);
					right_view.startAnimation(animationOut2);
					left_view.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 搜索栏
	 */

	public void initSearchEdit() {
		searchEdit = (EditText) findViewById(R.id.main_search);
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						keywords = searchEdit.getText().toString();
						if (actionId == EditorInfo.IME_NULL && keywords != null
								&& !keywords.trim().equals("")) {
							Log.i("aa", "确定键。。。。");
							// Clears the subcategory highlight and collapses the open section,
							// since results are no longer tied to a category.
							if (tempTextView != null) {
								tempTextView.setTextColor(getResources()
										.getColor(R.color.white));
								tempTextView.setClickable(true);
								tempTextView = null;
							}
							if (tempLiner != null) {
								tempLiner.setVisibility(View.GONE);
								tempImageView
										.setImageResource(R.drawable.plus);
								tempLiner = null;
							}
							// Forces list mode and marks the menu as having no addresses, so the
							// map button refuses to show search results.
							isSearch = true;
							mOffset = "0";
							mGoodsesTask = new LoadGoodsesTask().execute();
							menuHasAddress = false;
							goodsLv.setVisibility(View.VISIBLE);
							main_add_mapview.removeAllViews();
							main_add_mapview.setVisibility(View.GONE);
							main_list.setEnabled(false);
							main_map.setEnabled(true);
							menuIsMap = false;
						}
						// Returns false so the editor still handles the key in its default way.
						return false;
					}
				});
	}

	/**
	 * The manual version check from the menu. It parses the reply like the startup thread, but it
	 * reports every outcome to the user, including already being up to date.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsesTask";

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");

			boolean success = false;
			try {
				GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
				Object obj = groupPurchaseApp.getGroupPurchase().checkVersion("拉手团购HD");
				// A DredgeCity reply is success; a Response supplies the error text, and any other
				// reply gets a generic message.
				if (obj == null || !(obj instanceof DredgeCity)) {
					if (obj == null || !(obj instanceof Response)) {
						throw new GroupPurchaseParseException("没有检测到软件版本信息");
					} else {
						versionResponse = (Response) obj;
						throw new GroupPurchaseParseException(versionResponse.getMessage());
					}
				} else {
					checkVersion = (DredgeCity) obj;
					success = true;
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Log.d(TAG, "onPostExecute(): " + success);
			if (success) {
				GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
				Log.i("aa",checkVersion.getName_ch()+"aa"+groupPurchaseApp.getmVersion());
				if (Double.parseDouble(groupPurchaseApp.getmVersion()) < Double
						.parseDouble(checkVersion.getName_ch())) {
					showDialog(DIALOG_UPDATE);
				} else {
					// The up-to-date notice reuses the failure-toast helper, wrapped in an
					// exception that carries the message.
					NotificationsUtil.ToastReasonForFailure(Main3Activity.this, new GroupPurchaseParseException("您现在安装的是最新版本"));
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(Main3Activity.this, mReason);
			}
			// The dialog is dismissed after every outcome, success or failure.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
	
	// 加载分类菜单
	private class LoadGoodCatsTask extends AsyncTask<Void, Void, Boolean> {
		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodCatsTask";
		private Exception mReason;
		GroupPurchaseApplication groupPurchaseApp;

		public LoadGoodCatsTask() {
			groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			city = Preferences.getDredgeCity(prefs);
			Log.i("aa", city.getName_ch() + "LoadGoodCatsTask+city_name");
		}

		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");
			boolean success = false;
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				// Only a non-empty ArrayList counts as success. It replaces the cached category
				// table by delete then store, each in its own open/close of the database.
				Object obj = groupPurchase.getGoodCats(city.getName_ch());
				if (!(obj instanceof ArrayList)) {
					if (obj instanceof Response) {
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
					}
				} else {
					goodsCatsList = (ArrayList<GoodCatsList>) obj;
					if (goodsCatsList.size() > 0) {
						dbService.openWritableDatabase();
						dbService.deleteGoodCatsList();
						dbService.close();

						dbService.openWritableDatabase();
						dbService.storeGoodCatsList(goodsCatsList);
						dbService.close();
						success = true;
					} else {
						throw new GroupPurchaseException("获取分类菜单失败");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Log.d(TAG, "onPostExecute(): " + success);
			// After any failure, the categories come from the last successful fetch stored in the
			// database.
			if (!success) {
				Log.i("aa", "getfromdadabase");
				dbService.openReadableDatabase();
				goodsCatsList = dbService.getGoodsCatsList();
				dbService.close();
				Log.i("aa", goodsCatsList.size() + "size");
				for (GoodCatsList g : goodsCatsList) {
					Log.i("aa", "bbb" + g.toString());
				}

			}

			// Selects the first subcategory of the first section, resets paging and chains into
			// the goods load. The progress dialog stays up because that load shows it again; with
			// no categories it is dismissed here.
			if (goodsCatsList.size() > 0) {
				setDateToList();
				// Requires the first section to hold at least one subcategory.
				String category_id =goodsCatsList.get(0).getList().get(0).getSubcategory_id();
				mOffset = "0";
				mCategoryId = category_id;
				mGoodsesTask = new LoadGoodsesTask().execute();
			} else {
				dismissProgressDialog();
			}
		}

		/**
		 * Removes rows from an earlier load, so a reload after a city change does not duplicate
		 * them.
		 */
		private void clearLine_array() {
			for (int i = 0; i < line_array.length; i++) {
				line_array[i].removeAllViews();
			}
		}

		/**
		 * Walks all five containers and reads goodsCatsList.get(i) for each, so the list must hold
		 * at least five sections. Each subcategory becomes one inflated row with a name and a
		 * count.
		 */
		private void setDateToList() {
			clearLine_array();
			for (int i = 0; i < line_array.length; i++) {
				final ArrayList<GoodCatsChildList> goodsCatsListValue = goodsCatsList.get(i).getList();
				final int lineIndex = i;
				for (int j = 0; j < goodsCatsListValue.size(); j++) {
					final GoodCatsChildList goodChild = goodsCatsListValue.get(j);
					View item_view = inflater.inflate(R.layout.main_cats_item,null);
					final TextView nameTv = (TextView) item_view.findViewById(R.id.item_text);
					TextView numberTv = (TextView) item_view.findViewById(R.id.item_number);
					nameTv.setText(goodChild.getSubcategory_name());
					numberTv.setText(goodChild.getSubcategory_count());


					// Ignored while load-more runs. Otherwise the highlight moves to this label,
					// which is made unclickable so tapping the selected entry again does nothing,
					// and paging restarts for the new subcategory.
					nameTv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (menuCatCanPress) {
								if (tempTextView != null) {
									tempTextView.setTextColor(getResources().getColor(R.color.white));
									tempTextView.setClickable(true);
								}
								tempTextView = nameTv;
								tempTextView.setTextColor(getResources().getColor(R.color.hese));
								tempTextView.setClickable(false);
								mOffset = "0";
								mCategoryId = goodChild.getSubcategory_id();
								isSearch = false;
								MainMapActivity.flushGood = true;
								// A cancelled AsyncTask skips onPostExecute, where loadmore is
								// normally reset, so it is reset here.
								if (loadMoreGoodsTask != null) {
									loadMoreGoodsTask.cancel(true);
									loadmore = true;
								}
								// In list mode the grid reloads. In map mode, a section with
								// addresses is refreshed by broadcast; otherwise the screen
								// switches back to the list and reloads it.
								if (!menuIsMap) {
									mGoodsesTask = new LoadGoodsesTask().execute();
								} else {
									// 包括地图
									if (menuHasAddress) {
										// 发送广播更新地图
										sendBroadcast(new Intent("com.welrolio.groupforpad.activity.MainMapActivity"));
									} else {
										goodsLv.setVisibility(View.VISIBLE);
										main_add_mapview.removeAllViews();
										main_add_mapview.setVisibility(View.GONE);
										main_list.setEnabled(false);
										main_map.setEnabled(true);
										menuIsMap = false;
										mGoodsesTask = new LoadGoodsesTask().execute();
									}
								}
							}
						}
					});
					line_array[lineIndex].addView(item_view);
					// The first row of the first section starts highlighted and expanded, matching
					// the subcategory that onPostExecute loads first.
					if (i == 0 && j == 0) {
						tempTextView = nameTv;
						tempTextView.setTextColor(getResources().getColor(R.color.hese));
						tempImageView = image_array[i];
						tempImageView.setImageResource(R.drawable.minus);
						tempLiner = line_array[0];
						line_array[0].setVisibility(View.VISIBLE);
						tempTextView.setClickable(false);
					}
				}
				// A header tap collapses the previously open section and toggles this one, so
				// tapping an open section closes it. Sections 1 and 4 clear menuHasAddress, and
				// every other section sets it.
				view_array[lineIndex].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (tempLiner != null
								&& tempLiner != line_array[lineIndex]) {
							tempLiner.setVisibility(View.GONE);
							// 改变加减图标
							tempImageView.setImageResource(R.drawable.plus);
						}
						if (line_array[lineIndex].getVisibility() == View.GONE) {
							image_array[lineIndex]
									.setImageResource(R.drawable.minus);
							line_array[lineIndex].setVisibility(View.VISIBLE);
						} else {
							image_array[lineIndex]
									.setImageResource(R.drawable.plus);
							line_array[lineIndex].setVisibility(View.GONE);
						}
						tempLiner = line_array[lineIndex];
						tempImageView = image_array[lineIndex];
						if (lineIndex == 1 || lineIndex == 4) {
							menuHasAddress = false;
						} else {
							menuHasAddress = true;
						}
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
	
	// 获取当前分类商品
	private class LoadGoodsesTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsesTask";

		private Exception mReason;
		GroupPurchaseApplication groupPurchaseApp;

		public LoadGoodsesTask() {
			groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			city = Preferences.getDredgeCity(prefs);
			Log.i("aa", city.getName_ch() + "LoadGoodsesTask+city_name");
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");
			boolean success = false;
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				Object obj;
				// Reads the shared fields from the worker thread, so it sees whatever the UI set
				// before execute.
				if (!isSearch) {
					obj = groupPurchase
							.getGoodses(city.getName_ch(), mOffset, mPageSize,
									mOrderTypeId, mCategoryId);
				} else {
					obj = groupPurchase.getSearchGoods(city.getName_ch(),
							keywords, mOffset, mPageSize);
				}
				// A non-empty Group is success. An empty one throws the empty-category message,
				// which onPostExecute recognises by its exact text.
				if (!(obj instanceof Group)) {
					if (obj instanceof Response) {
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
					}
				} else {
					goodses = (Group<TodaysGoods>) obj;
					if (goodses.size() > 0) {
						success = true;
					} else {
						throw new GroupPurchaseException("该分类今日暂时没有团购商品");
					}
				}
			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			Log.d("aa", "onPostExecute(): " + success);
			// Builds a fresh list, tags each item with the subcategory id and copies the paging
			// metadata. mOffset takes the server's offset, so the next load-more continues from
			// there.
			if (success) {

				currentGoodsList = new Group<TodaysGoods>();
				for (int i = 0; i < goodses.size(); i++) {
					goodses.get(i).setCategory(mCategoryId);
					currentGoodsList.add(goodses.get(i));
				}
				currentGoodsList.setCity(goodses.getCity());
				currentGoodsList.setCount(goodses.getCount());
				currentGoodsList.setOffset(goodses.getOffset());
				currentGoodsList.setPageSize(goodses.getPageSize());
				mOffset = goodses.getOffset();
				Log.i("aa", "1size" + goodses.size());
				Log.i("aa", "1count" + goodses.getCount());
				Log.i("aa", "1offset" + goodses.getOffset());
				Log.i("aa", "1pagesize" + goodses.getPageSize());

				// Replaces this subcategory's cached goods by deleting before storing, in a
				// database chosen by the user id.
				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				dbService.deleteGoodsByType(mCategoryId);
				dbService.close();

				dbService.openWritableDatabase(Long.toString(Preferences
						.getUserId(prefs)));
				dbService.storeAllGoods(goodses);
				dbService.close();

				setDateToList();
			} else {

				NotificationsUtil.ToastReasonForFailure(Main3Activity.this,
						mReason);
				// An empty category keeps the grid's current list, once there is one. Any other
				// failure, or an empty first load, falls back to cached goods for the category.
				if ("该分类今日暂时没有团购商品".equals(mReason.getMessage()) && adapter != null) {
					adapter.goodses_ = currentGoodsList;
					adapter.notifyDataSetChanged();
				} else {
					Log.i("aa", "getfromDb");
					currentGoodsList = new Group<TodaysGoods>();
					dbService.openReadableDatabase(Long.toString(Preferences
							.getUserId(prefs)));
					goodses = dbService.getAllClassByClassName(mCategoryId);
					dbService.close();
					Log.i("aa", "getfromDb" + mCategoryId + "size"
							+ goodses.size());
					if(goodses == null || goodses.size() <= 0)
					{
						// With no cached goods, the adapter is pointed at the new empty list,
						// creating an adapter first if none exists yet.
						if (adapter == null) {
							adapter = new GoodsesAdapter(Main3Activity.this,
									currentGoodsList, goodsLv);
						}
						adapter.goodses_ = currentGoodsList;
						adapter.notifyDataSetChanged();
					}else{
						// Cached goods are rebuilt into the shown list the same way as network
						// results, including the stored offset used for paging.
						for (int i = 0; i < goodses.size(); i++) {
							goodses.get(i).setCategory(mCategoryId);
							currentGoodsList.add(goodses.get(i));
						}
						currentGoodsList.setCity(goodses.getCity());
						currentGoodsList.setCount(goodses.getCount());
						currentGoodsList.setOffset(goodses.getOffset());
						currentGoodsList.setPageSize(goodses.getPageSize());
						mOffset = goodses.getOffset();
						setDateToList();
					}
				}
			}
            // Set after the data so the grid's next layout animates its children with
            // listAnimation.
            goodsLv.setLayoutAnimation(listAnimation());
			// Cleared so a later cancel from the progress dialog does not target a finished task.
			mGoodsesTask = null;
			dismissProgressDialog();
		}

		/**
		 * Builds a new adapter for every full load and binds the click and scroll listeners again.
		 * A click indexes currentGoodsList, the same list the adapter was given.
		 */
		private void setDateToList() {
			adapter = new GoodsesAdapter(Main3Activity.this,
					currentGoodsList, goodsLv);
			goodsLv.setAdapter(adapter);
			goodsLv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TodaysGoods entity = currentGoodsList.get(position);
					Intent intent = new Intent(context,
							GoodsDetailActivity.class);
					// The detail screen receives the goods id as a string, the sp id and the whole
					// entity.
					intent.putExtra("goods_id", entity.getGoodId() + "");
					intent.putExtra("sp_id", entity.getSp_id());
					intent.putExtra("todayGoods", entity);
					startActivity(intent);
				}
			});

			// A page is fetched only when scrolling stops, the last item is visible, offset is
			// below count and no load-more is running. For example, offset "30" with count "75"
			// fetches; once the server reports offset 75, 75 < 75 fails and paging stops.
			goodsLv.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					Log.i("aa",currentGoodsList.getOffset() + "~~~"+ currentGoodsList.getCount());
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if (currentGoodsList != null
								&& currentGoodsList.getCount() != null
								&& currentGoodsList.getOffset() != null
								&& lastItemVisible
								&& Integer.parseInt(currentGoodsList
										.getOffset()) < Integer
										.parseInt((currentGoodsList
												.getCount()))) {
							if (loadmore) {
								loadMoreGoodsTask = new LoadMoreGoodsTask();
								loadMoreGoodsTask.execute();
								loadmore = false;
							}
						}
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// lastItem is one past the last visible position. For example, first 20 plus
					// 12 visible gives 32, which is >= a total of 32, so the last item counts as
					// visible; an empty grid gives 0 >= 0.
					int lastItem = firstVisibleItem + visibleItemCount;
					lastItemVisible = lastItem >= totalItemCount;
				}
			});

		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * getCount and getItem read goodses_, not ArrayAdapter's own storage. Replacing goodses_ and
	 * calling notifyDataSetChanged switches the grid's content, and appending to the same list
	 * object shows new rows.
	 */
	public class GoodsesAdapter extends ArrayAdapter<TodaysGoods> {
		private Group<TodaysGoods> goodses_;
		private GridView listView;
		private AsyncImageLoader asyncImageLoader;
		public GoodsesAdapter(Activity activity, Group<TodaysGoods> goodses,GridView listView) {
			super(activity, 0, goodses);
			goodses_ = goodses;
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return goodses_.size();
		}

		@Override
		public TodaysGoods getItem(int position) {
			return goodses_.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, then starts an
			// image fetch for that row's ImageView.
			Activity activity = (Activity) getContext();
			View rowView = activity.getLayoutInflater().inflate(R.layout.good_item_view2, null);
			ItemViewCache viewCache = new ItemViewCache(rowView);
			rowView.setTag(viewCache);
			TodaysGoods goods = getItem(position);
			String imageUrl = goods.getGoodSpUrl();
			ImageView ivGoodsImage = viewCache.getImageView();
			GetImageTask.getImg(imageUrl, ivGoodsImage);
			TextView textViewGoodsName = viewCache.getNameTextView();
			textViewGoodsName.setText(goods.getShort_title());
			TextView pricTextView = viewCache.getPriceTextView();
			pricTextView.setText("￥" + goods.getGoodPrice());
			TextView valueTextView = viewCache.getValueTextView();
			valueTextView.setText("￥" + goods.getGoodValue());
			valueTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			TextView boughtTextView = viewCache.getBoughtTextView();
			boughtTextView.setText(goods.getGoodBought());
			TextView addTextView = viewCache.getAddressTextView();
			// A missing or empty address shows a placeholder text instead.
			if (goods.getSp_address() == null|| "".equals(goods.getSp_address())) {
				addTextView.setText("暂无地址信息");
			} else {
				addTextView.setText(goods.getSp_address());
			}

			return rowView;
		}
	}

	/**
	 * 加载更多任务
	 */
	private class LoadMoreGoodsTask extends AsyncTask<Void, Void, Boolean> {

		private static final boolean DEBUG = true;
		private static final String TAG = "LoadGoodsesTask";
		private Exception mReason;
		// The task's own page, so a full load running at the same time does not overwrite it.
		private Group<TodaysGoods> goodses;
		GroupPurchaseApplication groupPurchaseApp;

		public LoadMoreGoodsTask() {
			groupPurchaseApp = (GroupPurchaseApplication) getApplication();
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			Toast.makeText(Main3Activity.this, "正在获取数据...", Toast.LENGTH_SHORT).show();
			menuCatCanPress = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");
			boolean success = false;
			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				// Uses the same endpoint choice as the full load, starting from the offset the
				// previous page returned.
				Object obj = isSearch ? groupPurchase.getSearchGoods(city.getName_ch(), keywords, mOffset, mPageSize)
						: groupPurchase.getGoodses(city.getName_ch(), mOffset, mPageSize, mOrderTypeId, mCategoryId);
				if (!(obj instanceof Group)) {
					if (obj instanceof Response) {
						response = (Response) obj;
						throw new GroupPurchaseException(response.getMessage());
					} else {
						throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
					}
				} else {
					// An empty page still counts as success here, unlike in the full load; it
					// appends nothing but updates the paging metadata.
					goodses = (Group<TodaysGoods>) obj;
					success = true;
				}

			} catch (GroupPurchaseException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			Log.d(TAG, "onPostExecute(): " + success);
			// Appends items and metadata in place, so the adapter sees them after
			// notifyDataSetChanged. The page is added to the cache without deleting what the full
			// load stored.
			if (success) {
				for (int i = 0; i < goodses.size(); i++) {
					goodses.get(i).setCategory(mCategoryId);
					currentGoodsList.add(goodses.get(i));
				}
				currentGoodsList.setCity(goodses.getCity());
				currentGoodsList.setCount(goodses.getCount());
				currentGoodsList.setOffset(goodses.getOffset());
				currentGoodsList.setPageSize(goodses.getPageSize());
				mOffset = goodses.getOffset();

				dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
				dbService.storeAllGoods(goodses);
				dbService.close();

				Log.i("aa", "2size" + goodses.size());
				Log.i("aa", "2count" + goodses.getCount());
				Log.i("aa", "2offset" + goodses.getOffset());
				Log.i("aa", "2pagesize" + goodses.getPageSize());
				adapter.notifyDataSetChanged();
			} else {
				NotificationsUtil.ToastReasonForFailure(Main3Activity.this, mReason);
			}
			// Both outcomes allow the next page fetch and subcategory taps again.
			loadmore = true;
			menuCatCanPress = true;
		}
		@Override
		protected void onCancelled() {
			super.cancel(false);
			dismissProgressDialog();
		}
	}
	
	/**
	 * Each sort button disables itself to show the active order, sets order id 1, 2 or 3 and
	 * reloads from offset 0.
	 */
	class main_btn_listener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_mylashou:
				startActivity(new Intent(context,MyWelroLioActivity.class));
				break;

			case R.id.main_city:
				Log.i("aa", "切换城市");
				// Opens city selection by its action string; the CHANGECITY broadcast is what
				// reloads this screen.
				startActivity(new Intent(
						"com.welrolio.groupforpad.activity.SELECTCITY"));
				break;

			case R.id.main_btn1:
				main_btn1.setEnabled(false);
				main_btn2.setEnabled(true);
				main_btn3.setEnabled(true);
				mOffset = "0";
				mOrderTypeId = "1";
				mGoodsesTask = new LoadGoodsesTask().execute();
				break;

			case R.id.main_btn2:
				main_btn1.setEnabled(true);
				main_btn2.setEnabled(false);
				main_btn3.setEnabled(true);
				mOffset = "0";
				mOrderTypeId = "2";
				mGoodsesTask = new LoadGoodsesTask().execute();
				break;

			case R.id.main_btn3:
				main_btn1.setEnabled(true);
				main_btn2.setEnabled(true);
				main_btn3.setEnabled(false);
				mOffset = "0";
				mOrderTypeId = "3";
				mGoodsesTask = new LoadGoodsesTask().execute();
				break;

			case R.id.main_btn_list: // 切换列表
				goodsLv.setVisibility(View.VISIBLE);
				main_add_mapview.removeAllViews();
				main_add_mapview.setVisibility(View.GONE);
				main_list.setEnabled(false);
				main_map.setEnabled(true);
				menuIsMap = false;
				// Leaving the map removes the embedded map view and reloads the list from the
				// first page.
				mOffset = "0";
				mGoodsesTask = new LoadGoodsesTask().execute();
				break;

			case R.id.main_btn_map: // 切换地图
				// Switches only when the open section has addresses. It hides the grid, embeds the
				// map activity and broadcasts so the map refreshes its content.
				if (menuHasAddress) {
					menuIsMap = true;
					goodsLv.setVisibility(View.GONE);
					main_add_mapview.setVisibility(View.VISIBLE);
					addMapView();
					main_list.setEnabled(true);
					main_map.setEnabled(false);
					sendBroadcast(new Intent(
							"com.welrolio.groupforpad.activity.MainMapActivity"));
				} else {
					Toast.makeText(context, "该分类没有商家地址信息", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	}
}
