package com.lannero.android.publisher.views;

public interface LanneRoAdListener {
	
	public void onLoadAdSucceeded();

	public void onLoadAdFailed(String error);
	
	public void onStartDownloadAds();
	
	public void onAdDisappeared();

}
