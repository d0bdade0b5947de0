package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays the warp: Glob.endBmp drawn on Edit_Screen's mesh, its vertices moving from the rest
 * mesh "src" to the warped mesh "dst" in a second and back in another, over and over.
 */
public class Animation_Play extends Activity {

	float[] src, dst, verts;
	View playView;
	long startTime;

	// Moves the mesh to where it is at this time, then asks for the next frame 40 ms later.
	Runnable frame = new Runnable() {
		public void run() {
			long time = (SystemClock.uptimeMillis() - startTime) % 2000;
			float t = (time < 1000 ? time : 2000 - time) / 1000f;
			for (int i = 0; i < verts.length; i++)
				verts[i] = src[i] + (dst[i] - src[i]) * t;
			playView.invalidate();
			playView.postDelayed(this, 40);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		src = getIntent().getFloatArrayExtra("src");
		dst = getIntent().getFloatArrayExtra("dst");
		verts = src.clone();
		playView = new PlayView(this);
		setContentView(playView);
	}

	@Override
	public void onResume() {
		super.onResume();
		startTime = SystemClock.uptimeMillis();
		playView.post(frame);
	}

	@Override
	public void onPause() {
		super.onPause();
		playView.removeCallbacks(frame);
	}

	class PlayView extends View {
		public PlayView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmapMesh(Glob.endBmp, Edit_Screen.WIDTH, Edit_Screen.HEIGHT, verts, 0, null, 0, null);
		}
	}
}
