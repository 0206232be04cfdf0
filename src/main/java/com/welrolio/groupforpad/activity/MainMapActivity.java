/*
 * Shows a landscape map, fetches the current city's goods addresses in the background, pins a
 * clickable label at each address and then fits the view to them. onCreate registers two broadcast
 * receivers, centers the map on fixed coordinates and starts LoadAddressTask, whose onPostExecute
 * calls initUi on the UI thread to add the pop views and count them in size. Setting flushGood and
 * then resuming, or sending the first broadcast action, makes onResume remove those views and load
 * again. When GetLatLon returns a location, an OverItem overlay draws a marker there on every map
 * redraw.
 */
package com.welrolio.groupforpad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.GoodAddress;
import com.welrolio.groupforpad.entity.GoodAddressChild;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.GetLatLon;
import com.welrolio.statistic.Statistic;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainMapActivity extends MapActivity {
	private MapView mMapView;
	private Geocoder geo;
	GeoPoint centerPoint;
	Context context;
	ArrayList<GoodAddress> list;
	private View popView;
	SharedPreferences prefs;
	List<Address> addresses;
	DredgeCity city;
	TextView temp_tv;

	/**
	 * Strings from GetLatLon.getLocal; OverItem parses them on every draw, so they must hold
	 * numeric text while that overlay is attached.
	 */
	String dingweiLat, dingweiLng;

	/**
	 * Static flag read and cleared by onResume; when true, the next resume discards the address
	 * views and reloads them. onCreate resets it so a new instance does not reload at once.
	 */
	public static boolean flushGood = false;

	String latNow, lonNow;
	Group<TodaysGoods> curList;
	/**
	 * Number of pop views initUi has added, used by onResume as the count passed to removeViews.
	 */
	int size = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.shop_location_activity2);
		findViewById(R.id.head_view).setVisibility(View.GONE);
		context = this;
		IntentFilter flushFilter = new IntentFilter(
				"com.welrolio.groupforpad.activity.MainMapActivity");
		// Each registration here is paired with an unregisterReceiver call in onDestroy.
		registerReceiver(mFlushReceiver, flushFilter);

		IntentFilter centerFilter = new IntentFilter(
				"com.welrolio.groupforpad.activity.MainMapActivity2");
		registerReceiver(mCenterReceiver, centerFilter);
		Log.i("aa", "oncreate-----");

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		geo = new Geocoder(context, Locale.CHINA);
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setBuiltInZoomControls(true);
		flushGood = false;
		centerPoint = getPoint(Double.parseDouble("39.9042140"),
				Double.parseDouble("116.4074130"));
		mMapView.getController().setCenter(centerPoint);
		mMapView.getController().setZoom(12);

		initUICenter();
		// Loading runs off the UI thread; the map stays at the fixed center until initUi recenters
		// it.
		new LoadAddressTask().execute();

		String[] dingwei = GetLatLon.getLocal(context);
		if (dingwei != null) {
			dingweiLat = dingwei[0];
			dingweiLng = dingwei[1];
			// The overlay is added only when a location exists, because OverItem parses dingweiLat
			// and dingweiLng without checking them.
			mMapView.getOverlays().add(new OverItem());
		}
	}

	public void initUICenter() {

	}

	private BroadcastReceiver mFlushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flush broadcast runs the resume logic directly, so a reload happens only if
			// flushGood was set first.
			onResume();
		}
	};

	private BroadcastReceiver mCenterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initUICenter();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Statistic.callPage(this.getClass().getName());
		Log.i("aa", "map--------onresume");
		if (flushGood) {
			// Only children after the first seven are removed, size of them being the count initUi
			// added; size is then reset so the reload counts from zero.
			if (mMapView.getChildCount() > 7) {
				mMapView.removeViews(7, size);
			}
			 size = 0;
			flushGood = false;
			new LoadAddressTask().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFlushReceiver);
		unregisterReceiver(mCenterReceiver);
	}

	/**
	 * Bounding box of all address coordinates built by initUi; 0.0 also serves as the unset marker
	 * in its comparisons.
	 */
	double maxLat = 0.0, maxLng = 0.0, minLat = 0.0, minLng = 0.0;
	double centerLat = 0.0, centerLng = 0.0;
	/**
	 * Spans in millionths of a degree, the same units getPoint produces.
	 */
	int fanweiLat = 0, fanweiLng = 0;

	/**
	 * Runs on the UI thread after a successful load; reads list, rebuilds the bounding box from
	 * scratch and adds one pop view per child address.
	 */
	private void initUi() {
		maxLat = maxLng = minLat = minLng = 0.0;
		for (GoodAddress goodAddress : list) {

			for (final GoodAddressChild child : goodAddress.getList()) {
				final String good_id = goodAddress.getGood_id();
				final String sp_id = goodAddress.getSp_id();
				// Each child gets a freshly inflated view, so the TextViews captured by the
				// listener below belong to that address alone.
				popView = View.inflate(this, R.layout.overlay_pop2, null);

				final TextView titleTv = (TextView) popView
						.findViewById(R.id.title_text);
				final TextView pinTv = (TextView) popView.findViewById(R.id.im_text);
				titleTv.setText(goodAddress.getGood_name());
				mMapView
						.addView(
								popView,
								new MapView.LayoutParams(
										MapView.LayoutParams.WRAP_CONTENT,
										MapView.LayoutParams.WRAP_CONTENT,
										getPoint(Double.parseDouble(child
												.getLat()), Double
												.parseDouble(child.getLon())),
										// bottom center
										81));
				size++;
				// Local class so each listener holds this iteration's title and pin views and the
				// good and sp ids.
				class TextListener implements View.OnClickListener {
					@Override
					public void onClick(View v) {
						Log.i("aa", "click~~~~~~~~~~~");
						// Tapping the title opens the goods detail; tapping the pin shows this
						// title and hides the one shown before, tracked through temp_tv, so only
						// one title opened this way stays visible.
						if (v.getId() == titleTv.getId()) {
							Intent intent = new Intent(context,
									GoodsDetailActivity.class);
							intent.putExtra("goods_id", good_id);
							intent.putExtra("sp_id", sp_id);
							startActivity(intent);
						} else if (v.getId() == pinTv.getId()) {
							titleTv.setVisibility(View.VISIBLE);
							if (temp_tv != null) {
								temp_tv.setVisibility(View.GONE);
							}
							temp_tv = titleTv;
						}
					}
				}

				TextListener listener = new TextListener();

				titleTv.setOnClickListener(listener);
				pinTv.setOnClickListener(listener);

				double latitude = Double.parseDouble(child.getLat());
				double longitude = Double.parseDouble(child.getLon());

				// The == 0.0 tests let the first coordinate seed each bound. Example: children at
				// (39.9, 116.3) and (40.0, 116.5) give center (39.95, 116.4) and spans of 100000
				// by 200000.
				if (latitude > maxLat || maxLat == 0.0) {
					maxLat = latitude;
				}
				if (latitude < minLat || minLat == 0.0) {
					minLat = latitude;
				}
				if (longitude > maxLng || maxLng == 0.0) {
					maxLng = longitude;
				}
				if (longitude < minLng || minLng == 0.0) {
					minLng = longitude;
				}

				centerLat = (maxLat + minLat) / 2;
				centerLng = (maxLng + minLng) / 2;
				fanweiLat = (int) ((maxLat - minLat) * 1000000);
				fanweiLng = (int) ((maxLng - minLng) * 1000000);
				Log.i("aa", "centerLat" + centerLat + "centerLng" + centerLng
						+ "fanhuiLat" + fanweiLat + "fanweiLng" + fanweiLng);

			}

		}
		// Once the loop ends, the map is centered on the middle of the box and zoomed to fit its
		// span.
		mMapView.getController().setCenter(getPoint(centerLat, centerLng));
		mMapView.getController().zoomToSpan(fanweiLat, fanweiLng);

	}

	/**
	 * Converts degrees to integer microdegrees by truncation; for example, 39.5 becomes 39500000.
	 */
	private GeoPoint getPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * Loads the goods' addresses for the current city and category.
	 */
	private class LoadAddressTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		GroupPurchaseApplication groupPurchaseApp;

		/**
		 * Runs on the UI thread when the task is created, so the application and the preferred
		 * city are read before the background work starts; the city goes into the activity's
		 * field.
		 */
		public LoadAddressTask() {
			groupPurchaseApp = (GroupPurchaseApplication) getApplication();
			city = Preferences.getDredgeCity(prefs);
			Log.i("aa", city.getName_ch() + "city_name");
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();
			try {
				Log.i("aa", "test--1");
				Object obj = groupPurchase.getGoodAddress(city.getName_ch(),
						Main3Activity.mCategoryId);
				Log.i("aa", "test--2");
				if (obj instanceof ArrayList) {
					Log.i("aa", "1111");
					// Unchecked cast that assumes GoodAddress elements; the result goes into the
					// activity field that initUi reads.
					list = (ArrayList<GoodAddress>) obj;
					if (list.size() <= 0)
						throw new GroupPurchaseException("暂无地址信息");
				} else if (obj instanceof Response) {
					Log.i("aa", "222");
					throw new GroupPurchaseException(((Response) obj)
							.getMessage());
				} else {
					Log.i("aa", "333");
					throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
				}
			} catch (GroupPurchaseException ex) {
				Log.i("aa", "yichang1111");
				mReason = ex;
				return false;
			} catch (IOException ex) {
				Log.i("aa", "yichang22222");
				mReason = ex;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// mReason is set on every false return, so its message is shown as a toast; success
			// goes to initUi.
			if (!success) {
				Toast.makeText(context, mReason.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else {
				initUi();
			}
		}
	}

	class OverItem extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			super.draw(canvas, mapview, shadow);
			// The bitmap is fetched on every draw and shifted by half its width and height, so its
			// center sits on the projected pixel of the location.
			Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.place_weizhi)).getBitmap();
			Point point = new Point(bmp.getWidth() / 2, bmp.getHeight() / 2);
			Point drawPoint = new Point();
			GeoPoint locationPoint = getPoint(Double.parseDouble(dingweiLat),
					Double.parseDouble(dingweiLng));
			mapview.getProjection().toPixels(locationPoint, drawPoint);
			Paint paint = new Paint();
			canvas.drawBitmap(bmp, drawPoint.x - point.x, drawPoint.y - point.y,
					paint);
		}

	}
}
