/*
 * Tests the city screen that the home screen's city button opens. home() starts the home screen
 * and waits until its grid shows deals, so that a later empty grid proves those deals were
 * dropped. selectCity() clicks the city button, follows to the city screen and waits for its list
 * to load. One test picks a city from the list and checks that the grid stays empty, even after a
 * fresh start. The other picks a city from the search drop-down while the home map is open, then
 * waits for the map's pins to change.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.MapView;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.DredgeCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: changing the city from the home screen's city button, by the list and by the search box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SelectCityTest {

	/**
	 * The home screen shows this toast when a city has no deals, and the tests wait on it to know
	 * a reload has finished.
	 */
	private static final String EMPTY = "该分类今日暂时没有团购商品";

	/** The home screen as the launcher starts it, once its grid shows the city's deals. */
	static Main3Activity home() {
		Main3Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class));
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		Screens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return home;
	}

	/** The city screen as the city button opens it, once the list has come. */
	private static SelectCityActivity selectCity(Main3Activity home) {
		home.findViewById(R.id.main_city).performClick();
		SelectCityActivity select = Screens.follow(home);
		Screens.waitUntil(() -> select.getListView().getAdapter() != null);
		return select;
	}

	@Test
	public void pickingFromTheListChangesTheCityAndDropsTheUsersCachedDeals() {
		Screens.signIn("zhangsan", "123456");
		Main3Activity home = home();
		SelectCityActivity select = selectCity(home);
		ListView list = select.getListView();
		ListAdapter rows = list.getAdapter();
		StringBuilder shown = new StringBuilder();
		int shenzhen = -1;
		// Rows are either DredgeCity items or plain strings for the headers, such as 热门城市 and the
		// letters. Each name is added with a trailing space, and the position of 深圳 is kept for
		// the click.
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			String name = row instanceof DredgeCity ? ((DredgeCity) row).getName_ch() : ((String) row).trim();
			shown.append(name).append(' ');
			if ("深圳".equals(name)) {
				shenzhen = i;
			}
		}
		// the server's cities: the hot ones first, then by the letter of their pinyin
		assertEquals("热门城市 北京 上海 广州 深圳 B 北京 C 成都 G 广州 H 杭州 S 上海 深圳 T 天津 ", shown.toString());
		// Row 1 is the first hot city, 北京, and its text is drawn in red.
		assertEquals(Color.RED, ((TextView) rows.getView(1, null, list).findViewById(R.id.text1)).getCurrentTextColor());

		// The position of 深圳 is passed both as the position and as the row id.
		list.performItemClick(rows.getView(shenzhen, null, list), shenzhen, shenzhen);
		assertTrue(select.isFinishing());
		Screens.waitUntil(() -> EMPTY.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("深圳", ((TextView) home.findViewById(R.id.main_city)).getText().toString());
		// 深圳 has no deals: nothing of 北京 may stay on the grid, nor come back from the user's cache
		// on the next start
		assertEquals(0, deals(home));
		// Clearing the toasts makes the wait below see only the toast of the second start, not the
		// one left by the first reload.
		ShadowToast.reset();
		Main3Activity again = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class));
		Screens.waitUntil(() -> EMPTY.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, deals(again));
	}

	@Test
	public void pickingFromTheSearchBoxChangesTheCityAndReloadsTheMap() {
		// The map is an embedded activity of the home screen, reached below through its
		// LocalActivityManager.
		Screens.allowEmbeddedActivities();
		Main3Activity home = home();
		home.findViewById(R.id.main_btn_map).performClick();
		MapView map = (MapView) home.getLocalActivityManager().getActivity("main_map_activity")
				.findViewById(R.id.map_view);
		Screens.waitUntil(() -> pins(map).contains("老火锅双人餐"));

		SelectCityActivity select = selectCity(home);
		AutoCompleteTextView search = (AutoCompleteTextView) select.findViewById(R.id.esearch);
		// Typing 上 narrows the suggestions to a single city, 上海.
		search.setText("上");
		Screens.waitUntil(() -> search.getAdapter().getCount() == 1);
		search.showDropDown();
		// AutoCompleteTextView keeps its drop-down in the private field mPopup, so the field is
		// read by reflection to get the ListView and click its first row.
		ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
		assertTrue(select.isFinishing());
		// After the city changes, the map's pins show only the new city's single deal.
		Screens.waitUntil(() -> pins(map).equals("蜀香火锅双人餐 "));
		assertEquals("上海", ((TextView) home.findViewById(R.id.main_city)).getText().toString());
	}

	private static int deals(Main3Activity home) {
		ListAdapter deals = ((GridView) home.findViewById(R.id.main_gridview)).getAdapter();
		// A grid that has no adapter yet counts as showing zero deals.
		return deals == null ? 0 : deals.getCount();
	}

	/** The deal names of the pins on the home map. */
	private static String pins(MapView map) {
		StringBuilder names = new StringBuilder();
		// Only children holding a title_text view count as pins. Each name gets a trailing space,
		// which is why the expected string ends in one.
		for (int i = 0; i < map.getChildCount(); i++) {
			View title = map.getChildAt(i).findViewById(R.id.title_text);
			if (title != null) {
				names.append(((TextView) title).getText()).append(' ');
			}
		}
		return names.toString();
	}
}
