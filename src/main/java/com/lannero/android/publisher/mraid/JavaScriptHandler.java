/*
 * Bridges JavaScript in a WebView page to the ad view it shows. The banner registers an instance
 * under the name mraid, and its page-finished hook passes the page body's HTML to processHTML.
 * Each bridge method checks the ad's concrete type and forwards the event to that view's matching
 * method. An empty page therefore hides or dismisses the ad, a non-empty one reports a successful
 * load, and open hands a link to the view's redirect.
 */
package com.lannero.android.publisher.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;
import com.lannero.android.publisher.views.LanneRoAdView;
import com.lannero.android.publisher.views.LanneRoMobStream;
import com.lannero.android.publisher.views.LanneRoMobWall;
import com.lannero.android.publisher.views.LanneRoMobWidget;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class JavaScriptHandler {
	Context mContext;
	WebView mWebView;
	/**
	 * Target of every forwarded call; an ad whose type none of the checks below match is simply
	 * ignored.
	 */
	LanneRoAdView mAd;
	JSONObject mScreenSize;

	public JavaScriptHandler(Context c, WebView webView, LanneRoAdView ad, JSONObject screenSize) {
		mContext = c;
		mWebView = webView;
		mAd = ad;
		mScreenSize = screenSize;
	}
	
	// Interface javascript - java ..
	@JavascriptInterface
	public void processHTML(String html) {
		// An empty body is treated as a failed load, while any other content, however small,
		// counts as success; a null argument throws here.
		if (html.contentEquals("")) {
			if(mAd instanceof LanneRoAdInterstitial)
				((LanneRoAdInterstitial) mAd).dismissIntestitial();
			if(mAd instanceof LanneRoAdBanner)
				((LanneRoAdBanner) mAd).hideWebView();
			if(mAd instanceof LanneRoMobStream)
				((LanneRoMobStream) mAd).hideWebView();
			if(mAd instanceof LanneRoMobWidget)
				((LanneRoMobWidget) mAd).hideWebView();
			if(mAd instanceof LanneRoMobWall)
				((LanneRoMobWall) mAd).hideWebView();
		}
		else {
			if(mAd instanceof LanneRoAdInterstitial)
				((LanneRoAdInterstitial) mAd).loadSuccesful();
			if(mAd instanceof LanneRoAdBanner)
				((LanneRoAdBanner) mAd).loadSuccesful();
			if(mAd instanceof LanneRoMobStream)
				((LanneRoMobStream) mAd).loadSuccesful();
			if(mAd instanceof LanneRoMobWidget)
				((LanneRoMobWidget) mAd).loadSuccesful();
			if(mAd instanceof LanneRoMobWall)
				((LanneRoMobWall) mAd).loadSuccesful();
		}
	}

	@JavascriptInterface
	public void isViewable() {
		return;
	}

	@JavascriptInterface
	public void setPosition() {
		return;
	}
	
	@JavascriptInterface
	public String close() {
		// Only an interstitial is dismissed, yet the string close is returned whatever the ad
		// type.
		if(mAd instanceof LanneRoAdInterstitial)
			((LanneRoAdInterstitial) mAd).dismiss();
		return "close";
	}

	@JavascriptInterface
	public String getState() {
		// A fixed state, since nothing in this class tracks state changes.
		return "default";
	}

	@JavascriptInterface
	public String getScreenSize() {
		// Serializes, on each call, the screen-size JSON handed to the constructor.
		return mScreenSize.toString();
	}

	@JavascriptInterface
	public void open(String url) {
		if(mAd instanceof LanneRoAdInterstitial)
			((LanneRoAdInterstitial) mAd).redirect(url);
		if(mAd instanceof LanneRoAdBanner)
			((LanneRoAdBanner) mAd).redirect(url);
		if(mAd instanceof LanneRoMobStream)
			((LanneRoMobStream) mAd).redirect(url);
		if(mAd instanceof LanneRoMobWidget)
			((LanneRoMobWidget) mAd).redirect(url);
		if(mAd instanceof LanneRoMobWall)
			((LanneRoMobWall) mAd).redirect(url);
	}
}
