/*
 * Shows a full-screen ad dialog that loads an ad page into a WebView once a background
 * advertising-id lookup finishes. The constructor starts that lookup and builds a layout holding a
 * centered progress bar and the WebView. Until the lookup ends, show only hides the WebView and
 * returns; the lookup's completion calls show again to finish. The page is then loaded from a URL
 * built by LanneRoRequestHTTP for the mob id and this view, and loadSuccesful swaps the progress
 * bar for the page. Dismissal notifies the ad listener first and then any listener the caller set.
 */
package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.mraid.JavaScriptHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class LanneRoAdInterstitial extends Dialog implements LanneRoAdView,
		DialogInterface.OnDismissListener {
	// Screen width and height in density-independent units, handed to each new JavaScriptHandler.
	private JSONObject screenSizeObj;
	private LinearLayout mContentView;
	// Created on the thread that builds the dialog; loadSuccesful posts its view changes through
	// it.
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private ProgressBar mProgress;
	private LanneRoAdListener mLanneRoAdListener = null;

	private String mURL;
	private Context mContext;
	private String mMobId = null;
	public LanneRoAdListener lanneRoAdListener = null;
	// Listener that callers set through setOnDismissListener, called after the ad listener in
	// onDismiss; it is never this dialog itself.
	private DialogInterface.OnDismissListener mSecondaryOnDismissListener = null;
	private JavaScriptHandler jsHandler;
	
	private String gaid;
	// Set when the lookup's onPostExecute runs; until then show stops before loading anything and
	// gaid is not yet filled.
	private boolean mGaidReady = false;

	/**
	 * Creative pack of the last native interstitial shown, sent with each banner request.
	 */
	public static String lastInterstitialCreativePack = null;
	private ImageView mImageView;
	private LanneRoAdObject mAdObject;

	public LanneRoAdInterstitial(Context context, String mobId) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Registers this dialog as its own dismiss listener so onDismiss runs on every dismissal.
		super.setOnDismissListener(this);
		mContext = context;
		// Starts the advertising-id lookup in the background; show will not load the ad until it
		// finishes.
		new getGAID().execute( new Object [0]);
		mMobId = mobId;

		init();

	}
	
	private class getGAID extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... arg0) {
			LanneRoRequestHTTP requestGaid = new LanneRoRequestHTTP();
			// Stores the id straight into the field; the return value is unused and onPostExecute
			// only flips the ready flag.
			gaid = requestGaid.getGAIdThread(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mGaidReady = true;
			// If show was called while the lookup ran, it returned early; calling it again on the
			// showing dialog now completes the load.
			if (isShowing()) show();
		}

	}

	private void init() {

		// Screen size
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float screendensity = metrics.density;
		screenSizeObj = new JSONObject();
		try {
			// Pixels divided by density give dp; for example, 1080 px at density 3.0 becomes
			// 360.0.
			screenSizeObj.put("width", screenWidth / screendensity);
			screenSizeObj.put("height", screenHeight / screendensity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContentView = new LinearLayout(mContext);

		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mContentView.setLayoutParams(lParam);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setGravity(Gravity.CENTER);
		// Webview
		LinearLayout.LayoutParams wParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(wParam);
		mWebView.clearCache(true);

		mWebView.getSettings().setJavaScriptEnabled(true);

		// Progressbar
		mProgress = new ProgressBar(mContext);
		LinearLayout.LayoutParams pbParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mProgress.setLayoutParams(pbParam);
		RelativeLayout rel = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The progress bar and the WebView share one RelativeLayout; the WebView is added later,
		// so it is drawn above the centered spinner.
		rel.addView(mProgress, relParam);
		mContentView.addView(rel);

		rel.addView(mWebView);

		setContentView(mContentView);
	}

	@Override
	public void show() {
		super.show();
		// Hidden on every show, so only the spinner is visible until loadSuccesful makes the page
		// visible again.
		mWebView.setVisibility(View.GONE);
		// The request carries the advertising id, so it waits for the lookup, whose end shows it.
		if (!mGaidReady) {
			return;
		}
		// Each show that gets past the guard creates a fresh handler and client and reloads the
		// ad; the handler is exposed to page script as window.mraid.
		jsHandler = new JavaScriptHandler(mContext, mWebView, this,
				screenSizeObj);
		mWebView.addJavascriptInterface(jsHandler, "mraid");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				mProgress.setVisibility(View.VISIBLE);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onStartDownloadAds();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hands the loaded body markup to the mraid handler registered above.
				mWebView.loadUrl("javascript:window.mraid.processHTML"
						+ "(document.getElementsByTagName('body')[0].innerHTML);");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page starts opens outside the dialog in a viewer for that
				// URL; returning true keeps the WebView on the ad.
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only the listener hears about the error; the spinner stays and the dialog stays
				// open.
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onLoadAdFailed(description);
				}
				
			}
		});

		LanneRoRequestHTTP request = new LanneRoRequestHTTP();
		mURL = request.getUrl(mContext, mMobId, this);
		mWebView.loadUrl(mURL);
	}

	public void loadSuccesful() {
		Runnable showView = new Runnable() {
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
		// Posted so the visibility change runs on mHandler's thread; the listener below is called
		// on the caller's thread, possibly before the views switch.
		mHandler.post(showView);

		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
		}
	}

	/**
	 * Shows a native ad's creative; a click on it opens the ad given to setAd.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		// The ImageView is created once and added below the layout holding the WebView; later
		// calls only swap the bitmap.
		if (mImageView == null) {
			mImageView = new ImageView(mContext);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads mAdObject at click time, so setAd must have been called by then; a
					// later setAd changes where clicks go.
					redirect(mAdObject.getRedirectURL());
					LanneRoReferrer.writeMobTag(mAdObject.getMobTag(), mAdObject.getPackageNameAdvertiser());
				}
			});
			mContentView.addView(mImageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		mImageView.setImageBitmap(bitmap);
		mProgress.setVisibility(View.GONE);
	}

	public void setAd(LanneRoAdObject ad) {
		mAdObject = ad;
	}

	public void dismissIntestitial() {
		if (mLanneRoAdListener != null) {
			// The failure is reported first; the dismiss that follows still triggers onDismiss and
			// so onAdDisappeared.
			mLanneRoAdListener.onLoadAdFailed("There was a problem displaying your ad.");
		}

		this.dismiss();
	}

	public void redirect(String url) {
		mWebView.getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// The dialog always keeps itself as the real listener; passing this clears the secondary,
		// so onDismiss never forwards to itself.
		super.setOnDismissListener(this);
		if (listener != this) {
			mSecondaryOnDismissListener = listener;
		} else {
			mSecondaryOnDismissListener = null;
		}
	}

	public void onDismiss(DialogInterface dialog) {
		if (mLanneRoAdListener != null) { 		
			mLanneRoAdListener.onAdDisappeared(); 
		}
		if (mSecondaryOnDismissListener != null) {
			mSecondaryOnDismissListener.onDismiss(dialog);
		}
	}
	//View methods	
	
	public void setLanneRoAdListener(LanneRoAdListener listener){
		this.mLanneRoAdListener = listener;

	}

	@Override
	public LanneRoAdListener getAdListener() {
		return mLanneRoAdListener;
	}

	@Override
	public void appendSpecificQueryParameters(Uri.Builder builder) {
		builder.appendQueryParameter("output", "xhtml");
		builder.appendQueryParameter("disp_interstitial", "1");
		// The gaid value comes from the background lookup.
		builder.appendQueryParameter("gaid", gaid);
	}
}
