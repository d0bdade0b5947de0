/*
 * Starts the activity the app's manifest names as launcher, under Robolectric, and saves a PNG of
 * its window. The launch Intent from the package manager supplies the class name, which is loaded
 * by reflection and built with that same Intent. writeScreen then draws the window's decor view
 * into a bitmap of the same size and writes it losslessly as PNG.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, kept out of the default test run: mvn test -Dtest=StartApp runs the app's launcher
 * under Robolectric and writes a PNG of its screen to target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage finds the activity declared with the MAIN action and LAUNCHER
		// category.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		File png = new File("target/main-activity.png");
		writeScreen(activity, png);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + png.getAbsolutePath());
	}

	static void writeScreen(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size from the layout pass that setup ran; createBitmap
		// throws if either size is zero.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
