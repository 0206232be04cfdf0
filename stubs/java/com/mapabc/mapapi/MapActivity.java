/*
 * Stand-in for the MapABC map SDK (com.mapabc.mapapi), a map renderer that can't be had here.
 * The activity a MapView lives in.
 */
package com.mapabc.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected boolean isRouteDisplayed() {
		return false;
	}
}
