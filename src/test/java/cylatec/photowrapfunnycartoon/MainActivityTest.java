/*
 * Robolectric tests of MainActivity's two ways to get a photo. Gallery picks are served by
 * registering a JPEG stream on the content resolver for a content Uri, camera shots by writing a
 * JPEG to the file Uri the activity passed as EXTRA_OUTPUT. Both then deliver a result through
 * ShadowActivity.receiveResult and check that ImageSet opens with an RGB_565 Glob.startBmp whose
 * left is red and right blue. A third test checks the toast for a cancelled pick and for a camera
 * that wrote nothing.
 */
package cylatec.photowrapfunnycartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance of the class for each test method, so every test gets its own
	 * activity and shadow.
	 */
	MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	ShadowActivity shadow = shadowOf(main);

	/**
	 * The device's media scanner, which Android asks to turn the camera's file:// output into a
	 * content Uri when an app targeting an SDK below 30 starts the camera.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call, whatever the method and arguments, with the same content Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// The provider is registered under MediaStore's authority before each test, so starting
		// the camera finds it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	private static byte[] jpeg(Bitmap photo) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG colour loss small enough for the 200 and 50 colour thresholds
		// checked later.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private ShadowActivity.IntentForResult pick(int buttonId) {
		main.findViewById(buttonId).performClick();
		// Returns the Intent and request code that the click started, taken off Robolectric's
		// queue.
		return shadow.getNextStartedActivityForResult();
	}

	private void assertImageSetOpensWith(Bitmap photo) {
		assertEquals(ImageSet.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		// JPEG changes exact colours, so the checks use thresholds on pixels 5 in from the left
		// and right edges: one mostly red, the other mostly blue.
		assertEquals(Bitmap.Config.RGB_565, Glob.startBmp.getConfig());
		assertEquals(photo.getWidth(), Glob.startBmp.getWidth());
		int left = Glob.startBmp.getPixel(5, 5), right = Glob.startBmp.getPixel(photo.getWidth() - 5, 5);
		assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
		assertTrue(Color.blue(right) > 200 && Color.red(right) < 50);
	}

	@Test
	public void galleryPickOpensImageSetWithThePhoto() {
		Bitmap photo = Screens.photo(60, 80);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(main.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(jpeg(photo)));

		ShadowActivity.IntentForResult request = pick(R.id.pick_gallery_button);
		assertEquals(101, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The result Intent carries the registered Uri as its data, which MainActivity opens
		// through the content resolver.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));

		assertImageSetOpensWith(photo);
	}

	@Test
	public void cameraShotOpensImageSetWithThePhoto() throws Exception {
		ShadowActivity.IntentForResult request = pick(R.id.pick_camera_button);
		assertEquals(202, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// A file Uri, so the test can write the camera's output straight to its path.
		assertEquals("file", main.imgUri.getScheme());
		Bitmap photo = Screens.photo(40, 30);
		try (FileOutputStream out = new FileOutputStream(main.imgUri.getPath())) {
			out.write(jpeg(photo));
		}
		// A null data Intent is enough here, since the camera branch reads only the file.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);

		assertImageSetOpensWith(photo);
	}

	@Test
	public void cancelledOrUnreadablePickToastsAndStays() {
		Glob.startBmp = null;
		// A cancelled gallery pick only toasts and leaves startBmp at null.
		shadow.receiveResult(pick(R.id.pick_gallery_button).intent, Activity.RESULT_CANCELED, null);
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());

		// The camera was left without writing its file.
		ShadowToast.reset();
		// RESULT_OK with no file written: decoding gives null, so the same toast appears and
		// startBmp stays null.
		shadow.receiveResult(pick(R.id.pick_camera_button).intent, Activity.RESULT_OK, null);
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Glob.startBmp);
	}
}
