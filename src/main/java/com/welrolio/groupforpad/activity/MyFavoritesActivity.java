/*
 * Shows the signed-in user's favorite goods, read from a per-user local database, in a landscape
 * list. onCreate checks the stored credentials and either sends the user to SignInActivity or
 * starts LoadMyFavoritesGoodsesTask. That task shows a progress dialog, reads every favorite on a
 * worker thread, then on the main thread binds the result through GoodsesAdapter. It also installs
 * a tap listener that opens GoodsDetailActivity and a long-press listener that deletes after
 * confirmation. The goodses field is shared by the task, the adapter and both listeners. A
 * broadcast whose action is this class's full name re-runs the load.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.network.GetImageTask;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.AsyncImageLoader;
import com.welrolio.groupforpad.utils.MyFavoritesGoodsItemViewCache;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.groupforpad.utils.Validator;
import com.welrolio.statistic.Statistic;

/**
 * A ListActivity whose list is looked up as android.R.id.list only after a load finds goods.
 */
public class MyFavoritesActivity extends ListActivity {
	private ProgressDialog mProgressDialog;
	private AsyncTask<Void, Void, Boolean> mGoodsesTask;
	/**
	 * Assigned on the worker thread in doInBackground and read afterwards on the main thread; the
	 * adapter wraps this same Group, so removing an item here also removes its row.
	 */
	private Group<TodaysGoods> goodses;
	private MenuInflater menuInflater;
	private ListView goodsLv;
	public ProgressDialog pBar;
	private SharedPreferences prefs;
	/**
	 * Stays null until a load returns at least one item.
	 */
	GoodsesAdapter adapter;
	/**
	 * Opened and closed around each single read or delete, passing the user id as a string.
	 */
	private GroupPurchaseDBService dbService;

