/*
 * Runs the app the way a user starts it, on a landscape 1280×800 dp tablet configuration with
 * native graphics so drawing produces real pixels, and writes what the home screen shows to
 * standard output and to a PNG file.
 */
package com.welrolio.groupforpad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start", `mvn -B test -Dtest=StartApp`): starts the app from the launcher,
 * lets it hand over to the home screen, waits for the server's deals, prints the texts on screen and
 * saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		// launch opens the launcher screen, and follow starts whichever screen it hands over to.
		Activity home = Screens.follow(Screens.launch());
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		// Waits for grid cells to exist and for no layout to be pending, so the shot shows placed
		// cells.
		Screens.waitUntil(() -> grid.getChildCount() > 0 && !grid.isLayoutRequested());
		View screen = home.getWindow().getDecorView();
		System.out.println(Screens.texts(screen));
		grid.setLayoutAnimation(null); // a still: the grid's fade-in only runs on a display's clock
		// Sized from the decor view, which covers the whole window, including its title area.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// Relative to the working directory the tests run in.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
