/*
 * Stand-in for the ad service, which is not rebuilt here. It keeps the calls the screens make
 * and loads and shows no ad.
 */
package cylatec.photowrapfunnycartoon;

import android.app.Activity;
import android.content.Context;

public class AdRequestHandler_Fb {

	public AdRequestHandler_Fb(Context context, Activity activity) {
	}

	// Asks for an interstitial; the stand-in loads none.
	public void requestIntrestial_handler(Context context) {
	}

	// Shows the interstitial if one was loaded; the stand-in has none to show.
	public void showInterstitial() {
	}
}
