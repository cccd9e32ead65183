/*
 * Builds an ad-server request URL from device, locale and app details, and for the mobsearch
 * endpoint also fetches and parses the response off the main thread. getMobSearchUrl stores the
 * pool id, view and context, builds mURL, then starts a Task. The Task's doInBackground reads the
 * whole body and hands it to LanneRoJSONParser, and its onPostExecute builds a LanneRoTRIE from
 * the keywords and reports to the query listener. getUrl only builds the URL. Each call overwrites
 * the pool, view, context and URL held in shared fields.
 */
package com.lannero.android.publisher.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.search.LanneRoTRIE;
import com.lannero.android.publisher.search.LanneRoTRIELetterObject;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LanneRoRequestHTTP {

	/**
	 * Non-static inner task, so it reads the outer mURL, mContext and listener when it runs rather
	 * than holding its own copies.
	 */
	private class Task extends AsyncTask<Void, Void, LanneRoAdCampaign> {

		/**
		 * Writes the outer mContext, which isNetworkConnected later reads on the background
		 * thread.
		 */
		public Task(final Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LanneRoAdCampaign doInBackground(final Void... params) {

			BufferedReader br 				= null;
			LanneRoAdCampaign campaigns 	= null;
			URL tmpURL; 
			// Lines are joined without separators, so line breaks in the body are dropped before
			// parsing.
			String line 		= "";
			String result 		= "";

			try {
				tmpURL = new URL(mURL);
				// With no active network the fetch is skipped and null is returned, which becomes
				// a load error.
				if(isNetworkConnected()){
					try{
						br = new BufferedReader(new InputStreamReader(tmpURL.openStream()));
						while ((line = br.readLine()) != null) {
							result += line;
						}
						br.close();

						// Returns null when the body is empty or can't be parsed, the network is
						// down or a read fails, which onPostExecute reports as a load error.
						if(!result.isEmpty()){
							campaigns = LanneRoJSONParser.parseJSONResult(result);	
						}
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} finally{
				// Closing again here covers a readLine failure before the close above;
				// BufferedReader.close on an already closed reader does nothing.
				try {
					if(br!=null){
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println("--> Finish background");
			return campaigns;
		}

		@Override
		protected void onPostExecute(final LanneRoAdCampaign result) {
			// Runs on the main thread; the list stays empty when parsing failed.
			List<LanneRoTRIELetterObject> trieList = new ArrayList<LanneRoTRIELetterObject>();

			if(result!=null){
				LanneRoTRIE trie = new LanneRoTRIE();
				trie.setCampaign(result);
				// The trie is built from the plain keyword list, which is null when the response
				// had no keywords section.
				trie.setKeyword(result.getKeywords());
				trieList = trie.getTRIE();

				String loadingURL = result.getLoadingURL();
				// Without a listener a parsed result is dropped, and a null result with no
				// listener is ignored.
				if(mLanneRoQueryListener != null){
					System.out.println("--> Finish loading list");
					mLanneRoQueryListener.onKeywordDictionaryListReady(result, trieList, loadingURL);
				}else{
					System.out.println("--> Error loading list");
				}
			}else if(mLanneRoQueryListener != null){
				mLanneRoQueryListener.onKeywordDictionaryLoadError();
			}
		}

	};

	/**
	 * Read only in onPostExecute, so it must be set before the task finishes for results to be
	 * delivered.
	 */
	private LanneRoQueryListener mLanneRoQueryListener = null;
	
	// System properties lannero.api.url and lannero.mobsearch.url point these at another server.
	private final String API_URL 					    = System.getProperty("lannero.api.url", "https://api.adserver.example/?");
	private final String API_URL_MOBSEARCH 		    = System.getProperty("lannero.mobsearch.url", "https://dev.r.adserver.example/json.php");

	/**
	 * Query parameter names that buildUri appends to the base URL.
	 */
	private final String PARAM_POOL_ID				= "pool";
	private final String PARAM_ANDROID_ID 			= "androidid";
	private final String PARAM_UNIQUE_ID			= "deviceid";
	private final String PARAM_MAC					= "macadress";
	private final String PARAM_REFERRER				= "referrer";
	private final String PARAM_LANG					= "lang";
	private final String PARAM_SDK_SOURCE			= "source";
	private final String PARAM_OS_VERSION 			= "osversion_name";
	private final String PARAM_MODEL	 			= "model_name";
	private final String PARAM_BRAND	 			= "brand_name";
	private final String PARAM_OS_NAME	 			= "os_name";

	/**
	 * This request's own URL, which its Task fetches.
	 */
	private String mURL				        = null;
	private String mPoolId;
	/**
	 * Sent as the source query parameter.
	 */
	private String mSdkSource                       = "sdk_android-3_0";
	private LanneRoAdView mAd 			        = null;
	private Context mContext 						= null;
	/**
	 * Replaced on each getMobSearchUrl call, because an AsyncTask can be executed only once and
	 * each request needs a new one.
	 */
	private Task mTask;

	/**
	 * Builds and returns the URL only; no Task runs, so the listener is never called on this path.
	 */
	public String getUrl(final Context c, final String poolId, final LanneRoAdView v) {
		mPoolId = poolId;
		mAd = v;
		mContext = c;
		mURL = buildUri(mContext, API_URL);
		Log.d("lannero", mURL);
		return mURL;
	}

	/**
	 * The task is created before mURL is built, but it reads mURL only in doInBackground, after
	 * execute, so it sees the new value.
	 */
	public String getMobSearchUrl(final Context c, final String poolId, final LanneRoAdView v) {
		mPoolId = poolId;
		mAd = v;
		mContext = c;
		mTask = new Task(c);
		mURL= buildUri(mContext, API_URL_MOBSEARCH);
		Log.d("lannero", mURL);
		mTask.execute();	
		return mURL;
	}

	private String buildUri(final Context c, final String apiURL) {

		// Parameters are appended after any query the base URL already has, each name and value
		// encoded by Uri.Builder.
		final Uri uri = Uri.parse(apiURL);
		final Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(PARAM_POOL_ID, mPoolId);
		builder.appendQueryParameter(PARAM_OS_NAME, "Android");
		builder.appendQueryParameter(PARAM_OS_VERSION, Build.VERSION.RELEASE);
		builder.appendQueryParameter(PARAM_BRAND, Build.BRAND);
		builder.appendQueryParameter(PARAM_MODEL, Build.MODEL);
		builder.appendQueryParameter(PARAM_ANDROID_ID, Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
		// getDeviceID is called twice, once to test and once to send; the deviceid parameter is
		// left out when it returns null.
		if(getDeviceID(c)!=null){
			builder.appendQueryParameter(PARAM_UNIQUE_ID, getDeviceID(c));
		}
		// Without the Wi-Fi state permission the SecurityException is swallowed and the macadress
		// parameter is left out.
		try {
			WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wm.getConnectionInfo();
			builder.appendQueryParameter(PARAM_MAC, wInfo.getMacAddress());
		} catch (SecurityException e) {
		}

		builder.appendQueryParameter(PARAM_REFERRER, c.getApplicationContext().getPackageName());
		builder.appendQueryParameter(PARAM_LANG, Locale.getDefault().getLanguage());
		builder.appendQueryParameter(PARAM_SDK_SOURCE, mSdkSource);

		// Lets the view add its own parameters last; mAd must be non-null here, so both public
		// builders need a view.
		mAd.appendSpecificQueryParameters(builder);

		return builder.build().toString();
	}

	private String getDeviceID(final Context c){
		TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission, or on Android 10 and later, reading it is refused.
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * AdvertisingIdClient blocks while it queries Play services and throws IllegalStateException
	 * on the main thread, which here returns null like the other listed failures.
	 */
	public String getGAIdThread(final Context c) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c.getApplicationContext());
			return adInfo.getId();
		} catch (final IOException e) {
			return null;
		} catch (GooglePlayServicesNotAvailableException e) {
			return null;
		} catch (IllegalStateException e){
			return null;
		} catch (GooglePlayServicesRepairableException e) {
			return null;
		}
	}

	private boolean isNetworkConnected() {
		// Counts any active network as connected without checking isConnected, so a network that
		// is still connecting passes.
		final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return true;
	}

	/**
	 * Must be called before the task started by getMobSearchUrl completes, or its result is not
	 * delivered.
	 */
	public void setLanneRoQueryListener(LanneRoQueryListener listener) {
		mLanneRoQueryListener = listener;
	}
	public LanneRoQueryListener getQueryListener(){
		return mLanneRoQueryListener;
	}
}
