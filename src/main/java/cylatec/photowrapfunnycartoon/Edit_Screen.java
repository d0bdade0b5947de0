/*
 * Runs a photo-warping editor: a progress dialog covers the screen while a background task makes
 * sure a holder size exists, then a custom view draws the shared picture Glob.endBmp through a 91
 * by 121 vertex mesh that touches push around. Toolbar clicks set the static MODE and radius,
 * which the warp reads on every step. A touch warps on each move event and, outside move mode, a
 * worker thread also repeats the warp at the latest touch point every 80 ms while the finger is
 * down. The static mesh arrays go to the play screen, while save draws the frame, crops
 * transparent edges and writes a JPEG to external storage.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Edit_Screen extends Activity implements View.OnClickListener {

	/**
	 * Request codes matched in onActivityResult: RESULT_LOAD_IMAGE for a gallery pick read from
	 * the returned Uri, CAMERA_REQUEST for a photo read from the file at imgUri.
	 */
	private static final int CAMERA_REQUEST = 202;
	private static final int RESULT_LOAD_IMAGE = 101;
	/**
	 * Mesh cells across and down; the mesh has (WIDTH + 1) * (HEIGHT + 1) = 91 * 121 = 11011
	 * vertices.
	 */
	static final int WIDTH = 90;
	static final int HEIGHT = 120;
	/**
	 * Current tool, held as the view id of the clicked tool button and read by warp and
	 * onTouchEvent; being static, it outlives a single instance of this screen.
	 */
	static int MODE;
	/**
	 * Brush radius in pixels; onCreate and the radius buttons set it to a multiple of 33 times
	 * density, for example 66 * 2.0 = 132 px on a density-2 screen.
	 */
	static int radius = 66;
	RelativeLayout MainFram;
	/**
	 * Undeformed vertex positions as x,y pairs, 11011 * 2 = 22022 floats, filled by the SampleView
	 * constructor; the erase tool pulls toward them and dstFix copies the border from them.
	 */
	private final static float mOrig[] = new float[(WIDTH + 1) * (HEIGHT + 1)
			* 2];
	/**
	 * Current warped vertex positions in the same layout, drawn by onDraw; both arrays are static,
	 * so building a new SampleView resets every edit.
	 */
	private final static float mVerts[] = new float[(WIDTH + 1) * (HEIGHT + 1)
			* 2];
	FrameLayout imageHolder;
	Animation moveRight, moveLeft, moveRightShort, moveLeftShort;
	View img;
	ImageView move, erase, rotcw, rotccw, zoom, zoomout;
	ImageView pickGallery;
	TextView save;
	ImageView play;
	ImageView extraSmallRadiusButton, smallRadiusButton, mediumRadiusButton,
			largeRadiusButton, extraLargeRadiusButton;
	RelativeLayout radiusLayout;
	LinearLayout brushLayout, imagePickLayout;
	Bitmap bmp;
	Uri imgUri;
	Bitmap startingBmp;

	/**
	 * Set by CreateFile to the cropped capture of the main frame; public static so other screens
	 * can read it after this one finishes.
	 */
	public static Bitmap finalEditedBitmap;
	AdRequestHandler_Fb adhandler_fb;
	private String _url;
	Context context;

	ViewTreeObserver observer;
	ProgressDialog ringProgressDialog;
	/**
	 * Fallback used only until onCreate reads the real display density.
	 */
	float density = 1.5f;

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then opens MainActivity and closes this screen.
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_screen);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, flag);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = getApplicationContext();

		/** Load ADs Begin **/
		adhandler_fb = new AdRequestHandler_Fb(context,this);
		adhandler_fb.requestIntrestial_handler(context);
		/** Load ADs End **/


		density = getResources().getDisplayMetrics().density;
		// Scales the default extra-small brush to pixels, the same value the radius_extra_small
		// button sets, matching its highlight below.
		radius = (int) (66.0f * density);

		imageHolder = (FrameLayout) findViewById(R.id.mainImageHolder);

		// AsyncTask.execute runs onPreExecute right here on the UI thread, so the dialog and
		// layout listener exist before bindViews; the mesh view itself is only built in
		// onPostExecute.
		new CheckNullValues().execute();

		bindViews();
		extraSmallRadiusButton
				.setBackgroundResource(R.drawable.extrasmall_onclick);
		move.setBackgroundResource(R.drawable.smudge_presed);
		radiusLayout.setVisibility(View.VISIBLE);
		ButtonListeners();

		// Move is the starting tool, matching the pressed smudge background set above.
		MODE = R.id.move;
	}

	/**
	 * Shows a non-cancelable progress dialog, makes sure Glob holds a non-zero holder size, then
	 * installs the mesh view; the returned Integer is only passed on to the superclass.
	 */
	class CheckNullValues extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			observer = imageHolder.getViewTreeObserver();
			// Replaces the fallback size with the measured one, once. Added here, on the UI thread.
			observer.addOnGlobalLayoutListener(new LayoutListener());
			ringProgressDialog = ProgressDialog.show(Edit_Screen.this,
					"Please wait ...", "Loading! ...", true);
			ringProgressDialog.setCancelable(false);
			ringProgressDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			// Fallback holder size by screen density until the layout is measured
			if (Glob.holderHeight == 0 && Glob.holderWidth == 0) {
				Log.i("Density", String.valueOf(density));
				if (density == 2) {
					Glob.holderHeight = 680;
					Glob.holderWidth = 480;
				} else if (density == 1.5) {
					Glob.holderHeight = 675;
					Glob.holderWidth = 510;
				} else if (density == 1) {
					Glob.holderHeight = 580;
					Glob.holderWidth = 420;

				}else{
					Glob.holderHeight = 680;
					Glob.holderWidth = 480;
				}
				Log.i("CHECK", "Fixed Values");
			}

			Log.i("CHECK", "DO-IN-BACKGROUND");
			return Glob.holderHeight;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			Log.i("Asynch",
					Glob.holderHeight + "/" + Glob.holderWidth);
			Glob.selectedId = 0;

			// Builds the mesh view over Glob.endBmp, which must be non-null because the
			// constructor reads its size, and replaces any view already in the holder.
			img = new SampleView(getApplicationContext(), Glob.endBmp);
			imageHolder.removeAllViews();
			imageHolder.addView(img);
			ringProgressDialog.dismiss();

			super.onPostExecute(success);

		}

		/**
		 * Copies the holder's measured size into Glob on the first layout pass, then unregisters
		 * itself so later layout passes leave Glob alone.
		 */
		class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

			@Override
			public void onGlobalLayout() {

				Glob.holderHeight = imageHolder.getHeight();
				Glob.holderWidth = imageHolder.getWidth();
				Log.i("Height,Width", Glob.holderHeight + "/"
						+ Glob.holderWidth);
				imageHolder.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

			}
		}
	}

	/**
	 * Scales startingBmp to cover a Glob.holderWidth by Glob.holderHeight bitmap, keeping the
	 * aspect ratio and centring the overflow. Example: a 1000 by 500 image into 480 by 680 uses
	 * scale max(0.48, 1.36) = 1.36, giving 1360 by 680 shifted left by (480 - 1360) / 2 = -440 px.
	 * startingBmp must be set first.
	 */
	public Bitmap scaledBitmap() {
		int newWidth = Glob.holderWidth;
		int newHeight = Glob.holderHeight;

		int width = startingBmp.getWidth();
		int height = startingBmp.getHeight();

		float scaleX = newWidth / (float) width;
		float scaleY = newHeight / (float) height;
		float scale = Math.max(scaleX, scaleY);

		Bitmap mb;

		mb = Bitmap.createBitmap(newWidth, newHeight, startingBmp.getConfig());

		Canvas canvas = new Canvas(mb);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((newWidth - (width * scale)) / 2,
				(newHeight - (height * scale)) / 2);
		canvas.drawBitmap(startingBmp, matrix, null);

		return mb;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of a large photo at
		// the cost of any alpha channel.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.RGB_565;

		// Gallery result: decodes the returned content Uri and, on success, hands the bitmap to
		// ImageSet through Glob.startBmp.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			try {
				bmp = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(data.getData()), null, o);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (bmp == null) {

				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, ImageSet.class);
				Glob.startBmp = bmp;
				startActivity(intent);
			}

		} else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

			// Camera result: reads the photo from the file path of imgUri, which must be non-null
			// by now.
			bmp = BitmapFactory.decodeFile(imgUri.getPath(), o);

			if (bmp == null) {
				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, ImageSet.class);
				Glob.startBmp = bmp;
				startActivity(intent);
			}
		} else {
			// Any other request code, a cancelled result or a gallery result without data ends in
			// the same failure toast.
			Toast.makeText(getApplicationContext(),
					"Image could not be loaded..", Toast.LENGTH_SHORT).show();
		}
	}// On Activity result method end

	/**
	 * Draws the bitmap through the shared mesh and deforms the mesh around the touch point; each
	 * instance owns one worker thread that repeats the warp while fxActive is set.
	 */
	private class SampleView extends View {
		private Thread warpThread;
		/**
		 * Set on finger down and cleared on release, outside move mode only; the worker thread
		 * polls it every 80 ms.
		 */
		private boolean fxActive;
		/**
		 * Latest touch point, written by onTouchEvent and read by the worker thread.
		 */
		float touchX, touchY;
		Bitmap mBitmap;

		Runnable renderer;
		/**
		 * Previous touch point, used only by move mode to get the stroke step; ACTION_DOWN sets it
		 * before any move event uses it.
		 */
		private float mLastWarpX = -9999; // 笔子的位置
		private float mLastWarpY;

		public SampleView(Context context, Bitmap bitmap) {
			super(context);
			setFocusable(true);
			setBackgroundColor(Color.TRANSPARENT);
			this.mBitmap = bitmap;
			paint.setColor(Color.RED);

			renderer = new Runnable() {
				public void run() {
					while (true) {
						try {
							// Runs off the UI thread, hence postInvalidate instead of invalidate.
							// The loop ends when the view leaves the window and interrupts it.
							if (fxActive) {
								warp(touchX, touchY);
								postInvalidate();
							}
							// About 12 warps a second while held; an interrupt that arrives
							// mid-warp makes this sleep throw at once.
							Thread.sleep(80);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			// Starting before the mesh is filled below is harmless, since fxActive stays false
			// until a touch.
			warpThread = new Thread(renderer);
			warpThread.start();

			// Lays the vertices on an even grid over the bitmap row by row, vertex (x, y) at index
			// y * 91 + x. On a 480 by 680 bitmap, columns are 480 / 90 = 5.33 px apart and rows
			// 680 / 120 = 5.67 px apart.
			final float bitmapWidth = mBitmap.getWidth();
			final float bitmapHeight = mBitmap.getHeight();
			int index = 0;
			for (int y = 0; y <= HEIGHT; y++) {
				float fy = bitmapHeight * y / HEIGHT;
				for (int x = 0; x <= WIDTH; x++) {
					float fx = bitmapWidth * x / WIDTH;
					setXY(mVerts, index, fx, fy); // 设置顶点
					setXY(mOrig, index, fx, fy);
					index += 1;
				}
			}

		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Ends the worker loop; without this the thread would keep running after the view is
			// gone.
			warpThread.interrupt();
		}

		private void setXY(float[] array, int index, float x, float y) {
			array[index * 2 + 0] = x;
			array[index * 2 + 1] = y;
		}

		Paint paint = new Paint();

		@Override
		protected void onDraw(Canvas canvas) {
			// Stretches the bitmap over the WIDTH by HEIGHT cells whose corners are mVerts; while
			// mVerts equals mOrig the picture appears undistorted.
			canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0,
					null);
		}

		private static final int MESH_FLOATS = (WIDTH + 1) * (HEIGHT + 1) * 2;

		/**
		 * Moves the vertices of mVerts by a weight that falls with their distance from (cx, cy),
		 * in the way MODE selects, then pins the border. Synchronized on the view so the worker
		 * thread and the touch handler do not warp at the same time.
		 */
		private synchronized void warp(float cx, float cy) {

			// Touches right of or below the bitmap do nothing; negative coordinates are not
			// checked.
			if (cx > mBitmap.getWidth() || cy > mBitmap.getHeight())
				return;

			final float[] src = mOrig;
			final float[] dst = mVerts;
			float strength;
			for (int u = 0; u < MESH_FLOATS; u += 2) {
				float x = dst[u + 0];
				float y = dst[u + 1];

				// 计算笔子和顶点坐标(x,y)间的距离
				float dx = cx - x;
				float dy = cy - y;
				float dd = dx * dx + dy * dy;
				// 求得距离
				float d = (float) Math.sqrt(dd);
				// 计算偏斜度
				if (MODE == R.id.twirl || MODE == R.id.twirlcw) {
					if (d < radius) {
						// (sqrt(r) - d / sqrt(r)) / 72 falls linearly from sqrt(r) / 72 at the
						// centre to 0 at d = r; with r = 132 that is 11.49 / 72, about 0.16 rad of
						// turn at most.
						strength = (float) (Math.sqrt(radius) - (d / Math
								.sqrt(radius)))
								/ (72.0f);
						if (strength < 0) {
							strength = 0.0f;
						}
					} else {
						strength = 0.0f;
					}
				} else {
					// Gaussian falloff e^-(2d/r)^2 / 10: 0.1 at the centre, 0.1 * e^-1 = 0.037 at
					// half radius and close to zero beyond the radius.
					strength = (float) (Math.pow(Math.E, -Math.pow(2.0 * d / radius,
							2)) / 10.0f);
				}

				if (strength >= 1.0f) {
					dst[u + 0] = cx;
					dst[u + 1] = cy;
					if (MODE == R.id.remove) {
						dst[u + 0] = src[u + 0];
						dst[u + 1] = src[u + 1];
					}
				} else {
					if (MODE == R.id.grow) {
						// Pushes the vertex away from the brush by strength times its offset: near
						// the centre, where the weight is about 0.1, a vertex 10 px away moves out
						// about 1 px.
						dst[u + 0] = x - strength * dx;
						dst[u + 1] = y - strength * dy;
					} else if (MODE == R.id.twirl) {
						// Angle of the vertex seen from the brush. Shifting it by strength while
						// keeping radius d rotates the vertex about the touch point. twirl adds,
						// twirlcw subtracts.
						float angle = (float) Math.atan2(-dy, -dx) + strength;
						dst[u + 0] = (float) (cx + d * Math.cos(angle));
						dst[u + 1] = (float) (cy + d * Math.sin(angle));
					} else if (MODE == R.id.twirlcw) {
						float angle = (float) Math.atan2(-dy, -dx) - strength;
						dst[u + 0] = (float) (cx + d * Math.cos(angle));
						dst[u + 1] = (float) (cy + d * Math.sin(angle));
					} else if (MODE == R.id.remove) {
						// Offset from the vertex's current position back to its original one.
						float dpxn = (src[u + 0] - dst[u + 0]);
						float dpyn = (src[u + 1] - dst[u + 1]);

						// Moves the vertex back toward its mOrig position. The factor 20 * strength
						// is 2 at the centre and about 0.74 at half radius.
						dst[u + 0] += dpxn * strength * 20.f;
						dst[u + 1] += dpyn * strength * 20.f;
					} else if (MODE == R.id.move) {
						// Finger step since the previous event; onTouchEvent updates mLastWarp
						// only after this warp returns.
						float mx = cx - mLastWarpX;
						float my = cy - mLastWarpY;

						// A step with no change at all leaves the mesh untouched.
						if (my != 0 || mx != 0) {
							float strokeAngle = (float) Math.atan2(my, mx);
							float strokeLength = (float) Math.sqrt(mx * mx + my * my);

							// cos/sin of the stroke angle times its length give back (mx, my), so
							// each vertex follows the finger by 5 * strength of the stroke: half of
							// it at the centre.
							dst[u + 0] = (float) (x + ((strokeLength * Math.cos(strokeAngle)) * strength * 5));
							dst[u + 1] = (float) (y + ((strokeLength * Math.sin(strokeAngle)) * strength * 5));
						}

					} else {
						// Shrink and any unmatched mode pull the vertex toward the brush by the
						// same weight, the opposite of grow.
						dst[u + 0] = (x + dx * strength);
						dst[u + 1] = (y + dy * strength);
					}

				}
			}
			// Runs after every warp so the image edges stay at the bitmap border.
			dstFix();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Recorded on every event so the worker thread warps at the latest finger position.
			touchX = event.getX();
			touchY = event.getY();

			// Only outside move mode does a press switch on the worker thread; move mode warps
			// solely from the events handled below.
			if (MODE != R.id.move)
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fxActive = true;
					break;
				case MotionEvent.ACTION_UP:
					fxActive = false;
				}

			// ACTION_DOWN only records the start; each move warps and then stores the new point,
			// so the next step measures from here. Other action codes fall through without a warp.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastWarpX = touchX;
				mLastWarpY = touchY;
				break;
			case MotionEvent.ACTION_UP:
				// One last warp at the lift point; in move mode the step since the last move event
				// is often zero, which leaves the mesh unchanged.
				warp(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				warp(touchX, touchY);
				mLastWarpX = touchX;
				mLastWarpY = touchY;
				break;

			}
			// Redraws on the UI thread right away instead of waiting for the worker's
			// postInvalidate.
			invalidate();
			return true;
		}

		// Pins the mesh border vertices back to their original positions: i runs over the rows
		// for the left and right columns, and over the columns for the top and bottom rows.
		public void dstFix() {
			// i goes up to HEIGHT = 120 for the side columns, and the i <= WIDTH check limits the
			// top and bottom rows to their 91 vertices. Row r starts at float r * 2 * 91, so the
			// last row starts at 120 * 182 = 21840.
			for (int i = 0; i <= HEIGHT; i++) {
				if (i <= WIDTH) {
					mVerts[(i * 2) + 0] = mOrig[(i * 2) + 0];
					mVerts[(i * 2) + 1] = mOrig[(i * 2) + 1];

					mVerts[HEIGHT * 2 * (WIDTH + 1) + 2 * i + 0] = mOrig[HEIGHT * 2
							* (WIDTH + 1) + 2 * i + 0];
					mVerts[HEIGHT * 2 * (WIDTH + 1) + 2 * i + 1] = mOrig[HEIGHT * 2
							* (WIDTH + 1) + 2 * i + 1];
				}

				mVerts[((i * 2 * (WIDTH + 1))) + 0] = mOrig[((i * 2 * (WIDTH + 1))) + 0];
				mVerts[((i * 2 * (WIDTH + 1))) + 1] = mOrig[((i * 2 * (WIDTH + 1))) + 1];

				// (i + 1) * 182 - 2 is the x of the last vertex in row i, column 90.
				mVerts[(((i + 1) * 2 * (WIDTH + 1))) - 2] = mOrig[(((i + 1) * 2 * (WIDTH + 1))) - 2];
				mVerts[(((i + 1) * 2 * (WIDTH + 1))) - 1] = mOrig[(((i + 1) * 2 * (WIDTH + 1))) - 1];
			}
		}

	}// DRAW-VIEW END

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.move:
			MODE = R.id.move;
			move.setBackgroundResource(R.drawable.smudge_presed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);

			break;

		case R.id.grow:
			MODE = R.id.grow;
			move.setBackgroundResource(R.drawable.smudge_unpresed);
			zoom.setBackgroundResource(R.drawable.bloat_presed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.shrink:
			MODE = R.id.shrink;
			move.setBackgroundResource(R.drawable.smudge_unpresed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_presed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.twirl:
			MODE = R.id.twirl;
			move.setBackgroundResource(R.drawable.smudge_unpresed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_presed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.twirlcw:
			MODE = R.id.twirlcw;
			move.setBackgroundResource(R.drawable.smudge_unpresed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_presed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.remove:
			MODE = R.id.remove;
			move.setBackgroundResource(R.drawable.smudge_unpresed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_presed);
			if (radiusLayout.getVisibility() == View.GONE)
				radiusLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.radius_extra_small:
			radius = (int) (66.0f * density);
			extraSmallRadiusButton
					.setBackgroundResource(R.drawable.extrasmall_onclick);
			smallRadiusButton.setBackgroundResource(R.drawable.small);
			mediumRadiusButton.setBackgroundResource(R.drawable.medium);
			largeRadiusButton.setBackgroundResource(R.drawable.large);
			extraLargeRadiusButton.setBackgroundResource(R.drawable.extralarge);
			break;
		case R.id.radius_small:
			radius = (int) (99.0f * density);
			extraSmallRadiusButton.setBackgroundResource(R.drawable.extrasmall);
			smallRadiusButton
					.setBackgroundResource(R.drawable.small_onclick);
			mediumRadiusButton.setBackgroundResource(R.drawable.medium);
			largeRadiusButton.setBackgroundResource(R.drawable.large);
			extraLargeRadiusButton.setBackgroundResource(R.drawable.extralarge);

			break;

		case R.id.radius_medium:
			radius = (int) (132.0f * density);
			extraSmallRadiusButton.setBackgroundResource(R.drawable.extrasmall);
			smallRadiusButton.setBackgroundResource(R.drawable.small);
			mediumRadiusButton
					.setBackgroundResource(R.drawable.medium_onclick);
			largeRadiusButton.setBackgroundResource(R.drawable.large);
			extraLargeRadiusButton.setBackgroundResource(R.drawable.extralarge);
			break;

		case R.id.radius_large:
			radius = (int) (165.0f * density);
			extraSmallRadiusButton.setBackgroundResource(R.drawable.extrasmall);
			smallRadiusButton.setBackgroundResource(R.drawable.small);
			mediumRadiusButton.setBackgroundResource(R.drawable.medium);
			largeRadiusButton.setBackgroundResource(R.drawable.large_onclick);
			extraLargeRadiusButton.setBackgroundResource(R.drawable.extralarge);
			break;

		case R.id.radius_extra_large:
			radius = (int) (198.0f * density);
			extraSmallRadiusButton.setBackgroundResource(R.drawable.extrasmall);
			smallRadiusButton.setBackgroundResource(R.drawable.small);
			mediumRadiusButton.setBackgroundResource(R.drawable.medium);
			largeRadiusButton.setBackgroundResource(R.drawable.large);
			extraLargeRadiusButton
					.setBackgroundResource(R.drawable.extralarge_onclick);
			break;
		}

	}

	/**
	 * Looks up the toolbar views; the tool views carry the same ids MODE holds, so onClick and
	 * warp compare against them directly. Must run before ButtonListeners, which uses pickGallery,
	 * play and save.
	 */
	private void bindViews() {

		move = (ImageView) findViewById(R.id.move);
		move.setOnClickListener(this);

		erase = (ImageView) findViewById(R.id.remove);
		erase.setOnClickListener(this);

		rotcw = (ImageView) findViewById(R.id.twirl);
		rotcw.setOnClickListener(this);

		rotccw = (ImageView) findViewById(R.id.twirlcw);
		rotccw.setOnClickListener(this);

		zoom = (ImageView) findViewById(R.id.grow);
		zoom.setOnClickListener(this);

		zoomout = (ImageView) findViewById(R.id.shrink);
		zoomout.setOnClickListener(this);

		brushLayout = (LinearLayout) findViewById(R.id.brush_selector_layout);
		imagePickLayout = (LinearLayout) findViewById(R.id.photo_selector_layout);
		radiusLayout = (RelativeLayout) findViewById(R.id.radius_layout);

		pickGallery = (ImageView) findViewById(R.id.pick_gallery);

		play = (ImageView) findViewById(R.id.play_video);

		save = (TextView) findViewById(R.id.save_image);

		extraSmallRadiusButton = (ImageView) findViewById(R.id.radius_extra_small);
		extraSmallRadiusButton.setOnClickListener(this);

		smallRadiusButton = (ImageView) findViewById(R.id.radius_small);
		smallRadiusButton.setOnClickListener(this);

		mediumRadiusButton = (ImageView) findViewById(R.id.radius_medium);
		mediumRadiusButton.setOnClickListener(this);

		largeRadiusButton = (ImageView) findViewById(R.id.radius_large);
		largeRadiusButton.setOnClickListener(this);

		extraLargeRadiusButton = (ImageView) findViewById(R.id.radius_extra_large);
		extraLargeRadiusButton.setOnClickListener(this);



		MainFram = (RelativeLayout) findViewById(R.id.mainframe);

	}// END BINDVIEWS METHOD

	public void ButtonListeners() {
		pickGallery.setOnClickListener(new GalleryClickListener());

		play.setOnClickListener(new PlayClickListener());
		save.setOnClickListener(new SaveClickListener());

	}

	class GalleryClickListener implements View.OnClickListener {
		/**
		 * Returns to MainActivity and closes this screen.
		 */
		public void onClick(View v) {
			Intent i = new Intent(Edit_Screen.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	class PlayClickListener implements View.OnClickListener {
		/**
		 * Passes both mesh arrays as float-array extras so Animation_Play receives the original
		 * and warped vertices as they are at click time.
		 */
		public void onClick(View v) {
			adhandler_fb.showInterstitial();

			Intent mainIntent = new Intent(getApplicationContext(),
					Animation_Play.class);
			mainIntent.putExtra("src", mOrig);
			mainIntent.putExtra("dst", mVerts);
			startActivity(mainIntent);
		}
	}

	class SaveClickListener implements View.OnClickListener {
		/**
		 * Resets the button highlights to the move tool without changing MODE, then saves and
		 * closes this screen.
		 */
		public void onClick(View v) {

			adhandler_fb.showInterstitial();

			move.setBackgroundResource(R.drawable.smudge_presed);
			zoom.setBackgroundResource(R.drawable.bloat_unpresed);
			zoomout.setBackgroundResource(R.drawable.plucker_unpresed);
			rotcw.setBackgroundResource(R.drawable.leftsgril_unpresed);
			rotccw.setBackgroundResource(R.drawable.rightsgril_unpresed);
			erase.setBackgroundResource(R.drawable.eraser_unpresed);
			CreateFile();
			finish();
		}
	}

	/**
	 * Captures the main frame, writes it to storage, then opens My_Creation; the caller finishes
	 * this screen afterwards.
	 */
	public void CreateFile() {
		Log.v("TAG", "saveImageInCache is called");
		finalEditedBitmap = getMainFrameBitmap(MainFram);
		saveImage(finalEditedBitmap);
		Intent intent = new Intent(this, My_Creation.class);
		startActivity(intent);
	}

	/**
	 * Renders the view into an ARGB_8888 bitmap of its current size, so undrawn areas keep alpha 0
	 * for the crop; the view must already be laid out with a non-zero size.
	 */
	private Bitmap getMainFrameBitmap(View frame) {
		Bitmap bitmapToReturn = null;
		bitmapToReturn = Bitmap.createBitmap(frame.getWidth(),
				frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapToReturn);
		frame.draw(canvas);
		return CropBitmapTransparency(bitmapToReturn);
	}

	private void saveImage(Bitmap finalBitmap) {
		Log.v("TAG", "saveImageInCache is called");

		// Images go to a folder named Glob.Edit_Folder_name at the root of external storage,
		// created if missing.
		File savepath = Environment.getExternalStorageDirectory();
		File dir = new File(savepath.getAbsolutePath() + "/"
				+ Glob.Edit_Folder_name);
		dir.mkdirs();

		// Create a name for the saved image
		String finalName = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date())
				+ ".jpeg";
		File file = new File(dir, finalName);
		file.renameTo(file);
		String presentUrl = "file://" + savepath.getAbsolutePath() + "/"
				+ Glob.Edit_Folder_name + "/" + finalName;

		// Plain path of the most recent save, without the file scheme.
		_url = savepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/"
				+ finalName;

		Log.d("cache uri=", presentUrl);

		// The stream closes on the error path too.
		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();

			// Asks the media scanner to index the new file so it shows up in galleries.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(presentUrl))));

			Toast.makeText(getApplicationContext(), "Image Saved",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "" + e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Scans every pixel for non-zero alpha and returns the sub-bitmap covering the bounding box of
	 * those pixels. Example: visible pixels only in columns 10 to 20 and rows 5 to 8 give an 11 by
	 * 4 crop at (10, 5). Returns null when nothing is visible.
	 */
	Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;
		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				// Shifting the ARGB int right by 24 and masking with 255 leaves its top byte, the
				// alpha.
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not 100% transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;
				}
			}
		}
		// With no visible pixel, maxX stays -1, which is below minX.
		if ((maxX < minX) || (maxY < minY))
			return null; // Bitmap is entirely transparent

		// crop bitmap to non-transparent area and return:
		return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1,
				(maxY - minY) + 1);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
