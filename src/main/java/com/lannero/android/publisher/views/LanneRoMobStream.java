/*
 * Shows a web-based ad unit in a WebView inside a FrameLayout, in one of five grid formats. Both
 * constructors start a background lookup of the advertising id, and show() waits for it before it
 * loads anything. show() then registers a JavaScript bridge named mraid and a WebViewClient, and
 * loads the URL that LanneRoRequestHTTP builds for this view. The page stays hidden while it
 * loads. loadSuccesful and hideWebView change its visibility through a Handler and notify the
 * listener. restartLanneRoAd replaces the WebView with a new one and loads again.
 */
package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.mraid.JavaScriptHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad view showing a mobstream ad unit.
 * 
 * Mobstream has 5 different ad formats: 4x1, 4x2, 4x3, 2x2 and 2x3.
 */

@SuppressLint("SetJavaScriptEnabled")
public final class LanneRoMobStream extends FrameLayout implements LanneRoAdView {

	/**
	 * XML namespace that the layout attributes poolId and dimension are read from.
	 */
	private static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.lannero.android.publisher";
	/**
	 * appendSpecificQueryParameters compares mDimension with these strings to choose the
	 * mobstreamFormat query value.
	 */
	private static final String DIMENSION_4x1 = "4x1";
	private static final String DIMENSION_4x2 = "4x2";
	private static final String DIMENSION_4x3 = "4x3";
	private static final String DIMENSION_2x2 = "2x2";
	private static final String DIMENSION_2x3 = "2x3";

	private LanneRoAdListener mLanneRoAdListener = null;
	private Context mContext;
	private String mMobId = null;
	private String mDimension = DIMENSION_4x1;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates this
	 * view, so posted runnables run on that thread.
	 */
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private String mURL;
	private JavaScriptHandler jsHandler;
	public View tempView = null;

	/**
	 * Raw pixel size and density, filled in by init; show divides the sizes by the density.
	 */
	private int screenWidth;
	private int screenHeight;
	private float screendensity;

	private String mAttrsPoolID;
	private String gaid;
	/**
	 * Becomes true only in the lookup tasks' onPostExecute. show records a call made before that
	 * point in mShowPending.
	 */
	private boolean mGaidReady = false;
	private boolean mShowPending = false;
	private LanneRoRequestHTTP request;

	/**
	 * XML constructor: init is deferred to the lookup task, so mWebView stays null until the
	 * advertising id is known.
	 */
	public LanneRoMobStream(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// getAttributeValue returns null when the attribute is missing, and then the view does not
		// show itself automatically.
		mAttrsPoolID = attrs.getAttributeValue(NAMESPACE, "poolId");
		// Without a dimension attribute the 4x1 default stays.
		final String dimension = attrs.getAttributeValue(NAMESPACE, "dimension");
		if (dimension != null) mDimension = dimension;

		new getGAIDattrs().execute();
	}

	/**
	 * Runs the advertising-id lookup on a background thread, then on the UI thread builds the
	 * WebView and loads the ad if the layout supplied a poolId.
	 */
	private class getGAIDattrs extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(final Object... params)
		{
			request = new LanneRoRequestHTTP();
			gaid = request.getGAIdThread(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mGaidReady = true;

			// The WebView is only created here, after the lookup, on the XML path.
			init(mContext);

			if (mAttrsPoolID != null) {
				mMobId = mAttrsPoolID;
				show();
			}
		}
	}


	/**
	 * Programmatic constructor: init runs at once, so the setters and show can be used right after
	 * construction. A show call made before the lookup ends is stored as pending.
	 */
	public LanneRoMobStream(final Context context, final String adId, final String dimesion) {
		super(context);

		mMobId = adId;
		mContext = context;
		mDimension = dimesion;

		// onPostExecute is delivered later on the UI thread, so on that thread init has finished
		// before the task's callback reads any state.
		new getGAID().execute();
		init(context);
	}

	private class getGAID extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(final Object... params)
		{
			request = new LanneRoRequestHTTP();
			gaid = request.getGAIdThread(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			mGaidReady = true;
			// Replays a show call that arrived while the id was still unknown.
			if (mShowPending) show();
		}
	}


	private void init(final Context context) {
		setClickable(true);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screendensity =  metrics.density;

		final FrameLayout.LayoutParams wParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWebView = new WebView(context);
		mWebView.setLayoutParams(wParam);
		// Passing true also clears the disk cache, so resources from an earlier ad are not reused.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setOnTouchListener(null);
		addView(mWebView);
	}



