// Stand-in for AMap's AMap (its map engine is native Android code that cannot run on the JVM): keeps the
// markers, lines, camera and my-location fix that MapView draws, activates the LocationSource and reports
// camera moves on the main thread.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
	private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * Only records the flag in this stub; the source is activated later, by MapView.onResume
	 * through activateLocation, rather than when the location layer is switched on as in the AMap
	 * SDK, and nothing here ever calls deactivate.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves at once; the listener hears of it on the main thread. */
	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : camera.target;
		float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double w = Math.max(1, view.getWidth() - 2 * update.padding), h = Math.max(1, view.getHeight() - 2 * update.padding);
			double spanX = Math.max(1e-9, ne.longitude - sw.longitude) / 360;
			double spanY = Math.max(1e-9, MapView.mercator(ne.latitude) - MapView.mercator(sw.latitude)) / (2 * Math.PI);
			zoom = (float) Math.min(20, Math.log(Math.min(w / spanX, h / spanY) / 256) / Math.log(2));
		}
		final CameraPosition position = new CameraPosition(target, zoom);
		camera = position;
		main.post(new Runnable() {
			@Override
			public void run() {
				view.invalidate();
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		changed();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		changed();
		return line;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void remove(Object item) {
		markers.remove(item);
		polylines.remove(item);
		changed();
	}

	public void changed() {
		view.postInvalidate();
	}

	void click(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	/** Starts the location source; each fix is drawn, and the first one centres the map in LOCATE mode. */
	void activateLocation() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					boolean first = myLocation == null;
					myLocation = location;
					if (first && myLocationType == LOCATION_TYPE_LOCATE) {
						moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom));
					} else {
						changed();
					}
				}
			});
		}
	}
}
