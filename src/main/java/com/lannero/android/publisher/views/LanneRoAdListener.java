/*
 * Callbacks through which ad views report download start, load success or failure, dismissal and
 * ad changes.
 */
package com.lannero.android.publisher.views;

import com.lannero.android.publisher.http.LanneRoAdObject;

public interface LanneRoAdListener {
	
	public void onLoadAdSucceeded();

	public void onLoadAdFailed(String error);
	
	public void onStartDownloadAds();
	
	public void onAdDisappeared();

	public void onAdChanged(LanneRoAdView view, LanneRoAdObject ad);

}
