package com.lannero.android.publisher;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.mraid.JavaScriptHandler;
import com.lannero.android.publisher.views.LanneRoAdListener;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.util.ArrayList;
import java.util.List;

/** Records a view's listener callbacks by name, and reaches into the views' WebViews. */
public class Recorder implements LanneRoAdListener {
	public final List<String> events = new ArrayList<String>();
	public LanneRoAdObject changedTo;

	public void onLoadAdSucceeded() { events.add("succeeded"); }
	public void onLoadAdFailed(String error) { events.add("failed"); }
	public void onStartDownloadAds() { events.add("started"); }
	public void onAdDisappeared() { events.add("disappeared"); }
	public void onAdChanged(LanneRoAdView view, LanneRoAdObject ad) { changedTo = ad; }

	/** The first view of this type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static Uri loaded(WebView webView) {
		return Uri.parse(shadowOf(webView).getLastLoadedUrl());
	}

	public static JavaScriptHandler mraid(WebView webView) {
		return (JavaScriptHandler) shadowOf(webView).getJavascriptInterface("mraid");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
