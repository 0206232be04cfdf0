/*
 * Drives the home screen through Robolectric on a landscape tablet configuration and checks its
 * deals grid, category panels, search, map switch, side panel and update dialog. The first test
 * enters through the launcher. The other tests call start(), which sets home and grid and then
 * settles, so every helper must run after it. Preferences such as pagesize, city_id and
 * check_version are written before start, so they are already in place when the screen first
 * loads. shows, subcategory and scrollToEnd all read or act on the current grid and activity.
 */
package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;

import java.util.ArrayList;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the home screen's deals grid (issue 4, jobs 1-9 and 12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeScreenTest {
	/**
	 * Set only by start or by the first test; every helper reads it, so calling a helper before
	 * either of them throws NullPointerException.
	 */
	private Main3Activity home;
	/**
	 * Looked up once per start; the helpers assume the grid view instance stays the same for the
	 * rest of the test.
	 */
	private GridView grid;

	@Test
	public void startShowsTheCitysDealsAndOffersTheUpdate() {
		Activity launcher = Screens.launch();
		// Takes the activity the launcher started, so home here is the real hand-over target
		// rather than one built by start().
		home = Screens.follow(launcher);
		grid = (GridView) home.findViewById(R.id.main_gridview);
		// Only after the launcher has finished is flush_tag expected to be stored.
		Screens.waitUntil(launcher::isFinishing);
		assertNotNull(prefs().getString("flush_tag", null));
		assertEquals("北京", ((TextView) home.findViewById(R.id.main_city)).getText().toString());
		shows("鸳鸯锅四人餐,火锅开业抽奖,老火锅双人餐,火锅底料礼盒");
		// Child 3 is the fourth deal, the one whose address falls back to the placeholder text.
		assertEquals("暂无地址信息", ((TextView) grid.getChildAt(3).findViewById(R.id.address)).getText().toString());

		AlertDialog update = updateDialog();
		assertEquals("软件升级", shadowOf(update).getTitle());
		assertEquals("1.1版新增地图找团购，首页加载更快，修复已知问题",
				((TextView) update.findViewById(R.id.update)).getText().toString());
		// The negative button is the "later" choice; because getBoolean defaults to true here, the
		// check only passes if the key was actually written as false.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.waitUntil(() -> !update.isShowing());
		assertFalse(prefs().getBoolean("check_version", true));
	}

	@Test
	public void backOnTheSplashScreenOpensNoHomeScreen() throws InterruptedException {
		// setup() takes the launcher through create, start and resume with the package's own
		// launch intent.
		ActivityController<GroupPurchaseLauncher> launcher = Robolectric.buildActivity(GroupPurchaseLauncher.class,
				RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welrolio.groupforpad"))
				.setup();
		// Back is pressed and the activity is torn down before the timed hand-over could fire, so
		// the check below expects no started activity.
		launcher.get().onBackPressed();
		launcher.pause().stop().destroy();
		Thread.sleep(3500); // past the hand-over at about 2.8 s
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}

	@Test
	public void menuCheckOffersTheUpdateDownload() {
		prefs().edit().putBoolean("check_version", false).commit(); // as "later" at a start left it
		start();
		// The menu entry must show the dialog even though check_version was stored false.
		shadowOf(home).clickMenuItem(R.id.menu_check_update);
		AlertDialog update = updateDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(() -> !update.isShowing());
		// The positive button must start an ACTION_VIEW intent carrying the download address.
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.mobile.groupbuy.example/groupforpad.apk", download.getDataString());
	}

	@Test
	public void categoryPanelsListTheSubcategories() {
		start();
		View food = home.findViewById(R.id.main_line_view1), shopping = home.findViewById(R.id.main_line_view2);
		// Screens.texts puts a newline after each text, so each subcategory name is followed by
		// its deal count: 火锅 has 4, 自助餐 has 2 and 西餐 has 1.
		assertEquals("火锅\n4\n自助餐\n2\n西餐\n1\n", Screens.texts(food));
		assertEquals(View.GONE, shopping.getVisibility());
		// Selecting the second category shows its panel and hides the first one, so only one panel
		// is visible at a time.
		home.findViewById(R.id.main_id_view2).performClick();
		assertEquals(View.GONE, food.getVisibility());
		assertEquals("服装\n1\n数码\n1\n", Screens.texts(shopping));
		// With this category's deals the map button refuses with a toast instead of switching.
		home.findViewById(R.id.main_btn_map).performClick();
		assertEquals("该分类没有商家地址信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subcategoryShowsItsDeals() {
		start();
		TextView buffet = subcategory("自助餐");
		buffet.performClick();
		shows("海鲜自助晚餐,周末自助午餐");
		// The tile texts come in the order title, price, original value, count and address.
		assertEquals("海鲜自助晚餐\n￥99.0\n￥188.0\n860\n北京市朝阳区建国门外大街1号\n", Screens.texts(grid.getChildAt(0)));
		TextView value = (TextView) grid.getChildAt(0).findViewById(R.id.value);
		// The original value is shown struck through by its paint flag, not by the text itself.
		assertTrue((value.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The chosen subcategory takes the hese colour while the others stay white.
		assertEquals(home.getResources().getColor(R.color.hese), buffet.getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.white), subcategory("火锅").getCurrentTextColor());
	}

	@Test
	public void sortByPrice() {
		start();
		View byPrice = home.findViewById(R.id.main_btn3);
		byPrice.performClick();
		shows("火锅开业抽奖,火锅底料礼盒,老火锅双人餐,鸳鸯锅四人餐");
		// The pressed sort button is disabled and main_btn1 is enabled again, so exactly one sort
		// button is off at a time.
		assertFalse(byPrice.isEnabled());
		assertTrue(home.findViewById(R.id.main_btn1).isEnabled());
	}

	@Test
	public void scrollingToTheEndLoadsMoreAndRefreshStartsOver() {
		// A page size of 2 makes the first load show two deals. The scroll then adds the next two,
		// and refresh goes back to the first two.
		prefs().edit().putString("pagesize", "2").commit();
		start();
		shows("鸳鸯锅四人餐,火锅开业抽奖");
		scrollToEnd();
		assertEquals("正在获取数据...", ShadowToast.getTextOfLatestToast());
		shows("鸳鸯锅四人餐,火锅开业抽奖,老火锅双人餐,火锅底料礼盒");
		shadowOf(home).clickMenuItem(R.id.menu_flush);
		shows("鸳鸯锅四人餐,火锅开业抽奖");
	}

	/** Also slip S2: scrolling on after a search loads more search results, not the category's deals. */
	@Test
	public void searchShowsMatchesAndScrollingLoadsMoreOfThem() {
		prefs().edit().putString("pagesize", "2").commit();
		start();
		TextView search = (TextView) home.findViewById(R.id.main_search);
		search.setText("自助");
		// Both the down and the up events are dispatched, as a real key press sends both.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shows("海鲜自助晚餐,代金券抽奖");
		// A search hides the category panel.
		assertEquals(View.GONE, home.findViewById(R.id.main_line_view1).getVisibility());
		home.findViewById(R.id.main_btn_map).performClick();
		assertEquals("该分类没有商家地址信息", ShadowToast.getTextOfLatestToast());
		// The third result is another search match, 周末自助午餐, rather than the next deal of the
		// category.
		scrollToEnd();
		shows("海鲜自助晚餐,代金券抽奖,周末自助午餐");
	}

	/** Slip S1, first load: a city without deals starts with an empty grid. */
	@Test
	public void cityWithoutDealsShowsNone() {
		// The city is changed before start so the very first load returns nothing and the grid
		// stays empty.
		prefs().edit().putString("city_id", "2423").putString("city_name", "天津").commit();
		start();
		shows("");
		assertEquals("该分类今日暂时没有团购商品", ShadowToast.getTextOfLatestToast());
	}

	/** Slip S1: a subcategory without deals keeps the deals shown. */
	@Test
	public void emptySubcategoryKeepsTheDealsShown() {
		prefs().edit().putString("city_id", "2420").putString("city_name", "上海").commit();
		start();
		shows("蜀香火锅双人餐");
		// Picking the empty subcategory only raises the toast; the grid keeps the deal from the
		// first load.
		subcategory("自助餐").performClick();
		shows("蜀香火锅双人餐");
		assertEquals("该分类今日暂时没有团购商品", ShadowToast.getTextOfLatestToast());
	}

	/** Also slip S3: back from the map, the list shows the first page again. */
	@Test
	public void mapAndListSwitch() {
		// Called before start so the embedded map activity can be hosted inside the home screen.
		Screens.allowEmbeddedActivities();
		prefs().edit().putString("pagesize", "2").commit();
		start();
		View map = home.findViewById(R.id.main_btn_map), list = home.findViewById(R.id.main_btn_list);
		ViewGroup mapBox = (ViewGroup) home.findViewById(R.id.main_add_mapview);
		map.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, mapBox.getVisibility());
		// The box's first child must be the decor view of the activity the LocalActivityManager
		// keeps under main_map_activity.
		assertSame(home.getLocalActivityManager().getActivity("main_map_activity").getWindow().getDecorView(),
				mapBox.getChildAt(0));
		assertFalse(map.isEnabled());
		list.performClick();
		// Returning to the list shows the first page again, two deals at pagesize 2, and the map
		// box is emptied rather than only hidden.
		shows("鸳鸯锅四人餐,火锅开业抽奖");
		assertEquals(View.GONE, mapBox.getVisibility());
		assertEquals(0, mapBox.getChildCount());
		assertTrue(map.isEnabled());
	}

	@Test
	public void sidePanelHidesAndShows() {
		start();
		View panel = home.findViewById(R.id.main_left), toggle = home.findViewById(R.id.main_shenghuofuwu);
		// Hiding the side panel widens the grid from 3 to 4 columns; settle lets the layout finish
		// before the counts are read.
		toggle.performClick();
		settle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(4, grid.getNumColumns());
		toggle.performClick();
		settle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(3, grid.getNumColumns());
	}

	/**
	 * The application's default preferences, the same store the tests write before start and read
	 * back after.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the home screen with the launcher's intent. */
	private void start() {
		// Ends with settle, so every test begins with the first page loaded and laid out.
		home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class));
		grid = (GridView) home.findViewById(R.id.main_gridview);
		settle();
	}

	/** Waits until the loads are done and laid out. */
	private void settle() {
		// All three must hold: home.loadmore is true, no ProgressDialog is showing, and the grid
		// has no layout pending. Without the last condition the grid's children could still be the
		// ones from before the load.
		Screens.waitUntil(() -> home.loadmore && ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()) && !grid.isLayoutRequested());
	}

	/** Checks the deals the grid shows, by title, once the loads are done. */
	private void shows(String titles) {
		settle();
		// StringJoiner yields "" when nothing is added, which is what shows("") compares against
		// for an empty grid.
		StringJoiner shown = new StringJoiner(",");
		// Only the children the grid currently holds are counted, that is, the tiles laid out, not
		// every deal in the adapter.
		for (int i = 0; i < grid.getChildCount(); i++) {
			shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
		}
		assertEquals(titles, shown.toString());
	}

	/** The visible subcategory of that name in the category menu. */
	private TextView subcategory(String name) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches by containment ignoring case, so "火锅" would also match deal
		// titles such as 老火锅双人餐; filtering on item_text keeps only the category menu entry.
		home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.getId() == R.id.item_text) {
				return (TextView) v;
			}
		}
		// Reached when no menu entry with that text is found.
		throw new AssertionError("no subcategory " + name);
	}

	/** Drags the grid up and lets go, as a user scrolls to its end. */
	private void scrollToEnd() {
		View first = grid.getChildAt(0);
		// The drag starts at the centre of the first tile and moves 100 px up over 100 ms.
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share down time t, so the grid treats them as one gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
	}

	/** The update dialog, once shown. */
	private static AlertDialog updateDialog() {
		// A one-element array lets the lambda store its result, since a captured local must be
		// effectively final.
		AlertDialog[] update = new AlertDialog[1];
		Screens.waitUntil(() -> (update[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				.findFirst().orElse(null)) != null);
		return update[0];
	}
}
