/*
 * Stand-in for the MapABC map SDK (com.mapabc.mapapi), a map renderer that can't be had here.
 * Moves and zooms its MapView.
 */
package com.mapabc.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Zooms in as far as the span (in micro-degrees) still fits the view; an empty span keeps the zoom. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		if (latSpanE6 <= 0 && lngSpanE6 <= 0) {
			return;
		}
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (MapView.pixelsPerDegree(zoom) * lngSpanE6 / 1E6 > width
				|| MapView.pixelsPerDegree(zoom) * latSpanE6 / 1E6 > height)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
