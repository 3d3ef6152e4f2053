/*
 * Checks the side menu's position through the main layout's left margin, which is 0 when the menu
 * is shut and the left panel's width when it is open. Synthetic touches and back key presses drive
 * the menu. The exit test swaps in a JVM security manager so that the app's exit call throws
 * instead of ending the test run.
 */
package cn.evvavel.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The side menu by drag, by the avatar button and by back; back twice exits. */
public class MenuTest extends AppTest {
	private MainActivity main;

	private int menuOffset() {
		return ((RelativeLayout.LayoutParams) main.findViewById(R.id.mainLayout).getLayoutParams()).leftMargin;
	}

	/**
	 * Each event takes the current uptime as both its down time and its event time and a fixed y
	 * of 300, so only x varies between calls.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
	}

	/**
	 * Sends both the down and the up event so the activity sees a complete back press.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuSlidesOpenAndShut() throws Exception {
		main = launch(1).get();
		int width = main.findViewById(R.id.leftLayout).getLayoutParams().width;
		View slide = main.findViewById(R.id.layoutSlideMenu);
		touch(slide, MotionEvent.ACTION_DOWN, 10);
		touch(slide, MotionEvent.ACTION_MOVE, 60);
		touch(slide, MotionEvent.ACTION_MOVE, 110);
		touch(slide, MotionEvent.ACTION_UP, 110);
		idleUntil(() -> menuOffset() == width); // past half its width, the drag snaps open

		back();
		idleUntil(() -> menuOffset() == 0);

		View more = main.findViewById(R.id.ivMore);
		touch(more, MotionEvent.ACTION_DOWN, 20);
		touch(more, MotionEvent.ACTION_UP, 20);
		idleUntil(() -> menuOffset() == width);
	}

	@Test
	public void backTwiceExits() throws Exception {
		main = launch(1).get();
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// checkPermission is left empty so every other check passes, while checkExit throws, so
		// System.exit comes back as a SecurityException that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so a failed assertion cannot leave the manager installed for
			// later tests.
			System.setSecurityManager(null);
		}
	}
}
