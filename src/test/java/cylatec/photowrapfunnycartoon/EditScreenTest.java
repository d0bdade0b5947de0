/*
 * Robolectric tests that drive Edit_Screen through its buttons and touches, then check what
 * results: the meshes it hands to Animation_Play, the pixels its warp view draws, the saved file
 * and the activities it starts. Each test starts from openWithAPlacedPhoto, which must set
 * Glob.endBmp before the screen is opened, as the crop test also does when it reopens. play() is
 * the main probe: it clicks play and returns the rest and warped meshes from the intent, so
 * comparing two play() results shows what a stroke moved. Tests that need an unwarped mesh reopen
 * the screen.
 */
package cylatec.photowrapfunnycartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

	/**
	 * The vertices are stored row by row, so a vertex's index is row * 91 + column; MIDDLE is row
	 * 60, column 45, giving 5505.
	 */
	static final int COLUMNS = 91, ROWS = 121;
	// The mesh vertex at the middle of the photo, and ones 9 and 28 columns to its right.
	static final int MIDDLE = 60 * COLUMNS + 45, NEAR = MIDDLE + 9, FAR = MIDDLE + 28;

	ActivityController<Edit_Screen> opened;
	Edit_Screen screen;
	View warpView;

	/** ImageSet's capture: a 160 x 220 photo with transparent bands left and right. */
	@Before
	public void openWithAPlacedPhoto() throws Exception {
		// The photo is drawn at x 80, so it spans x 80 to 240 and its middle is at 160, 110; frame
		// x minus 80 is the x in the cropped save.
		Glob.endBmp = Bitmap.createBitmap(320, 220, Bitmap.Config.ARGB_8888);
		new Canvas(Glob.endBmp).drawBitmap(Screens.photo(160, 220), 80, 0, null);
		open();
	}

	private void open() throws InterruptedException {
		opened = Robolectric.buildActivity(Edit_Screen.class).setup();
		screen = opened.get();
		final FrameLayout holder = screen.findViewById(R.id.mainImageHolder);
		// The warp view is waited for rather than read at once, and it must be the holder's only
		// child.
		Screens.idleUntil(() -> holder.getChildCount() == 1);
		warpView = holder.getChildAt(0);
	}

	/**
	 * A mesh is a flat list of x, y pairs, so vertex v has its x at 2v and its y at 2v + 1;
	 * MIDDLE's x is at 11010.
	 */
	private static float x(float[] mesh, int vertex) {
		return mesh[vertex * 2];
	}

	private static float y(float[] mesh, int vertex) {
		return mesh[vertex * 2 + 1];
	}

	/** Plays, and returns what Animation_Play is handed: {rest mesh, warped mesh}. */
	private float[][] play() throws InterruptedException {
		Thread.sleep(100); // lets a warp of the view's own thread finish
		screen.findViewById(R.id.play_video).performClick();
		// Robolectric hands each started intent out once, so every play() call reads the intent
		// from its own click.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Animation_Play.class.getName(), intent.getComponent().getClassName());
		return new float[][] { intent.getFloatArrayExtra("src").clone(),
				intent.getFloatArrayExtra("dst").clone() };
	}

	/**
	 * A down and an up at one point, with no move in between, give a single dab.
	 */
	private void tap(float x, float y) {
		Screens.touch(warpView, MotionEvent.ACTION_DOWN, x, y);
		Screens.touch(warpView, MotionEvent.ACTION_UP, x, y);
	}

	private int background(int id) {
		// Returns the drawable resource the button's background was made from, which is how these
		// tests tell a pressed tool from an unpressed one.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private Bitmap drawn() {
		// The bitmap is the same size as Glob.endBmp, so its pixel coordinates match the frame set
		// up above.
		Bitmap picture = Bitmap.createBitmap(320, 220, Bitmap.Config.ARGB_8888);
		warpView.draw(new Canvas(picture));
		return picture;
	}

	@Test
	public void moveToolSmudgesThePictureAlongTheStroke() throws Exception {
		// Move starts selected, and pixel 163, 110, just right of the photo's middle, is blue
		// before any stroke.
		assertEquals(R.drawable.smudge_presed, background(R.id.move));
		assertEquals(Color.BLUE, drawn().getPixel(163, 110));
		float[][] rest = play();

		// After this stroke from the middle, the middle vertex must be more than 3 to the right
		// and more than 2 lower, and the same pixel must read red.
		Screens.drag(warpView, 160, 110, 12, 9);

		float[][] warped = play();
		assertTrue(x(warped[1], MIDDLE) - x(rest[1], MIDDLE) > 3);
		assertTrue(y(warped[1], MIDDLE) - y(rest[1], MIDDLE) > 2);
		assertEquals(Color.RED, drawn().getPixel(163, 110));
	}

	@Test
	public void eachToolWarpsItsOwnWay() throws Exception {
		int[][] tools = { { R.id.grow, R.drawable.bloat_presed }, { R.id.shrink, R.drawable.plucker_presed },
				{ R.id.twirl, R.drawable.leftsgril_presed }, { R.id.twirlcw, R.drawable.rightsgril_presed },
				{ R.id.remove, R.drawable.eraser_presed } };
		// How far the vertex right of the touch moves from rest; remove works on twirlcw's warp.
		float[] dx = new float[5], dy = new float[5];
		for (int i = 0; i < tools.length; i++) {
			// Only indexes 0 to 3 reopen the screen, so index 4 keeps the screen that index 3
			// warped.
			if (i < 4)
				open();
			screen.findViewById(tools[i][0]).performClick();
			assertEquals(tools[i][1], background(tools[i][0]));
			// Picking any of these tools unpresses move.
			assertEquals(R.drawable.smudge_unpresed, background(R.id.move));
			tap(160, 110);
			float[][] mesh = play();
			// NEAR is 9 columns right of the tap. Grow and shrink show up in x, and the two twirls
			// show up in y, which grows downward.
			dx[i] = x(mesh[1], NEAR) - x(mesh[0], NEAR);
			dy[i] = y(mesh[1], NEAR) - y(mesh[0], NEAR);
		}
		assertTrue("grow pushes away", dx[0] > 0.5);
		assertTrue("shrink pulls in", dx[1] < -0.5);
		assertTrue("twirl turns one way", dy[2] > 0.5);
		assertTrue("twirlcw the other", dy[3] < -0.5);
		// Remove must undo more than half of twirlcw's shift.
		assertTrue("remove goes back toward rest", Math.abs(dy[4]) < Math.abs(dy[3]) / 2);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void radiusButtonsSetTheBrushSize() throws Exception {
		// Each row holds a button, a value and its pressed drawable; under xhdpi the expected
		// radius is twice the value, so 66 gives 132.
		int[][] buttons = { { R.id.radius_extra_small, 66, R.drawable.extrasmall_onclick },
				{ R.id.radius_small, 99, R.drawable.small_onclick }, { R.id.radius_medium, 132, R.drawable.medium_onclick },
				{ R.id.radius_large, 165, R.drawable.large_onclick },
				{ R.id.radius_extra_large, 198, R.drawable.extralarge_onclick } };
		assertEquals(R.drawable.extrasmall_onclick, background(R.id.radius_extra_small));
		for (int[] button : buttons) {
			screen.findViewById(button[0]).performClick();
			assertEquals(button[1] * 2, Edit_Screen.radius);
			assertEquals(button[2], background(button[0]));
		}
		// Extra large was pressed last, so extra small is back on its plain drawable.
		assertEquals(R.drawable.extrasmall, background(R.id.radius_extra_small));
	}

	@Test
	public void biggerBrushWarpsAWiderArea() throws Exception {
		screen.findViewById(R.id.grow).performClick();
		float[][] before = play();
		tap(160, 110);
		float[][] small = play();
		// With the default extra small brush, FAR, 28 columns from the tap, moves less than 0.05.
		assertTrue(x(small[1], FAR) - x(before[1], FAR) < 0.05);

		screen.findViewById(R.id.radius_extra_large).performClick();
		tap(160, 110);
		float[][] large = play();
		// The extra large tap at the same point moves FAR more than 1 further.
		assertTrue(x(large[1], FAR) - x(small[1], FAR) > 1);
	}

	@Test
	public void meshBorderStaysPut() throws Exception {
		screen.findViewById(R.id.grow).performClick();
		screen.findViewById(R.id.radius_extra_large).performClick();
		// These taps land close to the bottom-left, bottom-right and top edges, with the largest
		// brush.
		tap(10, 200);
		tap(310, 200);
		tap(160, 5);
		float[][] mesh = play();
		for (int row = 0; row < ROWS; row++)
			for (int column = 0; column < COLUMNS; column++)
				if (row == 0 || column == 0 || row == ROWS - 1 || column == COLUMNS - 1) {
					int v = row * COLUMNS + column;
					// Every border vertex must match its rest position exactly, with a delta of 0.
					assertEquals("row " + row + " column " + column, x(mesh[0], v), x(mesh[1], v), 0);
					assertEquals("row " + row + " column " + column, y(mesh[0], v), y(mesh[1], v), 0);
				}
		// Row 100, column 3 lies just inside the border near the first tap and must move, which
		// shows the taps did warp.
		assertTrue(x(mesh[1], 100 * COLUMNS + 3) != x(mesh[0], 100 * COLUMNS + 3));
	}

	@Test
	public void playAnimatesThePhotoBetweenRestAndWarp() throws Exception {
		screen.findViewById(R.id.grow).performClick();
		tap(160, 110);
		screen.findViewById(R.id.play_video).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		float[] src = intent.getFloatArrayExtra("src").clone(), dst = intent.getFloatArrayExtra("dst").clone();
		float warp = x(dst, NEAR) - x(src, NEAR);
		assertTrue(warp > 1);

		// Rest, warped after a second, and back at rest after another.
		Animation_Play player = Robolectric.buildActivity(Animation_Play.class, intent).setup().get();
		assertEquals(x(src, NEAR), x(player.verts, NEAR), warp / 10);
		// Animation_Play takes the elapsed time modulo 2000 and uses t = time / 1000 below 1000,
		// and (2000 - time) / 1000 after that. So 1000 ms gives t = 1, the warped mesh, and 2000
		// ms gives t = 0, rest again. The warp / 10 tolerance allows for frames being posted 40 ms
		// apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(x(dst, NEAR), x(player.verts, NEAR), warp / 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(x(src, NEAR), x(player.verts, NEAR), warp / 10);

		View view = player.findViewById(android.R.id.content);
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		// x 100 lies in the photo, left of its middle, and reads red in the rest frame.
		assertEquals(Color.RED, frame.getPixel(100, 100));
	}

	@Test
	public void saveWritesTheWarpedPhotoAndShowsIt() throws Exception {
		Screens.drag(warpView, 160, 110, 12, 9);
		screen.findViewById(R.id.save_image).performClick();

		File[] saved = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// A size of 160 x 220 shows that the transparent bands were cropped off, leaving the photo
		// alone.
		assertEquals(160, image.getWidth());
		assertEquals(220, image.getHeight());
		// The smudge carried red over the middle line.
		assertTrue(Color.red(image.getPixel(83, 110)) > 200);
		// JPEG is lossy, so the channels are checked against 200 rather than for exact colours.
		assertTrue(Color.blue(image.getPixel(150, 110)) > 200);
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());

		Intent shown = Screens.assertOpenedAndFinished(screen, My_Creation.class);
		My_Creation creation = Robolectric.buildActivity(My_Creation.class, shown).setup().get();
		// The activity must show the very bitmap instance Edit_Screen holds.
		assertSame(Edit_Screen.finalEditedBitmap, ((BitmapDrawable) creation.savedImage.getDrawable()).getBitmap());
	}

	@Test
	public void cropFindsTheOpaqueAreaOrNothing() throws Exception {
		Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		frame.setPixel(10, 5, Color.GREEN);
		frame.setPixel(19, 20, Color.GREEN);
		// The opaque pixels at 10, 5 and 19, 20 bound the crop: width 19 - 10 + 1 = 10, height 20
		// - 5 + 1 = 16, with 10, 5 at its top left.
		Bitmap cropped = screen.CropBitmapTransparency(frame);
		assertEquals(10, cropped.getWidth());
		assertEquals(16, cropped.getHeight());
		assertEquals(Color.GREEN, cropped.getPixel(0, 0));

		frame.eraseColor(Color.TRANSPARENT);
		// A frame with no opaque pixel gives null.
		assertNull(screen.CropBitmapTransparency(frame));

		// With nothing to save, save reports the failure instead of "Image Saved".
		Glob.endBmp = frame;
		open();
		screen.findViewById(R.id.save_image).performClick();
		// The toast carries the exception's text, and finalEditedBitmap stays null.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
		assertNull(Edit_Screen.finalEditedBitmap);
	}

	@Test
	public void closingTheScreenEndsTheWarpViewsThread() throws Exception {
		// Reflection reads the view's private warpThread field, so renaming that field breaks this
		// test.
		Field field = warpView.getClass().getDeclaredField("warpThread");
		field.setAccessible(true);
		Thread warpThread = (Thread) field.get(warpView);
		assertTrue(warpThread.isAlive());
		opened.pause().stop().destroy();
		// Waits up to a second for the thread to end after destroy.
		warpThread.join(1000);
		assertFalse(warpThread.isAlive());
	}

	@Test
	public void galleryButtonAndBackKeyOpenMainActivity() throws Exception {
		screen.findViewById(R.id.pick_gallery).performClick();
		// The gallery button must start MainActivity and finish this screen.
		Screens.assertOpenedAndFinished(screen, MainActivity.class);

		// A fresh screen is opened because the first one has finished.
		open();
		Screens.pressBack(screen);
		Screens.assertOpenedAndFinished(screen, MainActivity.class);
	}
}
