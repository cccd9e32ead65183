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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.mraid.JavaScriptHandler;

/**
 * A {@code View} that displays ads the specified poolID.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class LanneRoAdBanner extends FrameLayout implements LanneRoAdView {
	
	private String mMobId = null; //pool id
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private JavaScriptHandler jsHandler;
	/**
	 * Namespace of the poolId attribute read from the layout XML.
	 */
	private static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.lannero.android.publisher";
	private String gaid;
	/**
	 * Until the advertising id lookup ends, show() only records a pending request.
	 */
	private boolean mGaidReady = false;
	private boolean mShowPending = false;
	private String mAttrsPoolID;
	private LanneRoAdListener mLanneRoAdListener = null;
	private String mURL;
	private LanneRoRequestHTTP request;
	private Context mContext;
	private ImageView mImageView;
	/**
	 * Set by the publisher for a native banner that shows the ad's image rather than its app icon.
	 */
	public boolean isImageBanner = false;
	
	// Initi adbanner
	public LanneRoAdBanner(Context context, AttributeSet attrs) {
		// In the XML path, the WebView is built only after the advertising id arrives. The banner
		// then shows itself if the layout gave a poolId.
		super(context, attrs);
		
		//Retrieves poolId as set in the layout XML file and sets it on mAttrsPoolID.
		mContext = context;
		mAttrsPoolID = attrs.getAttributeValue(NAMESPACE, "poolId");
		new getGAIDattrs().execute();
	}
	
	/**
	 * The pool id is set after init. show() is left to the caller, and it waits for the lookup if
	 * that has not finished.
	 */
	public LanneRoAdBanner(Context context, String poolid) {
		super(context);
		
		mContext = context;
		new getGAID().execute();
		init(context);
		mMobId = poolid;
	}
	
    /**
     * Builds and initializes the views for drawing the {@code AdView}.
     */
	private void init(Context c) {
		//Adds a WebView to this AdView for drawing the ads to the screen.
		setClickable(true);
		// A native ad's click: LanneRoManager sets the ad shown as the tag.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTag() instanceof LanneRoAdObject) {
					LanneRoAdObject ad = (LanneRoAdObject) getTag();
					redirect(ad.getRedirectURL());
					// The mob tag is written after the redirect has been started.
					LanneRoReferrer.writeMobTag(ad.getMobTag(), ad.getPackageNameAdvertiser());
				}
			}
		});
	    FrameLayout.LayoutParams wParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mWebView = new WebView(c);
		mWebView.setLayoutParams(wParam);
		// Clears the cache, disk files included, before any ad is loaded.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setOnTouchListener(null);
		// Stays hidden until loadSuccesful makes it visible.
		mWebView.setVisibility(View.GONE);
		addView(mWebView);
	}
	
    /**
     * @return {@code String} The unique identifier for this {@code AdView}
     * @see {@link #setPoolId(String)}
     */
	public String getPoolId() {
		return mMobId;
	}
	
    /**
     * Sets the {@code String} to be used as the PoolID for this {@code AdView}.
     * @param poolId the {@code String} specifying a unique PoolId for this AdView.
     * @see {@link #getPoolId()}
     */
	public void setPoolId(String poolId) {
		mMobId = poolId;
	}
	
	public void getLanneRoAd() {

	}

	public void show() {
		// The request carries the advertising id, so it waits for the lookup, whose end shows it.
		if (!mGaidReady) {
			mShowPending = true;
			return;
		}
		jsHandler = new JavaScriptHandler(mContext, mWebView, this, null);
		// The page reaches this banner's loadSuccesful, hideWebView and redirect as window.mraid.
		mWebView.addJavascriptInterface(jsHandler, "mraid");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link navigation is handed to an outside viewer and never loads inside the
			// banner.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onStartDownloadAds();
				}
			}

			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden again on every finished page. processHTML then decides, from the body
                // content, whether it is shown.
                mWebView.setVisibility(View.GONE);
                mWebView.loadUrl( "javascript:window.mraid.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
            }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onLoadAdFailed(description);
				}
			}
		});
		
		request = new LanneRoRequestHTTP();
		mURL = request.getUrl(mContext, mMobId, this);
		mWebView.loadUrl(mURL);
	}

	public void loadSuccesful() {
		// Bridge calls arrive off the UI thread, so the visibility change is posted to the handler
		// of the thread that built the banner. The listener, by contrast, is called on the bridge
		// thread.
		Runnable showView = new Runnable() {

			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
			}
			
		};
		mHandler.post(showView);
		
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
		}
	}
	
	/**
	 * Shows a native ad's image in the banner.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (mImageView == null) {
			mImageView = new ImageView(mContext);
			addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mImageView.setImageBitmap(bitmap);
	}

	public void redirect(String url) {
		mWebView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}
	
    /**
     * Hides the WebView on the first screen and if a listener is specified,
     * calls a callback on the listener.
     * 
     * @see {@link LanneRoAdListener#onLoadAdFailed(String) 
     * onLoadAdFailed()}
     */
	public void hideWebView() {
		// Posted for the same thread reason as in loadSuccesful. The listener hears a failure on
		// the bridge thread.
		Runnable hideView = new Runnable() {

			@Override
			public void run() {
				mWebView.setVisibility(View.GONE);
			}
			
		};
		mHandler.post(hideView);
		
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdFailed("There was a problem displaying your ad.");
		}
	}
	
	@Override
	public void appendSpecificQueryParameters(Uri.Builder requestBuilder) {
		requestBuilder.appendQueryParameter("disp_banner", "1");
		requestBuilder.appendQueryParameter("gaid", gaid);
		requestBuilder.appendQueryParameter("output", "xhtml");
		// Shares the creative pack of the most recent interstitial with the banner request.
		requestBuilder.appendQueryParameter("p", LanneRoAdInterstitial.lastInterstitialCreativePack);
	}

	public void stopOrPauseLanneRoAd() {
		
	}

    /**
     * Sets a listener {@link LanneRoAdListener} for this AdView.
     * The listener handles various events related to ads being loaded
     * by the {@code AdView}.
     * 
     * @param {@link LanneRoAdListener} The listener for this AdView.
     */
	public void setLanneRoAdListener(LanneRoAdListener lanneRoAdListener) {
		mLanneRoAdListener = lanneRoAdListener;
	}
	
    /**
     * Requests a new ad from the ad server.
     * 
     * @see {@link #stopOrPauseLanneRoAd()} {@link #getLanneRoAd()}
     */
	public void restartLanneRoAd() {
		// The new ad gets a new WebView; the old one is released.
		if (mWebView != null) {
			// The old WebView is destroyed only after it is removed from the layout.
			removeView(mWebView);
			mWebView.destroy();
		}
		init(mContext);
		// Still waits for the advertising id if the lookup has not finished.
		show();
	}
	
	@Override
	public LanneRoAdListener getAdListener() {
		return mLanneRoAdListener;
	}	
	
    private class getGAID extends AsyncTask<Object, Void, Void> {
    	
    	@Override  
        protected Void doInBackground(Object... params) {
    		// Also replaces the request that show() later recreates.
    		request = new LanneRoRequestHTTP();
    		gaid = request.getGAIdThread(mContext);
    		return null;
    	}

    	@Override
    	protected void onPostExecute(final Void result) {
    		// Runs on the UI thread, so the flag and any pending show() happen there.
    		mGaidReady = true;
    		if (mShowPending) show();
    	}
    }
    
    private class getGAIDattrs extends AsyncTask<Object, Void, String> {
    	
    	@Override  
        protected String doInBackground(Object... params) {
    		request = new LanneRoRequestHTTP();
    		gaid = request.getGAIdThread(mContext);
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(final String result) {
    		super.onPostExecute(result);
    		mGaidReady = true;
    		// The XML banner gets its WebView only here. A show() requested before this point is
    		// not replayed; only a layout poolId triggers show().
    		init(mContext);
    		if (mAttrsPoolID != null) {
    			mMobId = mAttrsPoolID;
    			show();
    		}
    	}
    }
}
