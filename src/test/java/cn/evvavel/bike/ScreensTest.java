/*
 * Opens the screens reached from MainActivity's menu and buttons and checks what they show. User 2
 * takes the unpaid-deposit path and user 1 takes the rest. start waits until the deposit price has
 * been fetched and the avatar is clickable; open then clicks a view and builds whichever activity
 * that click asked for. The trips test creates a ride directly through the server API with the
 * stored token. The avatar test passes pick and crop results back to MainActivity, then restarts
 * the app to see the uploaded face load.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alipay.sdk.pay.AlipayActivity;
import cn.andhan.util.Dom;

/** Deposit, the menu's screens, profile and avatar, accident report. */
public class ScreensTest extends AppTest {
	private MainActivity main;

	private void start(int user) throws Exception {
		main = launch(user).get();
		// The deposit price and the avatar's click listener are both set only after launch's
		// requests, so waiting for both means the screens below see the loaded user.
		idleUntil(() -> !Dom.YJPrie.equals("") && main.findViewById(R.id.user_image).hasOnClickListeners());
	}

	/** Clicks the view and starts the screen it asks for, as the system would. */
	private Activity open(int id) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		try {
			// The class is looked up from the intent's component, so any activity can be opened; a
			// class that cannot be found fails the test as an assertion.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void noDepositOpensThePaymentWhichStaysUnpaid() throws Exception {
		start(2);
		Activity pay = open(R.id.ll_saoma_button);
		assertTrue(pay instanceof AlipayActivity);
		// User 2 has not paid the deposit, so the scan button leads to the payment screen for the
		// deposit instead of the camera.
		assertEquals("99", pay.getIntent().getStringExtra("amount"));
		assertTrue(text(pay, R.id.tv_order).startsWith("支付押金"));
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuScreensShowTheirData() throws Exception {
		start(1);
		assertEquals("余额：10.00 元\n押金：99.00 元", text(open(R.id.ll_qianbao_button), R.id.tv_info));
		assertTrue(text(open(R.id.ll_guanyu_button), R.id.tv_info).endsWith("版本 1.0"));

		Activity trips = open(R.id.ll_xingcheng_button);
		idleUntil(() -> text(trips, R.id.tv_info).equals("暂无行程"));
		// These two requests open and then close a ride on bike 10001 directly on the server, so
		// the second trips screen has one trip to list.
		new URL(Dom.UserApi + "?cmd=macopenlock&deviceid=10001&logintoken=" + Dom.UserToKen).openStream().close();
		new URL(Dom.UserApi + "?cmd=appcloserid&logintoken=" + Dom.UserToKen).openStream().close();
		// A fresh trips screen is opened because the first one loaded its list before the ride
		// existed.
		Activity trips2 = open(R.id.ll_xingcheng_button);
		idleUntil(() -> text(trips2, R.id.tv_info).endsWith("1分钟  1.00元\n"));

		WebView guide = open(R.id.ll_zhinan_button).findViewById(R.id.webview);
		String page = shadowOf(guide).getLastLoadedUrl();
		assertEquals(Dom.Path + "share?type=help", page);

		main.findViewById(R.id.ll_fenxiang_button).performClick();
		// The share button starts a chooser, so the send intent checked is the one wrapped inside
		// it.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("骑单车"));
	}

	@Test
	public void avatarOpensTheProfileAndUploadsAPickedPicture() throws Exception {
		// Set before start so the app sees mounted external storage from launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(1);
		assertTrue(text(open(R.id.user_image), R.id.tv_info).contains("身份证号：330100199001010011"));

		main.findViewById(R.id.user_image).performLongClick();
		// Item 0 of the long-press dialog is the one that starts the gallery pick, as the next
		// assertion checks.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a picked image's content URI; MainActivity answers by asking for a crop of it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 300 × 300 bitmap under data, and the upload of that bitmap is
		// what produces the success toast.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new launch must fetch the avatar again, so a changed drawable shows that the upload
		// was stored on the server.
		ImageView avatar = restart().get().findViewById(R.id.user_image);
		Drawable placeholder = avatar.getDrawable();
		idleUntil(() -> avatar.getDrawable() != placeholder); // the uploaded face, loaded from Dom.Path
	}

	@Test
	public void accidentReportIsSentAndAnEmptyOneRefused() throws Exception {
		start(1);
		Activity report = open(R.id.bt_shigu);
		// Submitting with both fields empty is refused with a toast.
		report.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写车辆编号和事故描述", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_bh)).setText("10003");
		((EditText) report.findViewById(R.id.et_content)).setText("刹车失灵");
		report.findViewById(R.id.bt_submit).performClick();
		idleUntil(() -> "故障已上报".equals(ShadowToast.getTextOfLatestToast()));
		// The first fault entry's second element holds the description that was typed in.
		assertEquals("刹车失灵", server.faults.get(0)[1]);
	}
}
