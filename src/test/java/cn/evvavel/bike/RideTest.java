/*
 * Runs the ride flow against the local server and a BikeLock built from the server's record of the
 * bike. scan draws the bike number's QR code into a camera preview frame, lets
 * MipcaActivityCapture decode it and hands the result back to MainActivity. unlock waits for the
 * ride banner and checks that the server marked the bike in use. assertRideEndsWithSummary waits
 * for the banner to go and for the server's first ride to be shown and closed. notifyFrame
 * bypasses the lock and broadcasts encrypted frames straight to the app.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import bikelock.BikeLock;
import bikeserver.BikeServer;
import cn.andhan.util.HexUtils;
import cn.andhan.util.SampleGattAttributes;

/** Scan, Bluetooth unlock, the ride, and its end. */
public class RideTest extends AppTest {
	private MainActivity main;
	/**
	 * Set by scan from the server's mac, key and password; some tests then change its flags or
	 * replace it.
	 */
	private BikeLock lock;

	/** Starts the app, scans the QR code of the bike through the camera and hands the result back. */
	private void scan(String number) throws Exception {
		BikeServer.Bike bike = server.bike(number);
		lock = new BikeLock(bike.mac, bike.key, bike.password);
		main = launch(1).get();
		// Waiting for the user name means the login data has loaded before the scan begins.
		idleUntil(() -> ((TextView) main.findViewById(R.id.tv_username)).getText().toString().equals("用户张三"));
		main.findViewById(R.id.ll_saoma_button).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		BitMatrix code = new QRCodeWriter().encode("https://bike.example/qr?id=" + number, BarcodeFormat.QR_CODE, 300, 300);
		// 640 × 480 × 3 / 2 = 460800 bytes, the size of a 4:2:0 preview frame, all of it set to
		// white first.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Only the first 640 × 480 bytes, the luminance plane, are written; the 300 × 300
				// code has its top-left corner at x 170, y 90, which centres it (170 + 300 + 170 =
				// 640, 90 + 300 + 90 = 480).
				frame[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 0xFF);
			}
		}
		// The result code is asserted straight after this call, so decoding must finish before it
		// returns.
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Delivers the capture's result intent to MainActivity as the answer to the scan request
		// it started.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	private void unlock(String number) throws Exception {
		scan(number);
		View banner = main.findViewById(R.id.yuxiaofei);
		idleUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(number, ((TextView) main.findViewById(R.id.alert_bh)).getText().toString());
		// The key the app uses for the lock must equal the server's key for this bike.
		assertArrayEquals(server.bike(number).key, SampleGattAttributes.key);
		assertTrue(server.bike(number).inUse);
	}

	private void assertRideEndsWithSummary() throws Exception {
		idleUntil(() -> main.findViewById(R.id.yuxiaofei).getVisibility() == View.GONE);
		TextView money = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_m);
		assertEquals("1.00骑行点", money.getText().toString());
		// The server's ride record changes after the summary appears, so the test waits for it
		// instead of reading it at once.
		idleUntil(() -> "1".equals(server.rides.get(0).isShow));
		assertEquals("1", server.rides.get(0).status);
	}

	@Test
	public void scanUnlocksRidesAndEndsWithSummary() throws Exception {
		unlock("10001");
		main = restart().get(); // the saved order shows the ride again
		assertEquals(View.VISIBLE, main.findViewById(R.id.yuxiaofei).getVisibility());

		Button over = main.findViewById(R.id.btn_over);
		over.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the confirmation must leave the ride running and the button's label unchanged.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束订单", over.getText().toString());
		over.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertRideEndsWithSummary();
	}

	@Test
	public void lockReportsEndTheRide() throws Exception {
		unlock("10004"); // offline: opened by Bluetooth alone
		// A lock that reports itself locked ends the ride without the end button being pressed.
		lock.locked = true;
		lock.reportState();
		assertRideEndsWithSummary();
	}

	@Test
	public void refusedBikeUploadsAFaultReport() throws Exception {
		scan("10005");
		// showedToast searches every toast shown, so a later toast cannot hide this one.
		idleUntil(() -> ShadowToast.showedToast("车辆维修中,开锁失败，故障已上传服务器"));
		assertEquals("10005", server.faults.get(0)[0]);
	}

	@Test
	public void lockFaultShowsTheError() throws Exception {
		scan("10002");
		// Set once scan has returned; the test then only waits for the error toast.
		lock.faulty = true;
		idleUntil(() -> ShadowToast.showedToast("开锁异常，请重试"));
	}

	@Test
	public void refusedUnlockClosesTheLoadingDialog() throws Exception {
		scan("10002");
		BikeServer.Bike bike = server.bike("10002");
		lock = new BikeLock(bike.mac, bike.key, new byte[6]); // not the server's password: the lock answers 05020101
		// The log line marks the start of the unlock; idling the looper after it lets the refusal
		// be handled before the dialog is checked.
		idleUntil(() -> logged("开始开锁"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A lock notification as the Bluetooth service hands it on: the frame AES-encrypted under the lock key, in hex. */
	private void notifyFrame(String hex) throws Exception {
		// ECB without padding encrypts only whole 16-byte blocks, with no chaining state between
		// them.
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SampleGattAttributes.key, "AES"));
		// copyOf pads the 4-byte frame with zero bytes to a single 16-byte block.
		byte[] frame = aes.doFinal(Arrays.copyOf(HexUtils.hexStringToBytes(hex), 16));
		// Sent as an app-wide broadcast that carries hex text, so MainActivity's receiver handles
		// it like data from the lock.
		app.sendBroadcast(new Intent("cn.evvavel..ACTION_BLE_REAL_DATA").putExtra("data", HexUtils.bytesToHexString(frame)));
		// Idling runs the receiver, so the assertions after each call see its log line or toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("rz").stream().anyMatch(log -> log.msg.equals(text));
	}

	@Test
	public void lockFramesAreReadByTheirPrefix() throws Exception {
		main = launch(1).pause().resume().get(); // back from another screen
		notifyFrame("020201FF");
		// Counting exact matches instead of testing for presence checks that the frame was handled
		// exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("rz").stream().filter(log -> log.msg.equals("获取电量失败")).count());
		notifyFrame("02020140");
		assertTrue(logged("当前电量：40"));
		notifyFrame("050F0100");
		assertEquals("锁已开启，请关锁之后重试", ShadowToast.getTextOfLatestToast());
		notifyFrame("05080101");
		assertEquals("锁已开启，请关锁之后重试", ShadowToast.getTextOfLatestToast());
		notifyFrame("05080100"); // ends the ride: with none, the server's refusal may be the latest toast
		assertTrue(ShadowToast.showedToast("锁已关闭"));
	}
}
