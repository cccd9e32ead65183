/*
 * Builds the GET URL for an ad request by appending the pool id, OS and device details, device
 * identifiers, app package, language, SDK source and ad-specific parameters to the API base; for
 * mobile search it also starts a background campaign fetch of that URL. Both public entry points
 * store pool id, ad view and context in fields before buildUri reads them. The campaign task is
 * shared with setLanneRoQueryListener, which forwards the listener to it, so getMobSearchUrl must
 * run before that setter.
 */
package com.lannero.android.publisher.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.utils.LanneRoGetCampaign;
import com.lannero.android.publisher.utils.LanneRoUtils;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.util.Locale;

public final class LanneRoHttpRequest {
	//Private object attributes
	private LanneRoQueryListener mLanneRoQueryListener = null;
	/**
	 * Set only by getMobSearchUrl, with a new task on each call replacing any earlier one.
	 */
	private LanneRoGetCampaign getCampaignTask;

	//API Paths
	private final String API_URL = "https://api.lannero.mobi/?";
	private final String API_URL_MOBSEARCH = "https://api.lannero.mobi/?";

	//API Parameters
	private final String PARAM_POOL_ID = "pool";
	private final String PARAM_ANDROID_ID = "androidid";
	private final String PARAM_UNIQUE_ID = "deviceid";
	private final String PARAM_MAC = "macadress";
	private final String PARAM_REFERRER = "referrer";
	private final String PARAM_LANG = "lang";
	private final String PARAM_SDK_SOURCE = "source";
	private final String PARAM_OS_VERSION	= "osversion_name";
	private final String PARAM_MODEL = "model_name";
	private final String PARAM_BRAND = "brand_name";
	private final String PARAM_OS_NAME = "os_name";
	
	//Private attributes
	private String mPoolId;
	private String mSdkSource = "sdk_android-4_0";
	private LanneRoAdView mAd = null;
	private Context mContext;

	public String getUrl(Context c, final String poolId, final LanneRoAdView ad) {
		mPoolId = poolId;
		mAd = ad;
		mContext = c;
		return buildUri(mContext, API_URL);
	}

	public String getMobSearchUrl(Context c, final String poolId, final LanneRoAdView ad) {
		mPoolId = poolId;
		mAd = ad;
		mContext = c;
		String url = buildUri(mContext, API_URL);

		// An AsyncTask can execute only once, so each call creates a fresh task; its listener is
		// attached afterwards through setLanneRoQueryListener.
		getCampaignTask = new LanneRoGetCampaign();
		getCampaignTask.context = mContext;
		getCampaignTask.url = url;
		getCampaignTask.execute();

		return url;
	}

	private String buildUri(Context c, String apiURL) {

		// Uri.Builder percent-encodes each value and keeps the parameters in the order they are
		// appended.
		Uri uri = Uri.parse(apiURL);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(PARAM_POOL_ID, mPoolId);
		builder.appendQueryParameter(PARAM_OS_NAME, "Android");
		builder.appendQueryParameter(PARAM_OS_VERSION, Build.VERSION.RELEASE);
		builder.appendQueryParameter(PARAM_BRAND, Build.BRAND);
		builder.appendQueryParameter(PARAM_MODEL, Build.MODEL);

		final String androidId =  Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		builder.appendQueryParameter(PARAM_ANDROID_ID, androidId);
		builder.appendQueryParameter(PARAM_UNIQUE_ID, LanneRoUtils.getDeviceID(c));
		builder.appendQueryParameter(PARAM_MAC, LanneRoUtils.getMacAddress(c));

		// The package name comes from the application context and is sent as the referrer.
		final Context appContext = c.getApplicationContext();

		final String pkgName = appContext.getPackageName();
		builder.appendQueryParameter(PARAM_REFERRER, pkgName);

		final String lang = Locale.getDefault().getLanguage();
		builder.appendQueryParameter(PARAM_LANG, lang);

		builder.appendQueryParameter(PARAM_SDK_SOURCE, mSdkSource);

		// mAd must be non-null here; the ad view adds its own parameters after all the common
		// ones.
		mAd.appendSpecificQueryParameters(builder);

		return builder.build().toString();
	}

	/**
	 * @param lanneRoQueryListener the mLanneRoQueryListener to set
	 */
	public void setLanneRoQueryListener(LanneRoQueryListener lanneRoQueryListener) {
		mLanneRoQueryListener = lanneRoQueryListener;
		// getCampaignTask is non-null only after getMobSearchUrl has run.
		getCampaignTask.mLanneRoQueryListener = mLanneRoQueryListener;
	}

	/**
	 * @return the mLanneRoQueryListener
	 */
	public LanneRoQueryListener getQueryListener() {
		return mLanneRoQueryListener;
	}

}
