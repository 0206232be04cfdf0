/*
 * Stand-in for the MapABC map SDK (com.mapabc.mapapi), a map renderer that can't be had here.
 * Something drawn over the map; MapView draws its overlays in order.
 */
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
