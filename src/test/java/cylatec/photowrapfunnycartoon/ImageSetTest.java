/*
 * Robolectric tests of ImageSet, where the picked photo is shown and a guide frame shaped like
 * Edit_Screen's holder is dragged and resized over it before Done captures the picture into
 * Glob.endBmp. The screen runs at 360 x 800 dp with a 300 x 400 red-and-blue photo, and setup
 * waits until the frame layout holds both the photo and the guide. The guide's first child is the
 * draggable picture and its second the resize handle. The tests read the guide's place from its
 * layout margins and check the limits that keep it inside the image and the crop area.
 */
package cylatec.photowrapfunnycartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ImageSetTest {

	ImageSet screen;
	View crop;
	RelativeLayout guide;

	@Before
	public void openWithAPhoto() throws Exception {
		// Glob's first-run holder size, which an earlier Edit_Screen test may have measured over.
		Glob.holderWidth = 480;
		Glob.holderHeight = 680;
		Glob.startBmp = Screens.photo(300, 400);
		screen = Robolectric.buildActivity(ImageSet.class).setup().get();
		crop = screen.findViewById(R.id.cropImage);
		final RelativeLayout frame = screen.findViewById(R.id.frame_relative_main);
		// The guide is added after setup, so the test waits until the frame holds the photo and
		// the guide.
		Screens.idleUntil(() -> frame.getChildCount() == 2);
		guide = (RelativeLayout) frame.getChildAt(1);
	}

	private RelativeLayout.LayoutParams at() {
		// The guide's position is kept in its RelativeLayout margins, so leftMargin and topMargin
		// show where a drag put it.
		return (RelativeLayout.LayoutParams) guide.getLayoutParams();
	}

	private void assertGuideAt(int left, int top) {
		assertEquals(left, at().leftMargin);
		assertEquals(top, at().topMargin);
	}

	@Test
	public void guideIsPlacedOnThePhotoAndFollowsDragAndHandle() {
		// The guide starts half the crop width wide, with height scaled by 680 / 480 from Glob's
		// holder size, and a quarter of the crop width in from the left, which centres it.
		assertEquals(crop.getWidth() / 2, guide.getWidth());
		assertEquals((int) (crop.getWidth() / 2 * 680f / 480), guide.getHeight());
		assertEquals(crop.getWidth() / 4, guide.getLeft());
		assertTrue(guide.getTop() >= 0 && guide.getBottom() <= crop.getHeight());

		// The handle grows the guide by half the summed drag, height by the holder's ratio.
		int left = guide.getLeft(), top = guide.getTop(), width = guide.getWidth();
		// The drag of (10, 30) sums to 40, so the width grows by 20 while left and top stay put:
		// the handle grows the guide toward the bottom right.
		Screens.dragThroughWindow(guide.getChildAt(1), 5, 5, 10, 30);
		assertEquals(width + 20, guide.getWidth());
		assertEquals((int) (guide.getWidth() * 680f / 480), guide.getHeight(), 1);
		assertEquals(left, guide.getLeft());
		assertEquals(top, guide.getTop());

		// Dragging the picture by (30, -40) moves the guide by exactly those amounts.
		Screens.dragThroughWindow(guide.getChildAt(0), 10, 10, 30, -40);
		assertEquals(left + 30, guide.getLeft());
		assertEquals(top - 40, guide.getTop());
		// Only the guide was brought to the front; the screen's own views keep their order.
		RelativeLayout main = screen.findViewById(R.id.mainLayout);
		assertSame(screen.findViewById(R.id.back), main.getChildAt(0));
	}

	@Test
	public void dragKeepsTheGuideInsideTheImage() {
		View image = screen.findViewById(R.id.iv_photo);
		// The largest margins the guide may take are the image size minus the guide size on each
		// axis.
		int right = image.getWidth() - guide.getWidth(), bottom = image.getHeight() - guide.getHeight();
		int top = at().topMargin;

		// Each 1000-unit drag overshoots, so the guide stops against the edge it was pushed
		// toward.
		Screens.drag(guide.getChildAt(0), 0, 0, 1000, 0);
		assertGuideAt(right, top);
		Screens.drag(guide.getChildAt(0), 0, 0, -1000, 1000);
		assertGuideAt(0, bottom);
		Screens.drag(guide.getChildAt(0), 0, 0, 1000, 1000);
		assertGuideAt(right, bottom);

		// Past the top left corner the guide stops at 0, and dragging back moves it from there.
		View picture = guide.getChildAt(0);
		Screens.touch(picture, MotionEvent.ACTION_DOWN, 0, 0);
		Screens.touch(picture, MotionEvent.ACTION_MOVE, -2000, -2000);
		assertGuideAt(0, 0);
		// From the clamped corner, the further move of (10, 5) past the previous touch lands the
		// guide at (10, 5).
		Screens.touch(picture, MotionEvent.ACTION_MOVE, -1990, -1995);
		Screens.touch(picture, MotionEvent.ACTION_UP, -1990, -1995);
		assertGuideAt(10, 5);
	}

	@Test
	public void handleKeepsTheGuideAtLeast100WideAndInsideTheCropArea() {
		// Shrinking stops at the 100-pixel minimum width, and the height follows as (int) (100 *
		// 680 / 480) = 141.
		Screens.drag(guide.getChildAt(1), 0, 0, -500, -500);
		assertEquals(100, guide.getWidth());
		assertEquals((int) (100 * 680f / 480), guide.getHeight());

		// A 1000-unit grow would carry the guide past the crop area, and the guide stays 100 wide
		// in both the view and its layout params.
		Screens.drag(guide.getChildAt(1), 0, 0, 1000, 1000);
		assertEquals(100, guide.getWidth());
		assertEquals(100, at().width);
	}

	@Test
	public void doneCapturesThePhotoIntoEndBmpAndOpensEditScreen() {
		ImageView photo = screen.findViewById(R.id.iv_photo);
		// iv_photo shows the picked bitmap itself.
		assertSame(Glob.startBmp, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		// The photo fits the width and leaves a transparent band above it...
		int bandY = (crop.getHeight() - 400 * crop.getWidth() / 300) / 4;
		assertTrue(bandY > 0);
		// ...until a double tap zooms it (PhotoViewAttacher).
		for (int tap = 0; tap < 2; tap++) {
			Screens.touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
			Screens.touch(photo, MotionEvent.ACTION_UP, 100, 100);
		}
		// CANCEL ends the gesture, and a second of idling lets the double-tap zoom settle before
		// capturing.
		Screens.touch(photo, MotionEvent.ACTION_CANCEL, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		screen.findViewById(R.id.doneBtn).performClick();

		// endBmp covers the whole crop area, not just the guide.
		assertEquals(crop.getWidth(), Glob.endBmp.getWidth());
		assertEquals(crop.getHeight(), Glob.endBmp.getHeight());
		// After the zoom, row bandY holds red photo pixels where the transparent band was.
		assertEquals(Color.RED, Glob.endBmp.getPixel(5, bandY));
		// Under the guide it is still the photo alone.
		assertEquals(Color.BLUE, Glob.endBmp.getPixel(guide.getRight() - 5, guide.getBottom() - 5));
		Screens.assertOpenedAndFinished(screen, Edit_Screen.class);
	}

	@Test
	public void backButtonAndBackKeyOpenMainActivity() {
		screen.findViewById(R.id.back).performClick();
		Screens.assertOpenedAndFinished(screen, MainActivity.class);

		// A second ImageSet is built because the first has finished.
		ImageSet other = Robolectric.buildActivity(ImageSet.class).setup().get();
		Screens.pressBack(other);
		Screens.assertOpenedAndFinished(other, MainActivity.class);
	}
}
