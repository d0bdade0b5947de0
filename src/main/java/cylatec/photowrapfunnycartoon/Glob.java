package cylatec.photowrapfunnycartoon;

import android.graphics.Bitmap;

/**
 * Values the screens hand on to each other.
 */
public class Glob {
	// The picked photo (MainActivity to ImageSet) and the placed one (ImageSet to Edit_Screen).
	public static Bitmap startBmp, endBmp;
	public static int selectedId;
	// Edit_Screen's default warp holder size, kept until it measures its own.
	public static int holderWidth = 480, holderHeight = 680;
	// Folder on external storage that saved images go into.
	public static String Edit_Folder_name = "PhotoWarp";
}
