/*
 * Covers the walking route shown when a bike marker is tapped, and the place search screen. The
 * route tests get a fix first and wait for the app's startup reloads to finish before pressing
 * button1, so the camera sits on the user. A tap is made by turning a marker's map position into
 * screen pixels. The search test runs SearchActivity against a geocoder whose results the test
 * sets, passes its result back to MainActivity and checks the camera and the new marker.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.andhan.util.Dom;

/** The walk route to a tapped bike, and the place search. */
public class RouteTest extends AppTest {
	private MainActivity main;
	private MapView mapView;
	private AMap map;

	private void start() throws Exception {
		main = launch(1).get();
		mapView = main.findViewById(R.id.map);
		map = mapView.getMap();
	}

	/** Gets a fix and, once the first fixes' reloads and camera moves are over, recentres the map on it. */
	private void locateAndRecentre() throws Exception {
		locate();
		settle();
		main.findViewById(R.id.button1).performClick();
	}

	private void tap(Marker marker) {
		// Converts the marker's map position to pixels at the current camera so the touch lands on
		// the marker.
		PointF p = mapView.toScreenLocation(marker.getPosition());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap with no drag.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void tapOnABikeShowsTheWalkAndButton2ClearsIt() throws Exception {
		start();
		locateAndRecentre();
		idleUntil(() -> !map.getMarkers().isEmpty());
		tap(map.getMarkers().get(0));
		View panel = main.findViewById(R.id.rl_my_address);
		idleUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals(1, map.getPolylines().size());
		String metres = text(R.id.tv_distance);
		assertTrue(metres, metres.matches("[1-9][0-9]*米"));
		// Recomputes the expected time from the shown distance at 1.2 metres per second, rounded
		// to whole minutes: 300 metres gives 300 / 1.2 / 60 = 4.17, so 4分钟, while anything under
		// 36 metres rounds to 0 and is raised to 1.
		int minutes = Math.round(Integer.parseInt(metres.replace("米", "")) / 1.2f / 60);
		assertEquals(Math.max(1, minutes) + "分钟", text(R.id.tv_time));

		main.findViewById(R.id.button2).performClick();
		assertTrue(map.getPolylines().isEmpty());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void shortWalkTakesAMinute() throws Exception {
		start();
		locateAndRecentre();
		// 0.0001 degrees of latitude is about 11 metres north, close enough that the time falls to
		// the one-minute floor.
		LatLng near = new LatLng(Double.parseDouble(Dom.Lat) + 0.0001, Double.parseDouble(Dom.Lng));
		// The marker is added by the test itself, not loaded by the app, so its place is known
		// exactly.
		tap(map.addMarker(new MarkerOptions().position(near)));
		idleUntil(() -> main.findViewById(R.id.rl_my_address).getVisibility() == View.VISIBLE);
		assertEquals("1分钟", text(R.id.tv_time));
	}

	@Test
	public void placeSearchMovesTheMapThere() throws Exception {
		start();
		main.findViewById(R.id.iv_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.lv_result);
		search.findViewById(R.id.btn_search).performClick();
		// With the search box empty and no result set on the geocoder, the search must report that
		// nothing was found.
		idleUntil(() -> "没有找到相关地点".equals(ShadowToast.getTextOfLatestToast()));

		Address lake = new Address(Locale.CHINA);
		lake.setFeatureName("西湖");
		lake.setLatitude(30.25);
		lake.setLongitude(120.14);
		// search.geocoder is the activity's own Geocoder, so the result set on its shadow decides
		// what the next search finds.
		shadowOf(search.geocoder).setFromLocation(Collections.singletonList(lake));
		((EditText) search.findViewById(R.id.et_search)).setText("西湖");
		search.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// The search screen's result is passed back to MainActivity by hand, as the system would
		// deliver it.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

		assertEquals(30.25, map.getCameraPosition().target.latitude, 1e-9);
		List<Marker> markers = map.getMarkers();
		// The place marker is taken to be the last marker added to the map.
		Marker place = markers.get(markers.size() - 1);
		assertEquals("西湖", place.getTitle());
		assertTrue(place.isInfoWindowShown());
	}
}
