/*
 * Drives LoginTextActivity and MainActivity against the local server that AppTest starts. The
 * tests cover a refused and an accepted login, logout, a token the server rejects, a server that
 * stops right after login, and the download offered when the server reports a newer version. The
 * login helper fills in user 1's phone and a password, clicks login, waits for either outcome and
 * returns the intent the screen started. Tests then launch that intent as MainActivity, so the app
 * runs as it would after a real login.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.andhan.dialog.SelfDialog;

/** A rejected token, login, logout, an unreachable server and the update offer made at login. */
public class LoginTest extends AppTest {
	/**
	 * Returns null when the login screen started nothing, as after a wrong password, so callers
	 * can tell a refusal from a success.
	 */
	private Intent login(String password) throws Exception {
		// Clears the toast record so the wait below cannot be met by a toast left over from an
		// earlier login in the same test.
		ShadowToast.reset();
		LoginTextActivity login = Robolectric.buildActivity(LoginTextActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Either outcome ends the wait: a success finishes the screen, while a refusal leaves it
		// open and shows a toast.
		idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void loginSavesTheUserAndLogoutClearsIt() throws Exception {
		assertEquals(null, login("wrong"));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		Intent started = login("123456");
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		SharedPreferences person = app.getSharedPreferences("person", 0);
		assertEquals("张三", person.getString("UserName", ""));

		MainActivity main = launch(started).get();
		main.findViewById(R.id.ll_close_button).performClick();
		// With x as the default, the check fails if the key is removed, so logout must store an
		// empty token rather than delete the key.
		assertEquals("", person.getString("UserToKen", "x"));
		assertEquals(LoginTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rejectedTokenOpensLogin() throws Exception {
		// No UserName is stored, and the token is not one the server issued, so the server refuses
		// the app's first request after launch.
		app.getSharedPreferences("person", 0).edit().putString("UserID", "1").putString("UserToKen", "expired").commit();
		MainActivity main = launch((Intent) null).get();
		idleUntil(main::isFinishing);
		assertEquals(LoginTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerClosesTheLoadingAndKeepsTheOffer() throws Exception {
		server.versionCode = 2;
		Intent started = login("123456");
		// Stopping the server after login makes every request MainActivity sends at launch fail.
		server.stop();
		launch(started);
		SelfDialog update = (SelfDialog) ShadowDialog.getLatestDialog();
		// Waiting for this dialog to close shows that the failed request still ends the loading
		// state.
		idleUntil(() -> !ShadowDialog.getShownDialogs().get(0).isShowing()); // the loading dialog
		update.findViewById(R.id.yes).performClick(); // no link to open yet
		// MainActivity.downloadLink was reset to null in setup and never arrived from the stopped
		// server, so clicking yes must leave the offer open.
		assertTrue(update.isShowing());
	}

	@Test
	public void newerServerVersionOffersTheDownload() throws Exception {
		server.versionCode = 2;
		MainActivity main = launch(login("123456")).get();
		SelfDialog update = (SelfDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件升级", ((TextView) update.findViewById(R.id.title)).getText().toString());
		String link = server.url() + "download/bike.apk";
		// The link reaches the app from the server only after launch, so the click waits until it
		// has been set.
		idleUntil(() -> link.equals(MainActivity.downloadLink));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.applicationInfo = new ApplicationInfo();
		// Registers a browser for exactly this view intent so the package manager can resolve it;
		// the assertions then check that the app wrapped the intent in a chooser.
		browser.activityInfo.packageName = browser.activityInfo.applicationInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
		update.findViewById(R.id.yes).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.parse(link), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		assertFalse(update.isShowing());
	}
}
