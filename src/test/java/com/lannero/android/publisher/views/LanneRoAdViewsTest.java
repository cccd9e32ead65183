/*
 * Checks the WebView ad views: banner, interstitial, mobstream, mobwidget and mobwall. Each view
 * builds its request in a background task, and the test reads that request back from the shadow
 * WebView. The test then feeds content or an empty body straight into the view's mraid bridge and
 * watches visibility, dialog state and the listener's events. The bridge's link, state and close
 * calls are also checked, as is the banner's link handling. Visibility and callbacks only change
 * once the main looper has run what processHTML posted.
 */
package com.lannero.android.publisher.views;

import static com.lannero.android.publisher.Recorder.background;
import static com.lannero.android.publisher.Recorder.find;
import static com.lannero.android.publisher.Recorder.idle;
import static com.lannero.android.publisher.Recorder.layout;
import static com.lannero.android.publisher.Recorder.loaded;
import static com.lannero.android.publisher.Recorder.mraid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannero.android.publisher.Recorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanneRoAdViewsTest {

	/**
	 * A non-empty body, which counts as a loaded ad; an empty string counts as no ad.
	 */
	private static final String CONTENT = "<a href=\"http://ads.test/promo\"><img src=\"x.png\"></a>";

	private Activity activity;
	private Recorder recorder;

	@Before
	public void setUp() {
		// The request URL is only read back from the shadow WebView and is never fetched.
		System.setProperty("lannero.api.url", "http://127.0.0.1:9/?");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder();
	}

	@Test
	public void bannerRequestsItsAdThenShowsContentAndHidesOnAnEmptyBody() throws Exception {
		// A preset pack that the banner request must send as "p".
		LanneRoAdInterstitial.lastInterstitialCreativePack = "pack7";
		// Without phone-state permission, the request carries no deviceid parameter.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		banner.setLanneRoAdListener(recorder);
		banner.show();

		WebView webView = find(banner, WebView.class);
		// Nothing is loaded until the background task that builds the request has ended.
		assertNull(shadowOf(webView).getLastLoadedUrl());
		background();
		Uri uri = loaded(webView);
		assertEquals("127.0.0.1", uri.getHost());
		assertEquals("1001", uri.getQueryParameter("pool"));
		assertEquals("1", uri.getQueryParameter("disp_banner"));
		assertEquals("xhtml", uri.getQueryParameter("output"));
		assertEquals("pack7", uri.getQueryParameter("p"));
		// Only the presence of these parameters is checked, not their values.
		assertTrue(uri.getQueryParameterNames().containsAll(asList("gaid", "referrer", "os_name", "lang")));
		assertFalse(uri.getQueryParameterNames().contains("deviceid"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, uri.toString(), null);
		client.onPageFinished(webView, uri.toString());
		// Once the page finishes, the view loads a javascript: URL that passes the page body to
		// window.mraid.processHTML.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.mraid.processHTML("));

		assertContentShowsAndAnEmptyBodyHides(webView);
		// "started" comes from show(), "succeeded" from the content and "failed" from the empty
		// body.
		assertEquals(asList("started", "succeeded", "failed"), recorder.events);

		// Restarting destroys the old WebView and leaves a single new child that requests the same
		// pool.
		banner.restartLanneRoAd();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertEquals(1, banner.getChildCount());
		assertEquals("1001", loaded((WebView) banner.getChildAt(0)).getQueryParameter("pool"));
	}

	@Test
	public void interstitialShowsContentAndIsDismissedOnAnEmptyBody() throws Exception {
		LanneRoAdInterstitial shown = new LanneRoAdInterstitial(activity, "1001");
		shown.setLanneRoAdListener(recorder);
		shown.show();
		WebView webView = find(shown.getWindow().getDecorView(), WebView.class);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		background();
		assertEquals("1", loaded(webView).getQueryParameter("disp_interstitial"));
		mraid(webView).processHTML(CONTENT);
		idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
		// After content arrives, the progress bar is gone and the page is visible.
		assertEquals(View.GONE, find(shown.getWindow().getDecorView(), ProgressBar.class).getVisibility());
		assertEquals(asList("succeeded"), recorder.events);

		LanneRoAdInterstitial empty = new LanneRoAdInterstitial(activity, "1001");
		Recorder dismissed = new Recorder();
		// This shares the first recorder, so its events continue after "succeeded".
		empty.setLanneRoAdListener(recorder);
		// A separate dismiss listener shows that the dialog really closed, and it also records
		// "disappeared".
		empty.setOnDismissListener(dialog -> dismissed.onAdDisappeared());
		empty.show();
		background();
		mraid(find(empty.getWindow().getDecorView(), WebView.class)).processHTML("");
		idle();
		// An empty body closes the interstitial, reporting "failed" and then "disappeared".
		assertFalse(empty.isShowing());
		assertEquals(asList("succeeded", "failed", "disappeared"), recorder.events);
		assertEquals(asList("disappeared"), dismissed.events);
	}

	@Test
	public void mobStreamAsksForItsFormatAndShowsOrHidesLikeTheBanner() throws Exception {
		LanneRoMobStream stream = new LanneRoMobStream(activity, "1001", "2x3");
		stream.setLanneRoAdListener(recorder);
		stream.show();
		WebView webView = find(stream, WebView.class);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		background();
		Uri uri = loaded(webView);
		assertEquals("1", uri.getQueryParameter("disp_mobstream"));
		assertEquals("2x3", uri.getQueryParameter("mobstreamFormat"));

		// The bridge reports the screen in density-independent units: widthPixels / density,
		// within 0.01.
		JSONObject screen = new JSONObject(mraid(webView).getScreenSize());
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / density, screen.getDouble("width"), 0.01);

		assertContentShowsAndAnEmptyBodyHides(webView);
		// Unlike the banner, the mobstream reports no "started" here.
		assertEquals(asList("succeeded", "failed"), recorder.events);

		stream.restartLanneRoAd();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertEquals(1, stream.getChildCount());

		// A view built from a layout with only poolId falls back to the "4x1" format.
		LanneRoMobStream laidOut = new LanneRoMobStream(activity, layout("poolId", "1001"));
		background();
		assertEquals("4x1", loaded(find(laidOut, WebView.class)).getQueryParameter("mobstreamFormat"));
	}

	@Test
	public void mobWidgetAsksForTheWidgetMediumAndShowsOrHides() throws Exception {
		LanneRoMobWidget widget = new LanneRoMobWidget(activity, "1001");
		widget.setLanneRoAdListener(recorder);
		widget.show();
		WebView webView = find(widget, WebView.class);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		background();
		Uri uri = loaded(webView);
		assertEquals("2", uri.getQueryParameter("disp_banner"));
		assertEquals("mobwidget", uri.getQueryParameter("medium"));

		assertContentShowsAndAnEmptyBodyHides(webView);
		// The empty body hides the widget, but only "succeeded" is reported, not "failed".
		assertEquals(asList("succeeded"), recorder.events);
	}

	@Test
	public void mobWallShowsContentAndIsDismissedOnAnEmptyBody() throws Exception {
		LanneRoMobWall wall = new LanneRoMobWall(activity, "1001");
		wall.setLanneRoAdListener(recorder);
		wall.show();
		WebView webView = find(wall.getWindow().getDecorView(), WebView.class);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		background();
		Uri uri = loaded(webView);
		assertEquals("2", uri.getQueryParameter("disp_banner"));
		assertEquals("mobwall", uri.getQueryParameter("medium"));

		mraid(webView).processHTML(CONTENT);
		idle();
		// The wall shows its content through the WebView's parent rather than the WebView itself.
		assertEquals(View.VISIBLE, ((View) webView.getParent()).getVisibility());
		assertTrue(wall.isShowing());
		mraid(webView).processHTML("");
		idle();
		assertFalse(wall.isShowing());
		assertEquals(asList("succeeded", "failed", "disappeared"), recorder.events);
	}

	@Test
	public void bridgeOpensLinksInTheBrowserAndClosesTheInterstitial() throws Exception {
		LanneRoAdInterstitial interstitial = new LanneRoAdInterstitial(activity, "1001");
		interstitial.setLanneRoAdListener(recorder);
		interstitial.show();
		background();
		WebView webView = find(interstitial.getWindow().getDecorView(), WebView.class);

		// open() starts a browser intent for the URL.
		mraid(webView).open("http://ads.test/open");
		assertBrowserOpened("http://ads.test/open");
		assertEquals("default", mraid(webView).getState());
		// close() returns "close" and dismisses the interstitial once the main looper runs.
		assertEquals("close", mraid(webView).close());
		idle();
		assertFalse(interstitial.isShowing());
		assertEquals(asList("disappeared"), recorder.events);

		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		banner.show();
		background();
		WebView bannerView = find(banner, WebView.class);
		// Returning true tells the WebView not to load the link itself; the banner opens it in the
		// browser instead.
		assertTrue(shadowOf(bannerView).getWebViewClient().shouldOverrideUrlLoading(bannerView, "http://ads.test/link"));
		assertBrowserOpened("http://ads.test/link");
	}

	/**
	 * Shared check: content makes the WebView visible, and an empty body sets it to GONE.
	 */
	private static void assertContentShowsAndAnEmptyBodyHides(WebView webView) {
		mraid(webView).processHTML(CONTENT);
		idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
		mraid(webView).processHTML("");
		idle();
		assertEquals(View.GONE, webView.getVisibility());
	}

	private void assertBrowserOpened(String url) {
		// Each call takes the next started intent, so every expected intent must be checked in
		// order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