	public String getPoolId() {
		return mMobId;
	}

	public void setPoolId(final String poolId) {
		this.mMobId = poolId;
	}

	public String getDimension() {
		return this.mDimension;
	}

	public void setDimension(final String dimension) {
		this.mDimension = dimension;
	}


	public void show() {
		// The request carries the advertising id, so it waits for the lookup, whose end shows it.
		if (!mGaidReady) {
			mShowPending = true;
			return;
		}
		final JSONObject screenSizeObj = new JSONObject();

		try {
			// Converts pixels to density-independent units, e.g. 1080 × 1920 px at density 3.0
			// gives width 360.0 and height 640.0.
			screenSizeObj.put("width", screenWidth / screendensity);
			screenSizeObj.put("height", screenHeight / screendensity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		jsHandler = new JavaScriptHandler(mContext, mWebView, this, screenSizeObj);
		// Registered as "mraid", the same name the script injected in onPageFinished calls, and
		// added before loadUrl so the page loaded below can see it.
		mWebView.addJavascriptInterface(jsHandler, "mraid");

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {                              
				// Every link the ad follows opens in an outside ACTION_VIEW activity. Returning
				// true keeps the WebView from loading that link itself.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Kept hidden during each load; only loadSuccesful makes it visible again.
				mWebView.setVisibility(View.GONE);

				if (mLanneRoAdListener != null) mLanneRoAdListener.onStartDownloadAds();
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

				// Once the page has loaded, its body markup is passed to processHTML on the mraid
				// bridge.
				mWebView.loadUrl("javascript:window.mraid.processHTML(document.getElementsByTagName('body')[0].innerHTML);");  
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if (mLanneRoAdListener != null) mLanneRoAdListener.onLoadAdFailed(description);
			}
		});

		request = new LanneRoRequestHTTP();
		// getUrl receives this view as a LanneRoAdView, the interface that declares
		// appendSpecificQueryParameters.
		mURL = request.getUrl(mContext, mMobId, this);
		mWebView.loadUrl(mURL);
	}

	public void loadSuccesful() {
		final Runnable showView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE); 
			}
		};

		// The visibility change is posted to the handler's thread, but the listener is called
		// right away, so it may run before the view actually appears.
		mHandler.post(showView);

		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
			
			System.out.println("------------->> Load Ad Succeeded");
		}
	}

	public void redirect(final String url) {
		mWebView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void hideWebView() {
		// Reports the failure first, then hides the page through the handler.
		if (mLanneRoAdListener != null) mLanneRoAdListener.onLoadAdFailed("There was a problem displaying your ad.");

		final Runnable hideView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.GONE);
			}
		};

		mHandler.post(hideView);
	}

	@Override
	public void appendSpecificQueryParameters(final Uri.Builder builder) {
		builder.appendQueryParameter("output",  "xhtml");
		builder.appendQueryParameter("disp_mobstream", "1");
		// show waits for the lookup, so gaid has been filled in by the time a request from show is
		// built.
		builder.appendQueryParameter("gaid", gaid);

		// Any value other than the five formats, e.g. "3x1", adds no mobstreamFormat parameter.
		if (mDimension.contentEquals(DIMENSION_4x1)) builder.appendQueryParameter("mobstreamFormat", "4x1");
		else if (mDimension.contentEquals(DIMENSION_4x2)) builder.appendQueryParameter("mobstreamFormat", "4x2");
		else if (mDimension.contentEquals(DIMENSION_4x3)) builder.appendQueryParameter("mobstreamFormat", "4x3");
		else if (mDimension.contentEquals(DIMENSION_2x2)) builder.appendQueryParameter("mobstreamFormat", "2x2");
		else if (mDimension.contentEquals(DIMENSION_2x3)) builder.appendQueryParameter("mobstreamFormat", "2x3");
	}

	public void setLanneRoAdListener(final LanneRoAdListener listener) {
		this.mLanneRoAdListener = listener;
	}

	@Override
	public LanneRoAdListener getAdListener() {
		return mLanneRoAdListener;
	}
	
	public void restartLanneRoAd() {
		// The new ad gets a new WebView; the old one is released.
		if (mWebView != null) {
			removeView(mWebView);
			mWebView.destroy();
		}
		this.init(this.mContext);
		// The new WebView gets its bridge and client again here, because show sets them on
		// whatever mWebView currently is.
		this.show();
	}
}
