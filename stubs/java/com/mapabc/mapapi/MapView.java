/*
 * Stand-in for the MapABC map SDK (com.mapabc.mapapi), a map renderer that can't be had here.
 * No tiles: a plain background with a linear projection around the centre and zoom. It lays out
 * child views at their GeoPoints and draws its overlays over the background.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;
	/** The SDK's own views (background and controls) come first; callers' views follow them. */
	private static final int OWN_VIEWS = 7;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final View zoomIn;
	private final View zoomOut;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		zoomIn = zoomButton(context, "+", 1);
		zoomOut = zoomButton(context, "-", -1);
		for (int i = 2; i < OWN_VIEWS; i++) {
			addView(new View(context), new LayoutParams(0, 0, center, Gravity.TOP | Gravity.LEFT));
		}
		setBuiltInZoomControls(false);
	}

	private View zoomButton(Context context, String text, final int step) {
		android.widget.Button button = new android.widget.Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(zoom + step);
			}
		});
		addView(button, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomIn.setVisibility(on ? VISIBLE : GONE);
		zoomOut.setVisibility(on ? VISIBLE : GONE);
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint point, Point out) {
				Point p = out != null ? out : new Point();
				double ppd = pixelsPerDegree(zoom);
				p.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd);
				p.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd);
				return p;
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child == zoomIn || child == zoomOut) {
				int x = getWidth() - w * (child == zoomIn ? 2 : 1);
				child.layout(x, getHeight() - h, x + w, getHeight());
			} else if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(params.point, null);
				int gravity = params.alignment;
				int x = p.x;
				int y = p.y;
				if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
					x -= w;
				}
				if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
					y -= h;
				}
				child.layout(x, y, x + w, y + h);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final GeoPoint point;
		public final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
