package cn.evvavel.bike;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.time.Duration;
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
	protected BikeServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = BikeServer.start(0);
		Dom.Path = server.url();
		Dom.UserApi = server.url() + "api";
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores a login as LoginTextActivity does (user 1 张三 has paid the deposit, user 2 李四 has not) and starts the app. */
	protected ActivityController<MainActivity> launch(int user) {
		String phone = "1380000000" + user;
		app.getSharedPreferences("person", 0).edit().putString("UserID", "" + user).putString("UserName", user == 1 ? "张三" : "李四")
				.putString("UserToKen", server.login(phone, "123456")).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s of real time at most). */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
