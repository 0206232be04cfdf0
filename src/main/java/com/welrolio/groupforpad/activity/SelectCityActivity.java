/*
 * Lets the user pick a city from a sectioned, letter-indexed list or from an autocomplete box. On
 * create, LoadCityTask gets the city list from the server when the stored fetch time is over a
 * week old, the local city table is empty, or the refresh menu was used, and from the local
 * database otherwise. On success it reads the hot cities and per-letter cities back from the
 * database, builds the sections, the index letters and their row offsets, then calls ensureUi and
 * sets the adapter. Picking a city whose name differs from the stored one saves it, deletes stored
 * goods, sets MainMapActivity.flushGood, broadcasts CHANGECITY and closes the screen.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.network.HttpGetData;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectCityActivity extends ListActivity {

	private Group<DredgeCity> citys;
	private ListView cityList;
	private Group<DredgeCity> aCity;
	private Group<DredgeCity> bCity;
	private Group<DredgeCity> cCity;
	private Group<DredgeCity> dCity;
	private Group<DredgeCity> eCity;
	private Group<DredgeCity> fCity;
	private Group<DredgeCity> gCity;
	private Group<DredgeCity> hCity;
	private Group<DredgeCity> iCity;
	private Group<DredgeCity> jCity;
	private Group<DredgeCity> kCity;
	private Group<DredgeCity> lCity;
	private Group<DredgeCity> mCity;
	private Group<DredgeCity> nCity;
	private Group<DredgeCity> oCity;
	private Group<DredgeCity> pCity;
	private Group<DredgeCity> qCity;
	private Group<DredgeCity> rCity;
	private Group<DredgeCity> sCity;
	private Group<DredgeCity> tCity;
	private Group<DredgeCity> uCity;
	private Group<DredgeCity> vCity;
	private Group<DredgeCity> wCity;
	private Group<DredgeCity> xCity;
	private Group<DredgeCity> yCity;
	private Group<DredgeCity> zCity;
	private Group<DredgeCity> hotcity;
	private DredgeCity city;
	/**
	 * Maps an index in the letter array to the list row of that section's header, so a tap on the
	 * index can jump straight to it.
	 */
	private Map<Integer, Integer> letterPosition;
	/**
	 * Sections in display order, hot cities first, then A to Z. A fresh Vector is made in
	 * onPreExecute and filled in onPostExecute.
	 */
	private List<CheckInGroup> check_ins_;
	/**
	 * Trimmed section titles, one per non-empty section, in the same order as check_ins_; they
	 * feed the index list.
	 */
	private String[] letter;
	private AutoCompleteTextView searchEt;
	private AsyncTask<Void, Void, Boolean> mDredgeCityTask;
	private ProgressDialog mProgressDialog;

	private GroupPurchaseDBService dbService;
	private MenuInflater menuInflater;
	/**
	 * When false, the next load goes to the server even if the weekly cache is still fresh;
	 * onPostExecute sets it back to true after every run.
	 */
	private boolean flushFlag = true;
	/**
	 * Private preferences file that holds the time of the last weekly server fetch under
	 * "lastcitytimes", kept as a string of milliseconds.
	 */
	SharedPreferences cityTimePrefs;
	Context context;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Cancels a running load and returns the task object to the framework.
	 */
	public Object onRetainNonConfigurationInstance() {
		if (mDredgeCityTask != null) {
			mDredgeCityTask.cancel(true);
		}

		return mDredgeCityTask;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.wallpaper_close_enter,
				R.anim.wallpaper_close_exit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city_view);
		titleInit();
		context = this;
		// This file is separate from the default preferences, which hold the chosen city and the
		// user id.
		cityTimePrefs = getSharedPreferences("getcitytime", Activity.MODE_PRIVATE);
		menuInflater = new MenuInflater(this);
		dbService = new GroupPurchaseDBService(this);
		
			
		// ensureUi is only called from onPostExecute after a successful load, so the lists have no
		// listeners or adapters until then.
		mDredgeCityTask = new LoadCityTask().execute();
		
	}

	 public void titleInit() {
		 TextView title = (TextView) findViewById(R.id.head_text);
		 Button back_btn = (Button) findViewById(R.id.head_button);
		 title.setText("切换城市");
		 back_btn.setText("关闭");
		 back_btn.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 finish();
		 }
		 });
	
	 }

	@Override
	protected void onResume() {
		super.onResume();
		// 判断程序状态 确定当前页面已获得统计持续时长
		Statistic.callPage(this.getClass().getName());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 告知特定页面已经结束
		Statistic.pageEnd();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is handled here, so a held key does not repeat finish and the
		// exit animation; the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.zoom_enter,
					R.anim.zoom_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after onPostExecute has built letter and letterPosition, because the index adapter
	 * and its click listener read them. Each successful reload calls it again and replaces the
	 * adapters and listeners.
	 */
	private void ensureUi() {
		cityList = (ListView) findViewById(android.R.id.list);
		cityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A header row yields a String, so city keeps its old value, which is the stored
				// current city set in onPostExecute; tapping a header therefore matches the
				// current city and just closes.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof DredgeCity) {
					city = (DredgeCity) obj;
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SelectCityActivity.this);
				Editor editor = prefs.edit();
				DredgeCity current_city = Preferences.getDredgeCity(prefs);
				try {
					// Same Chinese name as the stored city means nothing changed, so the screen
					// closes without saving, clearing goods or broadcasting.
					if (current_city.getName_ch().equals(city.getName_ch())) {
						SelectCityActivity.this.finish();
						overridePendingTransition(
								R.anim.zoom_enter,
								R.anim.zoom_exit);
						return;
					}
					Preferences.storeDredgeCity(editor, city);
					Log.i("aa", "store"+city.getName_ch()+"~~~"+city.getId());
					// Goods sit in a database named after the user id; they are deleted and
					// flushGood is set so stored goods are not kept across the city change.
					dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
					dbService.deleteAllGoods();
					dbService.close();
					MainMapActivity.flushGood = true;
				} catch (GroupPurchaseException e) {
					e.printStackTrace();
				}
				// Reached when the city changed, and also when a GroupPurchaseException was caught
				// part way through the steps above.
				sendBroadcast(new Intent("com.welrolio.groupforpad.activity.CHANGECITY"));
				SelectCityActivity.this.finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		cityIndexList = (ListView) findViewById(R.id.city_index_list);
		cityIndexList.setAdapter(new ArrayAdapter<String>(this, R.layout.letter, letter));
		cityIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with 3 hot cities and 2 A cities, index 1 (A) maps to row 4, the A
				// header.
				cityList.setSelection(letterPosition.get(position));
			}
		});

		// The autocomplete box is wired only when citys holds entries; otherwise searchEt stays
		// null and the box has no suggestions.
		if (citys != null && citys.size() > 0) {
			String[] citysStr = new String[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				citysStr[i] = citys.get(i).getName_ch();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, citysStr);
			searchEt = (AutoCompleteTextView) findViewById(R.id.esearch);
			searchEt.setAdapter(adapter);
			searchEt.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String city_name = (String) parent.getItemAtPosition(position);
					System.out.println(city_name);
					// Matches by Chinese name and keeps the last match; if none matches, city
					// keeps its previous value.
					for (int i = 0; i < citys.size(); i++) {
						if (city_name.equals(citys.get(i).getName_ch())) {
							city = citys.get(i);
						}
					}
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SelectCityActivity.this);
					Editor editor = prefs.edit();
					DredgeCity current_city = Preferences.getDredgeCity(prefs);
					try {
						// This path compares with equals, while the list path compares getName_ch.
						if (current_city.equals(city)) {
							SelectCityActivity.this.finish();
							overridePendingTransition(
									R.anim.zoom_enter,
									R.anim.zoom_exit);
							return;
						}
						Preferences.storeDredgeCity(editor, city);
						dbService.openWritableDatabase(Long.toString(Preferences.getUserId(prefs)));
						dbService.deleteAllGoods();
						dbService.close();
						MainMapActivity.flushGood = true;
					} catch (GroupPurchaseException e) {
						e.printStackTrace();
					}
					sendBroadcast(new Intent(
							"com.welrolio.groupforpad.activity.CHANGECITY"));
					SelectCityActivity.this.finish();
					overridePendingTransition(
							R.anim.zoom_enter,
							R.anim.zoom_exit);
				}
			});
		}

	}
	/**
	 * Index list beside the city list, set up in ensureUi.
	 */
	private ListView cityIndexList;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menuInflater.inflate(R.menu.flush_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_flush:
			// Forces a server fetch on the next load; onPreExecute replaces check_ins_ with a new
			// Vector before it is used.
			flushFlag = false;
			check_ins_ = null;
			new LoadCityTask().execute();
			break;
		}
	  return true;
	}
	/**
	 * One dialog is created lazily and reused; each show resizes its window to the launcher's
	 * stored width and height.
	 */
	private ProgressDialog showProgressDialog() {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_dialog_message));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width, GroupPurchaseLauncher.height);
		return mProgressDialog;
	}
	/**
	 * An IllegalArgumentException from dismiss is printed rather than thrown out of the task
	 * callbacks.
	 */
	private void dismissProgressDialog() {
		try{
			mProgressDialog.dismiss();
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the city table holds data to show, and false with mReason set otherwise;
	 * onPostExecute then builds the sections or shows a toast.
	 */
	private class LoadCityTask extends AsyncTask<Void, Void, Boolean>{
		private static final boolean DEBUG = true;
		private static final String TAG = "LoginTask";

		private Exception mReason;
		private Response response;

		@Override
		 protected void onPreExecute() {
			if(DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			showProgressDialog();
			check_ins_ = new Vector<CheckInGroup>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if(DEBUG) {
				Log.d(TAG, "doInBackground()");
			}
			try {
				// A missing key reads as "0", so on a first run the elapsed time is always over a
				// week and the server is asked.
				long lasttime = Long.parseLong(cityTimePrefs.getString("lastcitytimes", "0"));
				long now = System.currentTimeMillis();
				// 1000*60*60*24*7 is 604,800,000 ms, which still fits in an int; for example a
				// fetch 8 days ago takes this server branch.
				if((now-lasttime>(1000*60*60*24*7))){
					// 从服务器获取数据
					Object obj = HttpGetData.getCityList();
					if(obj instanceof Group<?>) {
						citys = (Group<DredgeCity>) obj;
						if(citys.size() > 0) {
							// 把数据写入数据库
							dbService.openWritableDatabase("0");
							dbService.deleteAllCitys();
							dbService.storeAllDredgeCity(citys);
							dbService.close();
							// The weekly timestamp is updated only in this branch; the
							// forced-refresh fetch below does not touch it, so a refresh does not
							// push back the next weekly fetch.
							cityTimePrefs.edit().putString("lastcitytimes", now+"").commit();
							return true;
						}
						mReason = new GroupPurchaseException("服务器繁忙,请稍后再试!");
						return false;
					}else if(obj instanceof Response){
						response = (Response) obj;				
						mReason = new GroupPurchaseException(
								response.getMessage());
						return false;
					}else{
						mReason = new GroupPurchaseException("服务器繁忙,请稍后再试!");
						return false;
					}
				
				}else{
					// 从数据库获取数据
					dbService.openReadableDatabase("0");
					citys = dbService.getAllDredgeCity();
					dbService.close();
					// An empty local table or a refresh request (flushFlag false) sends the load
					// to the server even inside the week.
					if(citys.size() == 0 || !flushFlag) {
						// 从服务器获取数据
						Object obj = HttpGetData.getCityList();
						if(obj instanceof Group<?>) {
							citys = (Group<DredgeCity>) obj;
							if(citys.size() > 0) {
								// 把数据写入数据库
								dbService.openWritableDatabase("0");
								dbService.deleteAllCitys();
								dbService.storeAllDredgeCity(citys);
								dbService.close();
								// Stores the new list but leaves "lastcitytimes" as it was.
								return true;
							}
							mReason = new GroupPurchaseException("服务器繁忙,请稍后再试!");
							return false;
						}else if(obj instanceof Response){
							response = (Response) obj;				
							mReason = new GroupPurchaseException(
									response.getMessage());
							return false;
						}else{
							mReason = new GroupPurchaseException("服务器繁忙,请稍后再试!");
							return false;
						}
					}
					return true;
				}
						
			} catch (Exception ex) {
				// Any exception, including a NumberFormatException from a bad stored time, is kept
				// as the failure reason and the task returns false.
				mReason = ex;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(DEBUG) {
				Log.d(TAG, "onPostExecute(): " + success);
			}
			if (success) {
				// 从数据库获取数据
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SelectCityActivity.this);
				// The stored current city is used both to highlight its row in the adapter and as
				// the fallback when a header row is tapped.
				city = Preferences.getDredgeCity(prefs);
				dbService.openReadableDatabase("0");
				// Sections are read back from the database, not from citys; citys only feeds the
				// autocomplete box.
				hotcity = dbService.getHotDredgeCity();
				aCity = dbService.getDredgeCity("a");
				bCity = dbService.getDredgeCity("b");
				cCity = dbService.getDredgeCity("c");
				dCity = dbService.getDredgeCity("d");
				eCity = dbService.getDredgeCity("e");
				fCity = dbService.getDredgeCity("f");
				gCity = dbService.getDredgeCity("g");
				hCity = dbService.getDredgeCity("h");
				iCity = dbService.getDredgeCity("i");
				jCity = dbService.getDredgeCity("j");
				kCity = dbService.getDredgeCity("k");
				lCity = dbService.getDredgeCity("l");
				mCity = dbService.getDredgeCity("m");
				nCity = dbService.getDredgeCity("n");
				oCity = dbService.getDredgeCity("o");
				pCity = dbService.getDredgeCity("p");
				qCity = dbService.getDredgeCity("q");
				rCity = dbService.getDredgeCity("r");
				sCity = dbService.getDredgeCity("s");
				tCity = dbService.getDredgeCity("t");
				uCity = dbService.getDredgeCity("u");
				vCity = dbService.getDredgeCity("v");
				wCity = dbService.getDredgeCity("w");
				xCity = dbService.getDredgeCity("x");
				yCity = dbService.getDredgeCity("y");
				zCity = dbService.getDredgeCity("z");
				dbService.close();
				
				// 展示数据
				if(hotcity.size()>0){
					check_ins_.add(new CheckInGroup("\t热门城市", hotcity));
				}
				if(aCity.size()>0){
					check_ins_.add(new CheckInGroup("\tA", aCity));
				}
				if(bCity.size()>0){
					check_ins_.add(new CheckInGroup("\tB", bCity));
				}
				if(cCity.size()>0){
					check_ins_.add(new CheckInGroup("\tC", cCity));
				}
				if(dCity.size()>0){
					check_ins_.add(new CheckInGroup("\tD", dCity));
				}
				if(eCity.size()>0){
					check_ins_.add(new CheckInGroup("\tE", eCity));
				}
				if(fCity.size()>0){
					check_ins_.add(new CheckInGroup("\tF", fCity));
				}
				if(gCity.size()>0){
					check_ins_.add(new CheckInGroup("\tG", gCity));
				}
				if(hCity.size()>0){
					check_ins_.add(new CheckInGroup("\tH", hCity));
				}
				if(iCity.size()>0){
					check_ins_.add(new CheckInGroup("\tI", iCity));
				}
				if(jCity.size()>0){
					check_ins_.add(new CheckInGroup("\tJ", jCity));
				}
				if(kCity.size()>0){
					check_ins_.add(new CheckInGroup("\tK", kCity));
				}
				if(lCity.size()>0){
					check_ins_.add(new CheckInGroup("\tL", lCity));
				}
				if(mCity.size()>0){
					check_ins_.add(new CheckInGroup("\tM", mCity));
				}
				if(nCity.size()>0){
					check_ins_.add(new CheckInGroup("\tN", nCity));
				}
				if(oCity.size()>0){
					check_ins_.add(new CheckInGroup("\tO", oCity));
				}
				if(pCity.size()>0){
					check_ins_.add(new CheckInGroup("\tP", pCity));
				}
				if(qCity.size()>0){
					check_ins_.add(new CheckInGroup("\tQ", qCity));
				}
				if(rCity.size()>0){
					check_ins_.add(new CheckInGroup("\tR", rCity));
				}
				if(sCity.size()>0){
					check_ins_.add(new CheckInGroup("\tS", sCity));
				}
				if(tCity.size()>0){
					check_ins_.add(new CheckInGroup("\tT", tCity));
				}
				if(uCity.size()>0){
					check_ins_.add(new CheckInGroup("\tU", uCity));
				}
				if(vCity.size()>0){
					check_ins_.add(new CheckInGroup("\tV", vCity));
				}
				if(wCity.size()>0){
					check_ins_.add(new CheckInGroup("\tW", wCity));
				}
				if(xCity.size()>0){
					check_ins_.add(new CheckInGroup("\tX", xCity));
				}
				if(yCity.size()>0){
					check_ins_.add(new CheckInGroup("\tY", yCity));
				}
				if(zCity.size()>0){
					check_ins_.add(new CheckInGroup("\tZ", zCity));
				}
				// Each header row is the previous header row plus the previous section's city
				// count plus one for its header. Example: hot has 3 cities and A has 2, so the
				// offsets are 0, 4 and 7.
				int num = 0;
				letterPosition = new HashMap<Integer, Integer>();
				letter = new String[check_ins_.size()];
				for (int i = 0; i < check_ins_.size(); i++) {
					letter[i] = check_ins_.get(i).getTitle().trim();
					if(i==0)
					letterPosition.put(i, num);
					else{
					num +=(check_ins_.get(i-1).getCheckIns().size())+1;
					letterPosition.put(i, num);
					}
				}
				// Called only after letter is built, because ensureUi passes it to the index
				// adapter.
				ensureUi();
				cityList.setAdapter(new CityAdapter(SelectCityActivity.this, check_ins_, city));
			} else {
				NotificationsUtil.ToastReasonForFailure(SelectCityActivity.this,
						mReason);
			}
			// Runs on failure too, so a failed refresh does not leave later loads forced to the
			// server.
			flushFlag = true;
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Pairs one section title with its cities; a null title would make the adapter show the cities
	 * without a header row.
	 */
	public static class CheckInGroup {
		private String title_;
		private Group<DredgeCity> check_ins_;

		public CheckInGroup(String title, Group<DredgeCity> checkIns) {
			title_ = title;
			check_ins_ = checkIns;
		}

		String getTitle() {
			return title_;
		}

		Group<DredgeCity> getCheckIns() {
			return check_ins_;
		}
	}

	/**
	 * Flattens the sections into rows, each non-null title as a header row followed by its cities,
	 * and marks the current city in red.
	 */
	public class CityAdapter extends BaseAdapter {
		private List<CheckInGroup> check_ins_;
		private DredgeCity city_;
		private Context context_;

		public CityAdapter(Context context, List<CheckInGroup> checkIns, DredgeCity city) {
			context_ = context;
			city_ = city;
			check_ins_ = checkIns;
		}

		/**
		 * Example: hot with 3 cities and A with 2 gives 1+3 + 1+2 = 7 rows.
		 */
		public int getCount() {
			int  size = 0;
			for(CheckInGroup check_in : check_ins_) {
				if(check_in.getTitle() != null) {
					size++;
				}
				size += check_in.getCheckIns().size();
			}
			return size;
		}

		/**
		 * Walks the sections and subtracts each header and city count from position. Example with
		 * hot 3 and A 2: row 4 leaves 0 after hot, the A header takes it to -1, so it returns
		 * "\tA". Row 5 returns the first A city. Rows past the end return null.
		 */
		public Object getItem(int position) {
			for(CheckInGroup check_in : check_ins_) {
				if(check_in.getTitle() != null) {
					position--;
					if (position == -1) {
						return check_in.getTitle();
					}
				}
				if (position < check_in.getCheckIns().size()) {
					return check_in.getCheckIns().get(position);
				}
				position -= check_in.getCheckIns().size();
			}
			return null;
		}

		/**
		 * The row index is used as the id; rows have no other stable key.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is not reused, so a new row is inflated on every call. A String item becomes
		 * a section bar; any other item is cast to DredgeCity.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Object item = getItem(position);
			if (item instanceof String) {
				v = View.inflate(context_, R.layout.bar, null);
				TextView tv = (TextView) v.findViewById(R.id.bar);
				tv.setText((String) item);
			} else {
				DredgeCity city = (DredgeCity) item;
				v = View.inflate(context_, R.layout.city_view1, null);
				// Rows are matched to the current city by Chinese name, the same test the list
				// click uses.
				if (city_.getName_ch().equals(city.getName_ch())) {
					 ((TextView) v.findViewById(R.id.text1)).setTextColor(Color.RED);
				}
				((TextView) v.findViewById(R.id.text1)).setText(city.getName_ch());
			}
			return v;
		}
	}
}
