/*
 * Shows a list of shop addresses, passed as the "addresses" extra, as numbered markers on a map.
 * onCreate parses each shop's "lat,lng" string into a GeoPoint array. initUi then computes the
 * bounding box in initData, centres the map on it and adds a SitesOverlay built from that array.
 * After a short delay on a background thread, it posts a message so the handler zooms the map to
 * the box's span.
 */
package com.welrolio.groupforpad.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.ShopAddress;
import com.welrolio.statistic.Statistic;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.OverlayItem;
import com.mapabc.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class ShopLocationActivity extends MapActivity {

	private MapView mMapView;
	private View popView;
	private String address;
	private String name;
	private String local;
	private GeoPoint[] geopoint;
	private List<ShopAddress> shopAddresses;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_location_activity);
		if(getIntent().getExtras()!=null){
			// The geopoint array gets exactly one entry per address, in list order, and
			// SitesOverlay numbers its markers in this same order.
			shopAddresses = (ArrayList<ShopAddress>)getIntent().getExtras().get("addresses");
			geopoint = new GeoPoint[shopAddresses.size()];
			for (int i = 0; i < shopAddresses.size(); i++) {
				// Each shop_latlng is split at the first comma: the text before it is latitude and
				// the text after it is longitude, so "30.1,120.2" gives 30.1 and 120.2.
				double latitude=Double.parseDouble(shopAddresses.get(i).getShop_latlng().substring(0,shopAddresses.get(i).getShop_latlng().indexOf(",")));
				double longitude=Double.parseDouble(shopAddresses.get(i).getShop_latlng().substring(shopAddresses.get(i).getShop_latlng().indexOf(",")+1,shopAddresses.get(i).getShop_latlng().length()));
				geopoint[i]=getPoint(latitude, longitude);
			}
		}
		Log.i("aa", "oncreateMap");
		initUi();
	}
	
	public void titleInit(){
		TextView title = (TextView) findViewById(R.id.head_text);
		Button back_btn = (Button) findViewById(R.id.head_button);
		title.setText("查看商家地址");
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Statistic.callPage(this.getClass().getName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Statistic.pageEnd();
	}

	private void initUi() {
		mMapView = (MapView)findViewById(R.id.map_view);
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		initData();
		// initData has to run first, because centerLat and centerLng stay 0 until it has read the
		// addresses.
		mMapView.getController().setCenter(getPoint(centerLat,centerLng));
		Log.i("aa", "1111");
		try {
			// Zooms with a zero span at first; the real span is applied later by the handler. Any
			// exception here is only printed, so the marker overlay is still added.
			mMapView.getController().zoomToSpan(0,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("aa", "2222");
		Drawable marker=getResources().getDrawable(R.drawable.place_dibiao);    
		mMapView.getOverlays().add(new SitesOverlay(marker));
		
		// The worker waits about 200 ms and then sends message 1. The handler, created with the
		// activity on the main thread, receives it and performs the zoom there, so the map is only
		// touched from the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
		
		
	}
	private GeoPoint getPoint(double lat, double lon) {
		// GeoPoint takes integer microdegrees: 30.5 becomes 30500000, and the cast drops any
		// fraction beyond the sixth decimal place.
		return (new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * These fields hold the bounding box and centre in degrees, plus the box's height and width
	 * (fanweiLat, fanweiLng) in microdegrees. All are filled by initData, and the span is read by
	 * the handler.
	 */
	double maxLat = 0;
	 double maxLng = 0;
	 double minLat = 0;
	 double minLng = 0;

	 double centerLat = 0;
	 double centerLng = 0;
	 int fanweiLat = 0;
	 int fanweiLng = 0;
	public void initData(){
		for (int i = 0; i < shopAddresses.size(); i++) {
			Log.i("aa", shopAddresses.get(i).getShop_latlng());
			double latitude=Double.parseDouble(shopAddresses.get(i).getShop_latlng().substring(0,shopAddresses.get(i).getShop_latlng().indexOf(",")));
			double longitude=Double.parseDouble(shopAddresses.get(i).getShop_latlng().substring(shopAddresses.get(i).getShop_latlng().indexOf(",")+1,shopAddresses.get(i).getShop_latlng().length()));
			// A bound still at 0 counts as unset, so the first address sets all four bounds.
			if (latitude > maxLat || maxLat == 0) {
					maxLat = latitude;
			  }
			 if (latitude < minLat || minLat == 0) {
			     minLat = latitude;
			     }
			 if (longitude > maxLng || maxLng == 0) {
			     maxLng = longitude;
			     }
			 if (longitude < minLng || minLng == 0) {
			     minLng = longitude;
			 }
			 // Centre and span are recomputed on every pass, so only the values after the last
			 // address matter. For shops at latitudes 30.0 and 31.0, centerLat is 30.5 and
			 // fanweiLat is 1000000.
			 centerLat=(maxLat+minLat)/2;
			 centerLng=(maxLng+minLng)/2;
			 fanweiLat=(int)((maxLat-minLat)*1E6);
			 fanweiLng=(int)((maxLng-minLng)*1E6);
			 Log.i("aa", "centerLat"+centerLat+"centerLng"+centerLng+"fanhuiLat"+fanweiLat+"fanweiLng"+fanweiLng);
		}
		
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mMapView.getController().zoomToSpan(fanweiLat,fanweiLng);
		};
	};
	
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public SitesOverlay(Drawable marker) {
			super(marker);
			this.marker = marker;
			//将所有的地点都转为overlayitem,即圆点
            for (int i = 0; i < geopoint.length; i++) {
            	// Indices below 9 get a leading zero, so titles run "01" to "09" and then "10",
            	// "11" and so on.
            	if((i+1)<10){
            		items.add(new OverlayItem(geopoint[i], "0"+(i+1),""));
            	}else{
            		items.add(new OverlayItem(geopoint[i], ""+(i+1),""));
            	}
            }
            // Called only after items is filled, because the overlay reads its markers through
            // size() and createItem().
            populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}
		
	
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		    Projection projection = mapView.getProjection();
		    // After the base markers are drawn, each title is painted in white 16-pixel text, 10
		    // pixels left of and 35 pixels above the item's projected screen point, going from the
		    // last item to the first.
		    for (int index = size() - 1; index >= 0; index--) { //遍历mapOverlays中的所有OverlayItem
		        OverlayItem overLayItem = getItem(index); //得到给定索引的item	
		        String title = overLayItem.getTitle();
		        //把经纬度变换到相对于MapView左上角的屏幕像素坐标
		        Point point = projection.toPixels(overLayItem.getPoint(), null);
		        Paint paintText = new Paint();
		        paintText.setColor(Color.WHITE);
		        paintText.setTextSize(16);
		        canvas.drawText(title, point.x - 10, point.y - 35, paintText);  //绘制文本 
			}
		}
		@Override
		protected boolean onTap(int i) {
			return true;
		}
		@Override
		public int size() {
			return items.size();
		}
		 

	}
}
