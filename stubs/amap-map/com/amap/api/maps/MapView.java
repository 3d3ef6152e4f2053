// Stand-in for AMap's MapView: AMap's map engine is native Android code that cannot run on the JVM.
// This view draws the stand-in map's lines, markers and my-location point in Web Mercator around the
// camera, and turns a tap on a marker into the marker click listener's call.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends View {
	private static final float TAP_RADIUS = 24;
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
	private Marker pressed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(236, 233, 225));
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub: the map exists from construction, whereas AMap's MapView creates its map
	 * in onCreate; saving state, pausing and destroying likewise do nothing here.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.activateLocation();
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/** Screen position of a point for the current camera. */
	public PointF toScreenLocation(LatLng p) {
		double scale = 256 * Math.pow(2, map.getCameraPosition().zoom);
		LatLng c = map.getCameraPosition().target;
		double x = (p.longitude - c.longitude) / 360 * scale;
		double y = (mercator(c.latitude) - mercator(p.latitude)) / (2 * Math.PI) * scale;
		return new PointF(getWidth() / 2f + (float) x, getHeight() / 2f + (float) y);
	}

	static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.getPolylines()) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				PointF a = toScreenLocation(points.get(i - 1)), b = toScreenLocation(points.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.getMarkers()) {
			if (marker.isVisible()) {
				PointF p = toScreenLocation(marker.getPosition());
				drawIcon(canvas, marker.getIcon(), p);
				if (marker.isInfoWindowShown() && marker.getTitle() != null) {
					paint.setColor(Color.BLACK);
					paint.setTextSize(32);
					canvas.drawText(marker.getTitle(), p.x - paint.measureText(marker.getTitle()) / 2, p.y - 2 * TAP_RADIUS, paint);
				}
			}
		}
		if (map.getMyLocation() != null) {
			drawIcon(canvas, map.getMyLocationStyle() == null ? null : map.getMyLocationStyle().getMyLocationIcon(),
					toScreenLocation(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude())));
		}
	}

	private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF p) {
		Bitmap bitmap = null;
		if (icon != null && icon.getResId() != 0) {
			bitmap = icons.get(icon.getResId());
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), icon.getResId());
				icons.put(icon.getResId(), bitmap);
			}
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, paint);
		} else {
			paint.setColor(Color.HSVToColor(new float[] { icon == null ? 0 : icon.getHue(), 1, 1 }));
			canvas.drawCircle(p.x, p.y, TAP_RADIUS / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = markerAt(event.getX(), event.getY());
			return pressed != null;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && pressed != null && pressed == markerAt(event.getX(), event.getY())) {
			map.click(pressed);
		}
		return pressed != null;
	}

	private Marker markerAt(float x, float y) {
		for (Marker marker : map.getMarkers()) {
			PointF p = toScreenLocation(marker.getPosition());
			if (marker.isVisible() && Math.hypot(p.x - x, p.y - y) <= TAP_RADIUS) {
				return marker;
			}
		}
		return null;
	}
}
