/*
 * Stand-in for the MapABC map SDK (com.mapabc.mapapi), a map renderer that can't be had here.
 * An overlay that draws one marker for each of its items.
 */
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	protected boolean onTap(int i) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 24;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 24;
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}
}