	Context context;
	int i = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favoriotes_goods_list);
		titleInit();
		context = this;
		menuInflater = new MenuInflater(this);
		// 注册接收登录异常广播接收器
		registerReceiver(mReloadReceiver, new IntentFilter(
				MyFavoritesActivity.class.getName()));
		// The receiver registered just above is unregistered in onDestroy, so the two calls must
		// stay paired.
		dbService = new GroupPurchaseDBService(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Redirects only when name and password are both null or both empty. For example, name ""
		// with password null fails both tests and starts the load. The activity stays open beneath
		// the sign-in screen.
		if (Preferences.getUserName(prefs) == null
				&& Preferences.getPassword(prefs) == null
				|| "".equals(Preferences.getUserName(prefs))
				&& "".equals(Preferences.getPassword(prefs))) {
			Toast.makeText(this, getString(R.string.please_login).toString(),
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, SignInActivity.class));
		} else {
			// Keeping the task here also tells mReloadReceiver that a load has been started.
			mGoodsesTask = new LoadMyFavoritesGoodsesTask().execute();
		}
	}

	// 提示标题初始化
	public void titleInit() {
		// Depends on setContentView having run first; otherwise these lookups find no views.
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		back_btn.setText("关闭");
		title.setText("我的收藏");
		back_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		Statistic.callPage(getClass().getName());

	}

	@Override
	protected void onPause() {

		super.onPause();
		Statistic.pageEnd();

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cancelling means onCancelled runs instead of onPostExecute, so the progress dialog is
		// dismissed and no listeners are installed.
		if (mGoodsesTask != null)
			mGoodsesTask.cancel(true);
		return mGoodsesTask;
	}

	/**
	 * Reads positions straight from the shared Group, so a removal followed by
	 * notifyDataSetChanged is reflected in getCount.
	 */
	public class GoodsesAdapter extends ArrayAdapter<TodaysGoods> {
		private Group<TodaysGoods> goodses_;
		private AsyncImageLoader asyncImageLoader;
		private ListView listView;

		public GoodsesAdapter(Activity activity_,
				Group<TodaysGoods> goodses_list, ListView lvList) {
			super(activity_, 0, goodses_list);
			goodses_ = goodses_list;
			listView = lvList;
			asyncImageLoader = new AsyncImageLoader();
		}

		public int getCount() {
			return goodses_.size();
		}

		public TodaysGoods getItem(int position) {
			return goodses_.get(position);
		}

		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			// Each call inflates a new row, builds a MyFavoritesGoodsItemViewCache from it and
			// stores that cache as the row's tag.
			View rowView = inflater.inflate(R.layout.good_item_view, null);
			MyFavoritesGoodsItemViewCache viewCache = new MyFavoritesGoodsItemViewCache(
					rowView);
			rowView.setTag(viewCache);

			// 绑定数据显示
			// 获得搜索到的Tag后，用其相标示的视图容器提取其中包含的视图
			TodaysGoods goods = getItem(position);
			// 图像
			String imageUrl = goods.getGoodSpUrl();
			ImageView imageView = viewCache.getImageView();
			// The image is fetched by GetImageTask, with this row's ImageView as the target.
			GetImageTask.getImg(imageUrl, imageView);

			// 显示产品名称
			TextView nameTextView = viewCache.getNameTextView();
			nameTextView.setText(goods.getShort_title());

			// 结束时间
			TextView deadlineTextView = viewCache.getDeadLineTextView();
			// Prefixes a label to the deadline as formatted by Validator.timeFormat.
			deadlineTextView
					.setText("结束时间:"
							+ Validator.timeFormat(goods
									.getGoodDeadLine()));
			return (rowView);
		}
	}

	/**
	 * <p>
	 * An asynchronous task that loads the user's favorite goods from the local
	 * database in the background and populates them into this activity's
	 * {@link ListView}.
	 * </p>
	 */
	private class LoadMyFavoritesGoodsesTask extends
			AsyncTask<Void, Void, Boolean> {

		/** The system Log tag. */
		private static final String TAG = "LoadGoodsesTask";

		/** <code>true</code> to output debug statements to system logs. */
		private static final boolean DEBUG = true;

		/** The reason reported when no goods could be shown. */
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");

			// 弹出进度对话框!
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean hasGoods = false;
			if (DEBUG)
				Log.d(TAG, "doInBackground()");

			// Opens the database named by the stored user id; for example, id 42 becomes "42".
			dbService.openReadableDatabase(Long.toString(Preferences
					.getUserId(prefs)));
			goodses = dbService.getAllMyFavoritesGoods();
			dbService.close();
			// Returns true only for one or more items. An empty list sets the reason shown by
			// onPostExecute.
			if (goodses != null && goodses.size() > 0) {
				hasGoods = true;
			} else if (goodses != null && goodses.size() == 0) {
				// This message is what the failure toast in onPostExecute shows.
				mReason = new GroupPurchaseException("您还没有收藏任何商品!");
			}
			return hasGoods;
		}

		@Override
		protected void onPostExecute(final Boolean hasGoods) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(): " + hasGoods);

			if (hasGoods) {
				// 有商品显示!
				goodsLv = null;
				// The list is found and wired only on a successful load.
				goodsLv = (ListView) findViewById(android.R.id.list);
				adapter = new GoodsesAdapter(MyFavoritesActivity.this,
						goodses, goodsLv);
				goodsLv.setAdapter(adapter);
				goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position matches goodses because the adapter reads that same Group.
						TodaysGoods entity = goodses.get(position);
						Intent intent = new Intent(context,
								GoodsDetailActivity.class);
						// The numeric goods id is sent as a string; for example, 1024 becomes
						// "1024".
						intent.putExtra("goods_id",
								new StringBuilder(String.valueOf(entity
										.getGoodId())).toString());
						intent.putExtra("sp_id", entity.getSp_id());
						// The whole entity travels as an extra, which requires TodaysGoods to be
						// Serializable or Parcelable.
						intent.putExtra("todayGoods", entity);
						startActivity(intent);
					}
				});
				// 长按删除收藏
				goodsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Declared final so the dialog callback can capture it; deletion later
						// removes by object, not by position.
						final TodaysGoods goods = goodses
								.get(position);
						AlertDialog dlg = new AlertDialog.Builder(
								MyFavoritesActivity.this)
								.setIcon(R.drawable.infoicon)
								.setTitle("删除收藏商品")
								.setMessage("确定删除？")
								.setPositiveButton(
										getString(R.string.ok).toString(),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												if (goods != null
														&& goods instanceof TodaysGoods) {
													dbService
															.openWritableDatabase(Long
																	.toString(Preferences
																			.getUserId(prefs)));
													// Deletes the database row by its id string first,
													// then drops the item from memory and notifies the
													// adapter, so the list updates without a reload.
													dbService
															.deleteMyFavoritesGoodsById(new StringBuilder(
																	String.valueOf(goods
																			.getGoodId()))
																	.toString());
													dbService.close();
													goodses.remove(goods);
													adapter.notifyDataSetChanged();
												}
											}
										})
								.setNegativeButton(
										getString(R.string.cancel).toString(),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create();
						dlg.show();
						// Returning true consumes the long press, so the tap listener does not
						// also fire.
						return true;
					}
				});

			} else {

				"您还没有收藏任何商品!".equals(mReason.getMessage());
				// Shows mReason as a toast.
				NotificationsUtil.ToastReasonForFailure(
						MyFavoritesActivity.this, mReason);

			}
			// Dismissed on both branches, after the list or toast has been set up.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * <p>
	 * Shows the progress dialog of this activity, building it on first use.
	 * <p>
	 * 
	 * @return The {@link ProgressDialog} used within this {@link Activity}'s
	 *         context.
	 */
	private ProgressDialog showProgressDialog() {
		// Built once and reused, so reloads triggered by the receiver show the same dialog.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_dialog_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		// Sized after show() using the width and height held statically by GroupPurchaseLauncher.
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
				GroupPurchaseLauncher.height);
		return mProgressDialog;
	}

	/**
	 * <p>
	 * This function will dismiss the attached {@link ProgressDialog}.
	 * </p>
	 */
	private void dismissProgressDialog() {
		try {
			// dismiss can throw IllegalArgumentException once the dialog's window is detached from
			// the window manager, for example after the activity is gone.
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Ignored: the dialog is no longer attached.
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReloadReceiver);
	}

	/**
	 * <p>
	 * Reloads the favorite goods when a broadcast for this activity is
	 * received and a load task has already been started.
	 * </p>
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reloads only if a load was started in onCreate, which does not happen on the sign-in
			// redirect path. A fresh task is created because an AsyncTask instance can execute
			// only once.
			if (mGoodsesTask != null)
				new LoadMyFavoritesGoodsesTask().execute();
		}
	};
}
