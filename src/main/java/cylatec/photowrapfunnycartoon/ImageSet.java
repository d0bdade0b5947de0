/*
 * Lets the user place a resizable, aspect-locked guide over the starting photo, then captures the
 * crop area as the result bitmap. onCreate shows Glob.startBmp in a zoomable image, builds the
 * listeners and requests an interstitial ad. onStart runs PlaceGuideTask, which records the crop
 * area size and holder ratio on layout, waits, then calls addGuide to inflate the guide and centre
 * it. The drag and resize listeners share globallayout, globalParams and the start and diff fields
 * to move or size the active guide through its margins and size. CropDoneListener snapshots the
 * crop area into Glob.endBmp and opens Edit_Screen.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageSet extends Activity{
	//  '''''''''''''''''''''''VARIABLES''''''''''''''''''''''''''''''''''
	Drawable dr;
	public static int ori_count=0;
	public static Bitmap bGen = null;
	ImageView back,done , picture, cropHandle;
	ImageView mImageView;
	RelativeLayout frameLayout, picturelayout;
	/**
	 * holderlayout and globallayout both point to the active guide layout, and globalParams is its
	 * layout params, which both touch listeners change directly.
	 */
	RelativeLayout relativemain, holderlayout, globallayout;
	RelativeLayout.LayoutParams globalParams;
	private PhotoViewAttacher mAttacher;
	/**
	 * cropwidth and cropheight are the measured size of cropview, set by LayoutSizeLogger. They
	 * stay 0 until the first layout pass.
	 */
	int adClickCount,cropwidth,cropheight, ratioheight, ratiowidth;
	AdRequestHandler_Fb adhandler_fb;
	/**
	 * startX and startY are shared by both listeners. Drag stores margins in them and resize
	 * stores width and height, so each gesture's ACTION_DOWN must reset them. ratio is holder
	 * height over holder width.
	 */
	float startEventX, startEventY, diffX, diffY, diffzX, diffzY, startX, startY, ratio;
	View.OnTouchListener ontouchDrag, ontouchZoom;
	FrameLayout cropview;
	Context context;
	Button ori_toggle;
	static int oriclickcount = 0;



	@Override
	protected void onStart() {
		super.onStart();
		// Places the crop guide once a layout pass has measured the crop area.
		new PlaceGuideTask().execute();
					}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity, then MainActivity is started explicitly. The
		// back button routes through here too.
		startActivity(new Intent(ImageSet.this, MainActivity.class));
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_set);
		back  = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImageSet.this.onBackPressed();
			}
		});



		context = getApplicationContext();
		adhandler_fb = new AdRequestHandler_Fb(context, this);
		adhandler_fb.requestIntrestial_handler(context);

		relativemain = (RelativeLayout) findViewById(R.id.mainLayout);
		cropview = (FrameLayout)findViewById(R.id.cropImage);
		frameLayout = (RelativeLayout)findViewById(R.id.frame_relative_main);
		done = (ImageView)findViewById(R.id.doneBtn);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mImageView.setImageBitmap(Glob.startBmp);
		// The attacher adds pinch zoom and pan to mImageView, independent of the guide overlay.
		mAttacher = new PhotoViewAttacher(mImageView);

		done.setOnClickListener(new CropDoneListener());
		// Both listeners must exist before addGuide runs from PlaceGuideTask, because addGuide
		// attaches them to the new guide's views.
		ontouchDrag = new DragTouchListener();
		ontouchZoom = new ResizeTouchListener();
	}


	/**
	 * Moves the view to the end of frameLayout, where the guides are, so it draws on top. If the
	 * view is not a child, index stays 0 and the first child is moved.
	 */
	protected void gettofront(View view) {
		int i;
		int index = 0;
		View children[];
		int childCount = frameLayout.getChildCount();
		children = new View[childCount];
		for (i = 0; i < childCount; i++) {
			children[i] = frameLayout.getChildAt(i);
			if (view == children[i]) {
				index = i;
				break;
			}
		}
		frameLayout.removeViewAt(index);
		frameLayout.addView(children[index]);

	}


	private void addGuide() {

		// If a guide is already active, its background is cleared and it is dropped as active
		// before a new one is inflated.
		if(globallayout!=null)
		{
			holderlayout.setBackgroundColor(0);
			globallayout = null;
		}


		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picturelayout = (RelativeLayout) inflater.inflate(R.layout.stickerlayout, null);
		picture = (ImageView) picturelayout.findViewById(R.id.pictureTest);
		cropHandle = (ImageView) picturelayout.findViewById(R.id.handlerCrop);
		picturelayout.setVisibility(View.VISIBLE);
		// The task does no background work, so it only defers the frameLayout resize to a later
		// UI-thread callback.
		new FrameSizeTask().execute();

		frameLayout.addView(picturelayout);
		cropHandle.setOnTouchListener(ontouchZoom);
		picture.setOnTouchListener(ontouchDrag);
		globallayout = picturelayout;
		// This cast works only because addView ran first and frameLayout is a RelativeLayout,
		// which supplies RelativeLayout params.
		globalParams = (RelativeLayout.LayoutParams) globallayout
				.getLayoutParams();
		holderlayout = globallayout;
	}

	class ResizeTouchListener implements View.OnTouchListener {


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {
					// The gesture keeps the width and height and the raw touch point from the
					// start, so each move is measured from the start and not from the last event.
					startX = globalParams.width;
					startEventX = event.getRawX();
					diffzX = 0;
					startY = globalParams.height;
					startEventY = event.getRawY();
					diffzY = 0;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {

					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {

					break;
				}
				case MotionEvent.ACTION_UP: {
					// On release, the start size and params are reset to the size the guide
					// actually rendered at.
					startX = globallayout.getWidth();
					startY = globallayout.getHeight();
					globalParams.height = globallayout.getHeight();
					globalParams.width = globallayout.getWidth();
					break;
				}
				case MotionEvent.ACTION_MOVE: {

					diffzX = (event.getRawX() - startEventX);
					diffzY = (event.getRawY() - startEventY);

					// The two deltas are averaged and height is scaled by ratio, keeping the
					// holder aspect. Example: start 400x600, ratio 1.5, dx 40, dy 20 gives width
					// 430 and height 645.
					globalParams.height = (int) (startY
							+ (diffzY + diffzX) * ratio / 2);
					globalParams.width = (int) (startX + (diffzX + diffzY) / 2);

					// only apply the new size while the sticker stays inside the crop area
					if (((globalParams.height + globalParams.topMargin) < (cropheight)) && ((globalParams.width + globalParams.leftMargin) < (cropwidth))) {
						// The minimum size of 100 wide by 100*ratio tall is applied only when the
						// new size passes the bounds check. Otherwise the size stays unchanged.
						if (globalParams.height < (100*ratio))
							globalParams.height = (int) (100 * ratio);

						if (globalParams.width < (100))
							globalParams.width = 100;

						globallayout.setLayoutParams(globalParams);
					}

					break;
				}
			}
			globallayout.invalidate();
			// Returning false leaves the event to the view's own touch handling as well.
			return false;

		}

	}


	class DragTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {
					// Tapping a guide makes it active. The previous active guide's background is
					// cleared, and child 1 is shown on both the previous and the new guide.
					if (globallayout != null) {
						holderlayout.setBackgroundResource(0);
						RelativeLayout temp = holderlayout;
						temp.getChildAt(1).setVisibility(View.VISIBLE);
					}
					holderlayout = (RelativeLayout) v.getParent();
					globallayout = holderlayout;
					globalParams = (RelativeLayout.LayoutParams) globallayout
							.getLayoutParams();
					globallayout.getChildAt(1).setVisibility(View.VISIBLE);
					// Moving the guide to the end of frameLayout makes it draw above its siblings
					// while dragged.
					gettofront(globallayout);
					startX = globalParams.leftMargin;
					startY = globalParams.topMargin;
					startEventX = event.getRawX();
					startEventY = event.getRawY();
					diffX = 0;
					diffY = 0;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {

					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {

					break;
				}
				case MotionEvent.ACTION_UP: {
					startX = globalParams.leftMargin;
					startY = globalParams.topMargin;
					break;
				}
				case MotionEvent.ACTION_MOVE: {

					diffX = event.getRawX() - startEventX;
					diffY = event.getRawY() - startEventY;

					// Dragging past the left or top edge rebases startX or startY so the sum is 0.
					// Example: startX 50 and diffX -80 set startX to 80. The guide then moves
					// right as soon as the finger turns back.
					if(startX + diffX<0){
						startX = -diffX;
					}

					if(startY + diffY < 0){
						startY = -diffY;
					}


			boolean gotside = false;
					// At the right edge, leftMargin is pinned to the image width minus the guide
					// width, and the vertical position still follows the finger.
					if(startX + diffX >= (mImageView.getWidth()- globallayout.getWidth()))
					{
						gotside = true;
						globalParams.leftMargin = mImageView.getWidth()- globallayout.getWidth();
						globalParams.topMargin = (int) (startY + diffY);
					}



					if(startY + diffY >= (mImageView.getHeight()- globallayout.getHeight()))
					{
						gotside = true;
						globalParams.topMargin = mImageView.getHeight()- globallayout.getHeight();
						globalParams.leftMargin = (int) (startX + diffX);
					}

					// At the bottom-right corner both margins are pinned. This overrides the
					// single-edge cases above, which each let the other axis follow the finger.
					if(startY + diffY >= (mImageView.getHeight()- globallayout.getHeight()) && startX + diffX >= (mImageView.getWidth()- globallayout.getWidth())){
						globalParams.topMargin = mImageView.getHeight()- globallayout.getHeight();
						globalParams.leftMargin = mImageView.getWidth()- globallayout.getWidth();

					}


					if(gotside==false){
						globalParams.leftMargin = (int) (startX + diffX);
						globalParams.topMargin = (int) (startY + diffY);
						globallayout.setLayoutParams(globalParams);
					}

					else {	globallayout.setLayoutParams(globalParams);	}


					break;
				}
			}
			frameLayout.invalidate();
			return false;
		}

	}

	public class FrameSizeTask extends AsyncTask<String, Void, String> {

		FrameSizeTask() {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This reads cropwidth and cropheight when it runs, so the sizes must already be
			// measured.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					cropwidth, cropheight);
			frameLayout.setLayoutParams(layout);
			layout.leftMargin = (0);
			layout.topMargin = (250);
			layout.rightMargin = (0);
			// Params are set again after the margins change, so the 250 top margin is applied in a
			// fresh layout request.
			frameLayout.setLayoutParams(layout);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}


	class CropDoneListener implements View.OnClickListener	{
		@Override
		public void onClick(View v)	{


			// The ad is shown first, and the capture and activity switch run straight after.
			adhandler_fb.showInterstitial();
			adClickCount = 0;
			cropview.setDrawingCacheEnabled(true);
			// The bitmap is created while the drawing cache is enabled, before disabling it
			// releases the cache.
			Bitmap resultbmp = Bitmap.createBitmap(cropview.getDrawingCache());
			cropview.setDrawingCacheEnabled(false);
			Glob.endBmp = resultbmp;
			Intent activityChangeIntent = new Intent(getApplicationContext(), Edit_Screen.class);
			Glob.selectedId = 1;
			startActivity(activityChangeIntent);
			// Finishing means leaving Edit_Screen does not return to this screen.
			ImageSet.this.finish();
		}
	}

	class PlaceGuideTask extends AsyncTask<Void,Void,Void>
	{

		public PlaceGuideTask()
		{

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new listener is added on every onStart and is never removed. Each one recomputes
			// the crop size and ratio on every layout pass.
			mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeLogger());
		}

		class LayoutSizeLogger implements ViewTreeObserver.OnGlobalLayoutListener
		{
			@Override
			public void onGlobalLayout()
			{
				cropwidth = cropview.getWidth();
				cropheight = cropview.getHeight();
				ratioheight = Glob.holderHeight;
				ratiowidth = Glob.holderWidth;
				// Example: holder 600x800 gives ratio 800/600 = 1.333, so guides are 1.333 times
				// as tall as they are wide.
				ratio = (float)ratioheight/(float)ratiowidth;
				Log.e("cw", String.valueOf(cropwidth));
				Log.e("ch", String.valueOf(cropheight));
				Log.e("rh", String.valueOf(ratioheight));
				Log.e("rw", String.valueOf(ratiowidth));

			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The one-second wait gives the layout listener time to run before onPostExecute
				// reads cropwidth and ratio. The order depends on timing alone.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			addGuide();
			// Sticker is half the crop width wide and keeps the holder aspect ratio. cropwidth/2
			// is integer division before the float multiply. Example: cropwidth 800, ratio 1.5
			// gives 400x600, leftMargin 200 and topMargin cropheight/2 - 300 (centred).
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(cropwidth/2, (int)(cropwidth/2*ratio));
			layout.leftMargin = (cropwidth/2 - cropwidth/4);
			layout.topMargin = (int)(cropheight/2-(cropwidth/2*ratio)/2);
			picturelayout.setLayoutParams(layout);
			// The resize handle works on globalParams, which must be these params, not the ones
			// addGuide read before they were replaced.
			globalParams = layout;
		}

	}

	/**
	 * Scales Glob.endBmp by the larger of the two holder/bitmap ratios so it covers the holder
	 * size, then centres it. The output has the holder's size. Example: holder 600x800 and endBmp
	 * 300x300 give ratios 2 and 2.667, so 2.667 is used. The image is drawn at 800x800 with left
	 * -100 and top 0 on a 600x800 canvas.
	 */
	public Bitmap scaledBitmap() {
		float sWidth 	= 	Glob.holderWidth;
		float sHeight 	= 	Glob.holderHeight;
		float bmpWidth 	= 	Glob.endBmp.getWidth();
		float bmpHeight 	= 	Glob.endBmp.getHeight();
		float rWidth = sWidth / bmpWidth;
		float rHeight = sHeight / bmpHeight;
		float ratio = Math.max(rWidth, rHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap((int) sWidth, (int) sHeight, Glob.endBmp.getConfig());
			float left, top;
			left 	= 	(sWidth - bmpWidth * ratio)/2f;
			top 	= 	(sHeight - bmpHeight * ratio)/2f;
		Canvas canvas 	= 	new Canvas(scaledBitmap);
		Matrix matrix 	= 	new Matrix();
		matrix.postScale(ratio, ratio);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(Glob.endBmp, matrix, null);
		return scaledBitmap;
	}

	public static Bitmap loadBitmapFromView(View v) {
		// The bitmap takes Glob.endBmp's size and not the view's size, so view content outside
		// that size is clipped. RGB_565 keeps no alpha.
		Bitmap b = Bitmap.createBitmap( Glob.endBmp.getWidth(), Glob.endBmp.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}
}
