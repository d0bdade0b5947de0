package cylatec.photowrapfunnycartoon;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

/**
 * Plays the warp: Glob.endBmp drawn on Edit_Screen's mesh, its vertices moving from the rest
 * mesh "src" to the warped mesh "dst" and back, over and over.
 */
public class Animation_Play extends Activity {

	private static final int WIDTH = 90;
	private static final int HEIGHT = 120;
	float[] src, dst, verts;
	ValueAnimator animator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		src = getIntent().getFloatArrayExtra("src");
		dst = getIntent().getFloatArrayExtra("dst");
		verts = src.clone();
		final View view = new PlayView(this);
		setContentView(view);

		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				for (int i = 0; i < verts.length; i++)
					verts[i] = src[i] + (dst[i] - src[i]) * t;
				view.invalidate();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		animator.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		animator.cancel();
	}

	class PlayView extends View {
		public PlayView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmapMesh(Glob.endBmp, WIDTH, HEIGHT, verts, 0, null, 0, null);
		}
	}
}
