/*
 * Shows Edit_Screen.finalEditedBitmap, the static Edit_Screen keeps from its last save, as this
 * activity's only view; it reads no intent extras.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image Edit_Screen has just saved.
 */
public class My_Creation extends Activity {

	ImageView savedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedImage = new ImageView(this);
		savedImage.setImageBitmap(Edit_Screen.finalEditedBitmap);
		setContentView(savedImage);
	}
}
