/*
 * Switches the home screen to its embedded map and checks the pins for the chosen subcategory,
 * opening a deal from a pin's bubble, the drawn user-location marker, and where the map is
 * centred. The Before method starts Main3Activity and waits for the first category panel. pins()
 * then opens the map and waits until the MapView holds seven other children plus one per pin.
 * After switching subcategories the tests wait for the child count again, because the pins are
 * rebuilt asynchronously.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen's map of deals (issue 4, job 11 and slip S7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainMapTest {
	private Main3Activity home;
	private MapView map;

	@Before
	public void showMap() {
		Screens.allowEmbeddedActivities();
		home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class));
		Screens.waitUntil(() -> home.findViewById(R.id.main_line_view1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void mapShowsTheDealsAndTheUsersPlaceAndOpensADeal() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A fresh GPS fix set as the last known location gives the map a place to draw the user
		// marker.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.95);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		pins(4); // 火锅: 老火锅双人餐 in two shops, 鸳鸯锅四人餐 and 火锅开业抽奖 in one
		// The two zoom controls come first, then one 团 per pin.
		assertEquals("+\n-\n团\n团\n团\n团\n", Screens.texts(map));
		// After both clicks only child 9's bubble shows its title, so opening one bubble closes
		// the other.
		map.getChildAt(7).findViewById(R.id.im_text).performClick();
		map.getChildAt(9).findViewById(R.id.im_text).performClick();
		assertEquals("+\n-\n团\n团\n鸳鸯锅四人餐\n团\n团\n", Screens.texts(map));
		map.getChildAt(9).findViewById(R.id.title_text).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("goods_id"));
		assertEquals("1", open.getStringExtra("sp_id"));

		List<Point> marks = new ArrayList<>();
		// This Canvas records the centre of every bitmap drawn through this drawBitmap overload.
		// The expected list holds a single point, the user's location in microdegrees (39.95 →
		// 39950000, 116.40 → 116400000).
		map.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				marks.add(new Point(Math.round(left + bitmap.getWidth() / 2f), Math.round(top + bitmap.getHeight() / 2f)));
			}
		});
		assertEquals(Arrays.asList(map.getProjection().toPixels(new GeoPoint(39950000, 116400000), null)), marks);
	}

	/** Slip S7: after another category, the map centres on that category's pins only; destroyed, it keeps no receivers. */
	@Test
	public void mapCentresOnTheChosenCategorysPins() {
		pins(4);
		// The centre is the midpoint of the two shops: (39.9245 + 39.9833) / 2 = 39.9539 and
		// (116.4350 + 116.3160) / 2 = 116.3755.
		assertCentredOn((39.9245 + 39.9833) / 2, (116.4350 + 116.3160) / 2); // 火锅's two shops
		home.findViewById(R.id.main_id_view3).performClick(); // 休闲娱乐
		ArrayList<View> film = new ArrayList<>();
		home.findViewById(R.id.main_line_view3).findViewsWithText(film, "电影", View.FIND_VIEWS_WITH_TEXT);
		film.get(0).performClick();
		// 8 is the seven other children plus the one pin of 电影.
		Screens.waitUntil(() -> map.getChildCount() == 8 && !map.isLayoutRequested());
		assertCentredOn(39.9150, 116.4110); // its one shop
		// Once destroyed, the map activity must leave no broadcast receiver registered for its
		// action.
		home.getLocalActivityManager().destroyActivity("main_map_activity", true);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.welrolio.groupforpad.activity.MainMapActivity")));
	}

	/** Switches the home screen to its map and waits for that many pins. */
	private void pins(int n) {
		home.findViewById(R.id.main_btn_map).performClick();
		map = (MapView) home.getLocalActivityManager().getActivity("main_map_activity").findViewById(R.id.map_view);
		// 7 + n: for the four 火锅 pins the map must hold 11 children before the test goes on.
		Screens.waitUntil(() -> map.getChildCount() == 7 + n && !map.isLayoutRequested());
	}

	private void assertCentredOn(double lat, double lng) {
		// Multiplying by 1E6 and casting truncates to microdegrees; the pixel must equal the map's
		// centre, rounded.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		assertEquals(new Point(Math.round(map.getWidth() / 2f), Math.round(map.getHeight() / 2f)), p);
	}
}
