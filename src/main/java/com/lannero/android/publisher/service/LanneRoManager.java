package com.lannero.android.publisher.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;

import com.lannero.android.publisher.http.AdLanneRoLoader;
import com.lannero.android.publisher.http.LanneRoAdCampaign;
import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.http.LanneRoImageCache;
import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class LanneRoManager {
	public static final String MOB_PARTNER_TAG = "LanneRo";
	private final int MINIMAL_AD_POOL = 2;
	private Context mContext;
	private List<LanneRoAdObject> mList = new LinkedList<LanneRoAdObject>();
	private LanneRoAdView mAd;
	private int mCurrentIndex = -1;
	private boolean isPaused = false;
	
	private LanneRoImageCache mCache = new LanneRoImageCache();
	private Bitmap adImage = null;
	private Set<String> installedPackages = new HashSet<String>();
	
	private Handler mHandler = new Handler(); 
	
	public LanneRoManager(Context context,LanneRoAdCampaign campaign,LanneRoAdView ad) {
		mContext = context;
		mList = campaign.getAds();
		mAd= ad;
	
		// A null ad list skips filtering and never starts a thread, so no ad is ever shown.
		if (mList != null) {			
			// Collects the package names of every installed app so ads for apps already on the
			// device can be filtered out.
			List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(0);		
			for (ApplicationInfo app:appList) {					
				if (app.packageName!=null && app.packageName.length()>0) installedPackages.add(app.packageName);
			}
	 
			List<LanneRoAdObject> removeList = new LinkedList<LanneRoAdObject>();
	
			for (LanneRoAdObject object: mList) {
				if (installedPackages.contains(object.getPackageNameAdvertiser())) removeList.add(object);
			}
			// Installed advertisers are dropped only when at least MINIMAL_AD_POOL (2) ads remain;
			// with 5 ads and 4 installed nothing is removed, so rotation never runs on fewer than
			// two entries because of this filter.
			if (mList.size()-removeList.size() >= MINIMAL_AD_POOL ) {
				 mList.removeAll(removeList);
			} 
			 
			startManager();
		}
	}


	public void startManager() {
		thread =new LanneRoThread();
		thread.start();
	}

	public class LanneRoThread extends Thread {
		@Override
		public void run() {
			super.run();	
			
			// An empty campaign has no ad to show.
			if (mList == null || mList.isEmpty()) return;
								
			// Advances the rotation index, wrapping to 0 after the last ad; it starts at -1 so the
			// first run shows index 0.
			if (mCurrentIndex < mList.size() - 1) mCurrentIndex++;
			else mCurrentIndex = 0;
							
			// Text banners need only the app icon, which may be absent; image banners and
			// interstitials need the creative image.
			if (mAd instanceof LanneRoAdBanner && !((LanneRoAdBanner) mAd).isImageBanner) {
				String iconURL = mList.get(mCurrentIndex).getAppIconURL();
				if ( iconURL !=null && iconURL.length() > 0) adImage = getImageAdLanneRo(iconURL);
				else adImage = null;
				mHandler.post(new LanneRoRunnableBanner());									
			} else {
				adImage = getImageAdLanneRo(mList
						.get(mCurrentIndex).getImageURL());	
				Runnable runnable = null;					
				// When the image fails to load nothing is posted, so the previous ad stays on
				// screen.
				if (adImage!=null) {	
					if (mAd instanceof LanneRoAdBanner) runnable = new LanneRoRunnableBanner();
					else if (mAd instanceof LanneRoAdInterstitial) {
						runnable = new LanneRoRunnableInterstitial();	
						// Stored statically so a later banner request can send it as the "p" query
						// parameter.
						LanneRoAdInterstitial.lastInterstitialCreativePack = mList.get(mCurrentIndex).getCreativePack();
					}
					mHandler.post(runnable); 
				}
			}
			
		}

		/**
		 * A null bitmap is cached too, but getByKey treats it as a miss, so failed downloads are
		 * retried on the next call.
		 */
		private Bitmap getImageAdLanneRo(String imageURL) {
			if (mCache.getByKey(imageURL)!=null) return mCache.getByKey(imageURL);
			Bitmap bm = new AdLanneRoLoader().loadImageBitmap(imageURL);			
			mCache.put(imageURL,bm);
			return bm;	
		}
	}
	
	private class LanneRoRunnableBanner implements Runnable  {
		public void run() { 
			// The thread may finish after a pause, so the UI update is skipped rather than
			// cancelled.
			if (!isPaused) {	    
				LanneRoAdBanner ad = (LanneRoAdBanner) mAd;				
				if (ad.isImageBanner) ad.setImageBitmap(adImage);
					
				// The banner's click handler reads this tag to find the redirect URL, so it must
				// be set before a click is possible.
				ad.setTag(mList.get(mCurrentIndex));
				
				if (mAd.getAdListener()!=null) mAd.getAdListener().onAdChanged(mAd, mList.get(mCurrentIndex));
			} 
		}		
	}
	
	private class LanneRoRunnableInterstitial implements Runnable {
	
		@Override
		public void run() {
			if (!isPaused) {
				
				LanneRoAdInterstitial ad = (LanneRoAdInterstitial) mAd;
				ad.setImageBitmap(adImage);
				ad.setAd(mList.get(mCurrentIndex));
				
				if (mAd.getAdListener()!=null) mAd.getAdListener().onAdChanged(mAd, mList.get(mCurrentIndex));
			}
		}			
	}

	public LanneRoThread thread;	
}
