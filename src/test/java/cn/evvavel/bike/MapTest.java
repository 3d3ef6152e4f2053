package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import bikeserver.BikeServer;
import cn.andhan.util.Dom;

/** The map's fixes, nearby bikes and its two buttons. */
public class MapTest extends AppTest {
	/** The five bikes' places, converted from GPS to the map's GCJ-02. */
	private List<DPoint> bikePlaces() throws Exception {
		List<DPoint> places = new ArrayList<>();
		for (int n = 1; n <= 5; n++) {
			BikeServer.Bike bike = server.bike("1000" + n);
			CoordinateConverter converter = new CoordinateConverter(app);
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(new DPoint(bike.lat, bike.lng));
			places.add(converter.convert());
		}
		return places;
	}

	/** How many of the places have a marker. */
	private static long drawn(AMap map, List<DPoint> places) {
		return places.stream().filter(place -> map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - place.getLatitude()) < 1e-9
				&& Math.abs(m.getPosition().longitude - place.getLongitude()) < 1e-9)).count();
	}

	private static boolean shows(AMap map, List<DPoint> places, int bikes) {
		return drawn(map, places) == bikes && ("周围共找到" + bikes + "辆车").equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixLoadsBikesAndCameraStopsReloadThem() throws Exception {
		MainActivity main = launch(1).get();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		List<DPoint> places = bikePlaces();
		locate();
		assertNotEquals("30.2741", Dom.Lat); // converted to the map's GCJ-02
		idleUntil(() -> drawn(map, places) == 5); // the first fix's load
		settle(); // the first fixes' reloads overlap (a bike may be drawn twice, the count be off), as the app has it
		assertEquals(17f, map.getCameraPosition().zoom, 0.6f);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 17));
		idleUntil(() -> shows(map, places, 0));

		main.findViewById(R.id.button1).performClick();
		idleUntil(() -> shows(map, places, 5));
		assertEquals(Double.parseDouble(Dom.Lat), map.getCameraPosition().target.latitude, 1e-9);

		main.findViewById(R.id.button2).performClick();
		assertEquals("刷新车辆中..", ShadowToast.getTextOfLatestToast());
	}
}
