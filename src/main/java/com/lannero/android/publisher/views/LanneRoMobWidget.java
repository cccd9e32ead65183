/*
 * Shows a web-based ad in a WebView inside a FrameLayout, placed from XML with a poolId attribute
 * or built in code with a pool id. Both constructors start a background lookup of the advertising
 * id, and the request waits for it. show() registers the mraid bridge and a WebViewClient that
 * keeps the page hidden while loading, then loads the URL from LanneRoRequestHTTP. loadSuccesful
 * and hideWebView change visibility through a Handler created on the constructing thread.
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
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.mraid.JavaScriptHandler;

@SuppressLint("SetJavaScriptEnabled")
public class LanneRoMobWidget extends FrameLayout implements LanneRoAdView {

	private static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.lannero.android.publisher";
	private LanneRoAdListener mLanneRoAdListener = null;
	private Context mContext;
	private WebView mWebView;
	private String mPoolID;
	private Handler mHandler = new Handler();
	private JavaScriptHandler jsHandler;
	private String mAttrsPoolID;
	private String gaid;
	private boolean mGaidReady = false;
	private boolean mShowPending = false;
	private LanneRoRequestHTTP request;
	private String mURL;

	public LanneRoMobWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// Null when the attribute is missing; the view then waits for a caller to set a pool id
		// and call show.
		mAttrsPoolID = attrs.getAttributeValue(NAMESPACE, "poolId");

		new getGAIDattrs().execute();
	}

	/**
	 * Runs the id lookup in the background, then on the UI thread builds the WebView and, if the
	 * layout gave a poolId, loads the ad.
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

			// On the XML path the WebView exists only after this point.
			init();

			if (mAttrsPoolID != null) {
				mPoolID = mAttrsPoolID;
				show();
			}
		}
	}


	public LanneRoMobWidget(final Context context, final String poolID) {
		super(context);

		mContext = context;
		mPoolID = poolID;

		new getGAID().execute();
		// init runs at once here, so show can be called right away; if the id is not known yet,
		// the call is stored and replayed when the lookup ends.
		init();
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
			if (mShowPending) show();
		}
	}

	private void init() {
		setClickable(true);

		final FrameLayout.LayoutParams wParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(wParam);
		mWebView.clearCache(true);
		WebSettings webViewSettings = mWebView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		// No long-press menu, no touch listener and no scrollbars, so the ad behaves like a fixed
		// widget.
		mWebView.setLongClickable(false); 
		mWebView.setOnTouchListener(null); 
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);  

		addView(mWebView);
	}

	public String getPoolId() {
		return mPoolID;
	}

	public void setPoolId(final String poolId) {
		this.mPoolID = poolId;
	}

	public void loadSuccesful() {
		final Runnable showView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE); 
			}
		};

		// The visibility change is posted to the handler's thread, while the listener is notified
		// right away.
		mHandler.post(showView);

		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
			
			System.out.println("------------->> Load Ad Succeeded");
		}
	}

	public void redirect(final String url) {
		mWebView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Only hides the page; unlike the other ad views, it does not notify the listener of a
	 * failure.
	 */
	public void hideWebView() {
		final Runnable showView = new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.GONE);
			}
		};

		mHandler.post(showView);
	}


	public void show() {
		// The request carries the advertising id, so it waits for the lookup, whose end shows it.
		if (!mGaidReady) {
			mShowPending = true;
			return;
		}
		// No screen-size object is passed to the bridge.
		jsHandler = new JavaScriptHandler(mContext, mWebView, this, null);
		mWebView.addJavascriptInterface(jsHandler, "mraid");

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {                              
				// Links followed inside the ad open in an outside ACTION_VIEW activity instead of
				// in this WebView.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Hidden during each load until loadSuccesful runs; no start callback is sent to
				// the listener here.
				mWebView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

				// Passes the loaded page's body markup to processHTML on the bridge registered as
				// mraid above.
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

	@Override
	public void appendSpecificQueryParameters(final Uri.Builder builder) {
		builder.appendQueryParameter("output",  "xhtml");
		// Marks the request as the widget medium; the gaid value is filled in because show waits
		// for the lookup.
		builder.appendQueryParameter("disp_banner", "2")
		.appendQueryParameter("medium", "mobwidget");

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
