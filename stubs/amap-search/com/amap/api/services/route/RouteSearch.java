// Stand-in for AMap's route search (its service needs AMap's servers, which cannot be reached): a walk route
// is computed here, off the main thread, as two straight legs (north-south, then east-west) along the
// earth's surface at walking pace, and answered on the main thread with code 1000 as the service would.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
	public static final int WalkDefault = 0;
	/** Walking pace in metres per second. */
	static final double WALK_SPEED = 1.2;
	private static final double EARTH_RADIUS = 6371000;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);

		void onRideRouteSearched(RideRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
				LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
				WalkStep first = new WalkStep(Arrays.asList(from, corner), distance(from, corner));
				WalkStep second = new WalkStep(Arrays.asList(corner, to), distance(corner, to));
				float metres = first.getDistance() + second.getDistance();
				WalkPath path = new WalkPath(Arrays.asList(first, second), metres, Math.round(metres / WALK_SPEED));
				final WalkRouteResult result = new WalkRouteResult(Collections.singletonList(path), from, to);
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onWalkRouteSearched(result, 1000);
					}
				});
			}
		}).start();
	}

	/** Great-circle distance in metres. */
	static float distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
	}
}
