package cn.evvavel.bike;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bikeserver.BikeServer;
import cn.andhan.service.BluetoothLeService;
import cn.andhan.util.Dom;

/** Starts the server stand-in, points Dom at it and plays the host's part of binding the Bluetooth service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final long CAP = 60000;
	protected BikeServer server;
	protected Application app;
	private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = BikeServer.start(0);
		// a new process starts with the first values of the app's statics
		Dom.Lat = Dom.Lng = "0";
		Dom.ServerCode = Dom.W = Dom.H = 0;
		Dom.NotiKey = false;
		Dom.UserID = Dom.UserName = Dom.UserToKen = Dom.UserFace = "";
		Dom.AppMoney = Dom.YJMoney = "0.00";
		Dom.YJOrderNumber = Dom.YJPayType = Dom.AppProfit = Dom.AppHadProfit = "";
		Dom.UserAlipay = Dom.UserAlipayName = Dom.UserTName = Dom.UserIdCard = "";
		Dom.IsFree = Dom.FreesDate = Dom.FreeeDate = Dom.YuYueTimes = Dom.RenGouPrice = Dom.YJPrie = "";
		MainActivity.downloadLink = null;
		BluetoothLeService.write_characteristic = null;
		Field isFirst = MainActivity.class.getDeclaredField("isFirst"); // a new process starts with a first connection
		isFirst.setAccessible(true);
		isFirst.set(null, true);
		Dom.Path = server.url();
		Dom.UserApi = server.url() + "api";
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	@After
	public void stopServer() throws InterruptedException {
		for (ActivityController<MainActivity> controller : launched) {
			controller.pause().stop().destroy();
		}
		// the app's threads (a ride poll ends a second after its activity) end before the next test, so none reaches into it
		long end = System.currentTimeMillis() + CAP;
		while (appThreadsRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		server.stop();
	}

	/** Stores a login as LoginTextActivity does (user 1 张三 has paid the deposit, user 2 李四 has not) and starts the app. */
	protected ActivityController<MainActivity> launch(int user) {
		String phone = "1380000000" + user;
		app.getSharedPreferences("person", 0).edit().putString("UserID", "" + user).putString("UserName", user == 1 ? "张三" : "李四")
				.putString("UserToKen", server.login(phone, "123456")).commit();
		return launch((Intent) null);
	}

	/** Starts MainActivity as the system would; the test's end ends it. */
	protected ActivityController<MainActivity> launch(Intent intent) {
		launched.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		return launched.get(launched.size() - 1);
	}

	/** Ends the running app, as a new process would, and starts it again. */
	protected ActivityController<MainActivity> restart() throws InterruptedException {
		ActivityController<MainActivity> old = launched.remove(launched.size() - 1);
		old.pause().stop().destroy();
		if (old.get().runover != null) {
			old.get().runover.join();
		}
		return launch(Integer.parseInt(Dom.UserID));
	}

	/** Feeds GPS fixes at the bikes' place, a second of looper time apart, until the app has a position. */
	protected void locate() throws InterruptedException {
		LocationManager manager = app.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		fix.setAccuracy(5);
		long end = System.currentTimeMillis() + CAP;
		while (Dom.Lat.equals("0") && System.currentTimeMillis() < end) {
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertFalse("no fix", Dom.Lat.equals("0"));
	}

	/** Runs the main looper until no thread of MainActivity's runs or waits to run, so no reload started so far can still draw. */
	protected static void settle() throws InterruptedException {
		idleUntil(() -> !appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean appThreadsRunning() {
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(AppTest::isAppThread);
	}

	private static boolean isAppThread(Map.Entry<Thread, StackTraceElement[]> thread) {
		if (thread.getKey() == Thread.currentThread()) {
			return false;
		}
		if (thread.getValue().length == 0) { // started, not yet running
			return thread.getKey().getName().startsWith("Thread-");
		}
		return Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(MainActivity.class.getName()));
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds (a minute of real time at most, for a busy machine). */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + CAP;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
