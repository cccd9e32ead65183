/*
 * Shows an ad full screen as a dialog whose content is a LinearLayout holding one WebView. The
 * constructor builds that layout hidden and starts the advertising-id lookup. show() opens the
 * dialog and, once the id is known, registers the mraid bridge and a WebViewClient and loads the
 * URL from LanneRoRequestHTTP. Content stays hidden until loadSuccesful shows it; hideWebView
 * reports a failure and dismisses. Every dismissal runs onDismiss here, which tells the ad
 * listener and then passes the event on to any listener the caller set.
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
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.mraid.JavaScriptHandler;

@SuppressLint("SetJavaScriptEnabled")
public class LanneRoMobWall extends Dialog implements LanneRoAdView, DialogInterface.OnDismissListener {

	private LanneRoAdListener mLanneRoAdListener = null;
	/**
	 * Holds the caller's dismiss listener, because the dialog's own listener slot always holds
	 * this object.
	 */
	private OnDismissListener mSecondaryOnDismissListener = null;
	private Context mContext;
	private WebView mWebView;
	private Handler mHandler = new Handler();
	private String mPoolID;
	private String gaid;
	private boolean mGaidReady = false;
	private LanneRoRequestHTTP request;
	private JavaScriptHandler jsHandler;
	private LinearLayout mContentView;
	private String mURL;

	public LanneRoMobWall(final Context context, final String poolID) {
		// A full-screen theme with no title bar, so the ad covers the whole screen.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		mContext = context;
		mPoolID = poolID;

		new getGAID().execute();

		init();

		// Calls super directly to skip the override below and register this object as the dialog's
		// dismiss listener.
		super.setOnDismissListener(this);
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
			// Finishes a show call made before the id was known. If the dialog is closed by then,
			// a later show does the loading.
			if (isShowing()) show();
		}
	}


	private void init() {
		mContentView = new LinearLayout(mContext);
		final LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mContentView.setLayoutParams(lParam);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setGravity(Gravity.CENTER);

		final LinearLayout.LayoutParams wParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(wParam);
		mWebView.clearCache(true);

		mWebView.getSettings().setJavaScriptEnabled(true);

		// Both the WebView and its container start hidden, so an open dialog shows an empty screen
		// until loadSuccesful.
		mWebView.setVisibility(View.GONE);

		mContentView.addView(mWebView);

		setContentView(mContentView);

		mContentView.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		// Opens the dialog even when the id is not ready yet, so the user sees the empty screen
		// while the lookup finishes.
		super.show();
		// The request carries the advertising id, so it waits for the lookup, whose end shows it.
		if (!mGaidReady) {
			return;
		}

		// Unlike the mobstream view, no screen-size object is passed.
		jsHandler = new JavaScriptHandler(mContext, mWebView, this, null);
		mWebView.addJavascriptInterface(jsHandler, "mraid");

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {                              
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if (mLanneRoAdListener != null) mLanneRoAdListener.onStartDownloadAds();                   }

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

				mWebView.loadUrl("javascript:window.mraid.processHTML(document.getElementsByTagName('body')[0].innerHTML);");  
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if (mLanneRoAdListener != null) mLanneRoAdListener.onLoadAdFailed(description);
			}
		});

		request = new LanneRoRequestHTTP();
		mURL = request.getUrl(mContext, mPoolID, this);
		mWebView.loadUrl(mURL);
	}

	public void loadSuccesful() {
		final Runnable showView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
				// Both views have to be made visible, since init hid both the WebView and its
				// container.
				mContentView.setVisibility(View.VISIBLE);  
			}
		};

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
		final Runnable showView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.GONE);    
			}
		};

		mHandler.post(showView);

		// The failure is reported before dismiss, so the listener receives onLoadAdFailed and then
		// onAdDisappeared from onDismiss.
		if (mLanneRoAdListener != null) mLanneRoAdListener.onLoadAdFailed("There was a problem displaying your ad.");

		System.out.println("-------->> Dismiss MobWall........");
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(final OnDismissListener listener) {
		// Keeps this object as the real listener, so onAdDisappeared fires on every dismissal
		// whatever listener the caller passes.
		super.setOnDismissListener(this);

		// Passing this object clears the stored listener, so onDismiss does not call itself a
		// second time.
		if (listener != this) mSecondaryOnDismissListener = listener;
		else mSecondaryOnDismissListener = null;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if (mLanneRoAdListener != null) mLanneRoAdListener.onAdDisappeared();

		if (mSecondaryOnDismissListener != null) mSecondaryOnDismissListener.onDismiss(dialog);
	}

	@Override
	public void appendSpecificQueryParameters(final Uri.Builder builder) {
		builder.appendQueryParameter("output",  "xhtml");
		// Marks the request as a full-screen wall ad through the disp_banner and medium fields.
		builder.appendQueryParameter("disp_banner", "2")
		.appendQueryParameter("medium", "mobwall");

		builder.appendQueryParameter("gaid", gaid);
	}

	public void setLanneRoAdListener(final LanneRoAdListener listener) {
		this.mLanneRoAdListener = listener;
	}

	@Override
	public LanneRoAdListener getAdListener() {
		return mLanneRoAdListener;
	}
}
