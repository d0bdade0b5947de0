/*
 * Lets the user take a photo from the gallery or the camera, decodes it as an RGB_565 bitmap and
 * hands it to ImageSet through Glob.startBmp. Each button starts an activity for a result under
 * its own request code. onActivityResult matches that code and the result, then decodes either
 * from the returned content Uri or from the file the camera was told to write. It opens ImageSet
 * when a bitmap came out and shows a toast when none did.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.face_wrap.funy_face.facewarpfunnyface.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The launcher: picks a photo from the gallery or the camera and hands it to ImageSet.
 */
public class MainActivity extends Activity {

	/**
	 * The request codes tell the two results apart in onActivityResult; MainActivityTest checks
	 * both values.
	 */
	private static final int CAMERA_REQUEST = 202;
	private static final int RESULT_LOAD_IMAGE = 101;
	/**
	 * Set when the camera button is pressed and read back by onActivityResult's camera branch.
	 */
	Uri imgUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.pick_gallery_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});

		findViewById(R.id.pick_camera_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes its photo to this file, read back from imgUri.getPath().
				imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"camera_photo.jpeg"));
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				startActivityForResult(i, CAMERA_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		BitmapFactory.Options o = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha; MainActivityTest checks that startBmp
		// has this config.
		o.inPreferredConfig = Bitmap.Config.RGB_565;

		// As in Edit_Screen: a gallery Uri or the camera file is decoded; anything else fails.
		Bitmap bmp = null;
		try {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
				bmp = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(data.getData()), null, o);
			else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
				bmp = BitmapFactory.decodeFile(imgUri.getPath(), o);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// A cancelled pick, a null data Intent, a missing file and an undecodable stream all leave
		// bmp null and end here, so ImageSet only starts once a photo exists.
		if (bmp == null) {
			Toast.makeText(getApplicationContext(),
					"Image could not be loaded..", Toast.LENGTH_SHORT).show();
		} else {
			Glob.startBmp = bmp;
			startActivity(new Intent(this, ImageSet.class));
		}
	}
}
