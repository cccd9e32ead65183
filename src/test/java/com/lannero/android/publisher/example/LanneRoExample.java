package com.lannero.android.publisher.example;

import static com.lannero.android.publisher.Recorder.background;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.mraid.JavaScriptHandler;
import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;
import com.lannero.android.publisher.views.LanneRoAdListener;
import com.lannero.android.publisher.views.LanneRoAdView;
import com.lannero.android.publisher.views.LanneRoMobSearch;
import com.lannero.stubs.StandInAdServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as a publisher's app uses it, in an Activity, with Robolectric as the Android host
 * and the stand-in ad server on this machine. Run: mvn test -Dtest=LanneRoExample. It prints what
 * happens and checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LanneRoExample {

	@Test
	public void run() throws Exception {
		StandInAdServer server = new StandInAdServer();
		System.setProperty("lannero.api.url", server.getBaseUrl() + "/?");
		System.setProperty("lannero.mobsearch.url", server.getBaseUrl() + "/json.php");
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

			for (String pool : new String[] { "1001", "9999" }) {
				LanneRoAdBanner banner = new LanneRoAdBanner(activity, pool);
				banner.setLanneRoAdListener(new PrintingListener("banner of pool " + pool));
				activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				banner.show();
				// Waits for the request to be built, so that the WebView, the banner's first
				// child, has a URL to fetch.
				background();
				loadPage((WebView) banner.getChildAt(0));
			}

			LanneRoAdInterstitial interstitial = new LanneRoAdInterstitial(activity, "1001");
			interstitial.setLanneRoAdListener(new PrintingListener("interstitial"));
			interstitial.show();
			background();
			ViewGroup content = interstitial.findViewById(android.R.id.content);
			// The dialog's content holds a container whose first child holds a progress bar at
			// index 0 and the page WebView at index 1.
			ViewGroup progressAndPage = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			loadPage((WebView) progressAndPage.getChildAt(1));
			interstitial.dismiss();
			// Runs the callbacks that the dismissal posted.
			idle();

			LanneRoMobSearch search = new LanneRoMobSearch(activity, "1001");
			activity.addContentView(search, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
			// The first wait ends the advertising-id lookup, whose result starts the campaign
			// download, and the second waits for that download.
			background();
			background();
			// Index 0 is the app-matching page and index 1 is the promotion page.
			WebView promotion = (WebView) ((ViewGroup) search.getChildAt(0)).getChildAt(1);
			System.out.println("example: mobsearch shows " + shadowOf(promotion).getLastLoadedUrl());
			// The queries cover a single word, a misspelling, two words and a bare prefix.
			for (String query : new String[] { "puzzle", "card", "wish", "qeust", "racing car", "ca" }) {
				search.queryTextChange(query);
				System.out.println("example: mobsearch \"" + query + "\" loads " + shadowOf(promotion).getLastLoadedUrl());
			}
		} finally {
			// The server is stopped even when a step throws.
			server.stop();
		}
	}

	/**
	 * The WebView's part: it fetches the page that the view loads, and the page's script hands
	 * the body to mraid.processHTML once the page has finished.
	 */
	private static void loadPage(WebView webView) throws IOException {
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("example: requests " + url);
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Fires the start and finish callbacks in the order a real page load would.
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		int start = page.indexOf("<body>");
		// Takes the text between the body tags, for example "x" from
		// "<html><body>x</body></html>"; a page without "<body>" gives "", which the views treat
		// as no ad.
		String body = start < 0 ? "" : page.substring(start + "<body>".length(), page.indexOf("</body>"));
		System.out.println("example: page body \"" + body + "\"");
		((JavaScriptHandler) shadowOf(webView).getJavascriptInterface("mraid")).processHTML(body);
		// Runs what processHTML posted to the main thread, so the view's state and callbacks are
		// settled before the next step.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Prints each callback prefixed with the view it belongs to; onAdChanged prints the ad's
	 * redirect URL.
	 */
	private static final class PrintingListener implements LanneRoAdListener {
		private final String mName;

		PrintingListener(String name) {
			mName = name;
		}

		public void onLoadAdSucceeded() {
			System.out.println("example: " + mName + ": onLoadAdSucceeded");
		}

		public void onLoadAdFailed(String error) {
			System.out.println("example: " + mName + ": onLoadAdFailed: " + error);
		}

		public void onStartDownloadAds() {
			System.out.println("example: " + mName + ": onStartDownloadAds");
		}

		public void onAdDisappeared() {
			System.out.println("example: " + mName + ": onAdDisappeared");
		}

		public void onAdChanged(LanneRoAdView view, LanneRoAdObject ad) {
			System.out.println("example: " + mName + ": onAdChanged: " + ad.getRedirectURL());
		}
	}
}
