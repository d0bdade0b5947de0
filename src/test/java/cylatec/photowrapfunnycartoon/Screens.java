package cylatec.photowrapfunnycartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a photo, touches, and waiting for the screens' AsyncTasks.
 */
class Screens {

	/** A photo whose left half is red and right half blue. */
	static Bitmap photo(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		for (int x = width / 2; x < width; x++)
			for (int y = 0; y < height; y++)
				photo.setPixel(x, y, Color.BLUE);
		return photo;
	}

	/** Runs the main looper until done holds, letting background work finish. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("screen never got ready", done.getAsBoolean());
	}

	/** The screen opened the other one, and finished; returns the Intent it used. */
	static Intent assertOpenedAndFinished(Activity screen, Class<?> opened) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		return intent;
	}

	static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** One touch event, then 50 ms of the app's time for layout and drawing. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger put down at (x, y), moved by (dx, dy) and lifted. */
	static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** The same drag as the screen gets it: through the window, starting at (x, y) in the view. */
	static void dragThroughWindow(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		drag(view.getRootView(), at[0] + x, at[1] + y, dx, dy);
	}
}
