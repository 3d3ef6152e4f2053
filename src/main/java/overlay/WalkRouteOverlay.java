package overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/** 在地图上画出步行路线：路线、起点和终点 */
public class WalkRouteOverlay {
	private final AMap aMap;
	private final List<LatLng> points = new ArrayList<LatLng>();
	private Polyline polyline;
	private Marker startMarker, endMarker;

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		points.add(toLatLng(start));
		for (WalkStep step : path.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) {
				points.add(toLatLng(p));
			}
		}
		points.add(toLatLng(end));
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}

	public void addToMap() {
		polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.rgb(29, 185, 84)).width(12));
		startMarker = aMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点").icon(BitmapDescriptorFactory.defaultMarker(120f)));
		endMarker = aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("终点").icon(BitmapDescriptorFactory.defaultMarker(0f)));
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			startMarker.remove();
			endMarker.remove();
		}
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (LatLng p : points) {
			builder.include(p);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}
}
