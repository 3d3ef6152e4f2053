package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.andhan.util.Dom;

/** Job 3: the map's fixes, nearby bikes and its two buttons. */
public class MapTest extends AppTest {
	@Test
	public void fixLoadsBikesAndCameraStopsReloadThem() throws Exception {
		MainActivity main = launch(1).get();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		locate();
		assertNotEquals("30.2741", Dom.Lat); // converted to the map's GCJ-02
		idleUntil(() -> map.getMarkers().size() == 5 && "周围共找到5辆车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(17f, map.getCameraPosition().zoom, 0.6f);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 17));
		idleUntil(() -> map.getMarkers().isEmpty() && "周围共找到0辆车".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.button1).performClick();
		idleUntil(() -> map.getMarkers().size() == 5);
		assertEquals(Double.parseDouble(Dom.Lat), map.getCameraPosition().target.latitude, 1e-9);

		main.findViewById(R.id.button2).performClick();
		assertEquals("刷新车辆中..", ShadowToast.getTextOfLatestToast());
	}
}
