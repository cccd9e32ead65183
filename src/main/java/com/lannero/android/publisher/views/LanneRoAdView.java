/*
 * Lets an ad view add request query parameters and expose its listener.
 */
package com.lannero.android.publisher.views;

import android.net.Uri;

public interface LanneRoAdView {

	void appendSpecificQueryParameters(Uri.Builder builder);

	LanneRoAdListener getAdListener();
}
