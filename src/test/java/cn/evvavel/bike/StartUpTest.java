/*
 * Launches MainActivity through AppTest's helpers, once with a stored login for user 1 and once
 * with none, and checks what it shows or starts.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import cn.andhan.service.BluetoothLeService;

/** Start-up with and without a stored login (a rejected one: LoginTest). */
public class StartUpTest extends AppTest {
	@Test
	public void storedLoginShowsTheUser() throws Exception {
		MainActivity main = launch(1).get();
		TextView name = main.findViewById(R.id.tv_username);
		// The name may be set only after later looper work, so the looper runs until it matches.
		idleUntil(() -> name.getText().toString().equals("用户张三"));
		assertTrue(main.findViewById(R.id.user_image).hasOnClickListeners());
	}

	@Test
	public void noStoredLoginOpensLogin() throws Exception {
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothLeService.class)); // the test's end destroys it with no service connected
		MainActivity main = launch((Intent) null).get();
		// Robolectric records the started intent without launching the activity.
		assertEquals(LoginTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
