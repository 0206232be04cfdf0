package com.welrolio.groupforpad.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeScreenTest {

	@Test
	public void startShowsTheCitysDeals() {
		Activity launcher = Screens.launch();
		Main3Activity home = Screens.follow(launcher);
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		Screens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		System.out.println(Screens.texts(home.getWindow().getDecorView()));
	}
}
