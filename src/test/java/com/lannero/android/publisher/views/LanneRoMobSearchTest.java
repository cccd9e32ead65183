package com.lannero.android.publisher.views;

import static com.lannero.android.publisher.Recorder.background;
import static com.lannero.android.publisher.Recorder.idle;
import static com.lannero.android.publisher.Recorder.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannero.stubs.StandInAdServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LanneRoMobSearchTest {

	private StandInAdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInAdServer();
		System.setProperty("lannero.mobsearch.url", server.getBaseUrl() + "/json.php");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadsItsCampaignAndShowsTheTopPromotion() throws Exception {
		new LanneRoMobSearch(activity, "1001");
		// The campaign request carries the advertising id, so it is not built before the lookup ends.
		assertTrue(ShadowLog.getLogsForTag("lannero").isEmpty());
		// The view above never waits, while this one waits for both tasks.
		LanneRoMobSearch search = search("1001");
		// The matching page loads the campaign's loading image.
		assertEquals(server.getBaseUrl() + "/img/loading.png", shadowOf(matching(search)).getLastLoadedUrl());
		assertEquals(promo("racing"), shadowOf(promotion(search)).getLastLoadedUrl());

		LanneRoMobSearch laidOut = downloaded(new LanneRoMobSearch(activity, layout("poolId", "1001")));
		// A view built from a layout adds exactly one child, as the code-built one does.
		assertEquals(1, laidOut.getChildCount());
		assertEquals(promo("racing"), shadowOf(promotion(laidOut)).getLastLoadedUrl());
	}

	@Test
	public void eachQueryLoadsThePromotionItMatches() throws Exception {
		LanneRoMobSearch search = search("1001");
		// A capitalised word, a bare prefix, a misspelling and queries of two words each map to a
		// single promotion URL from the server's campaign.
		assertEquals(promo("quest"), shown(search, "Puzzle"));
		assertEquals(promo("racing"), shown(search, "car"));
		assertEquals(promo("cardio"), shown(search, "card"));
		assertEquals(promo("carwash"), shown(search, "wish"));
		assertEquals(promo("quest"), shown(search, "qeust"));
		assertEquals(promo("cardio"), shown(search, "cardip"));
		assertEquals(promo("carwash"), shown(search, "racing car"));
		assertEquals(promo("cardio"), shown(search, "racing,cardio"));
		assertEquals(promo("racing"), shown(search, "ca"));
	}

	@Test
	public void theAppMatchingPageShowsWhenTheLastWordsCampaignChanges() throws Exception {
		LanneRoMobSearch search = search("1001");
		search.queryTextChange("puzzle");
		assertEquals(View.VISIBLE, matching(search).getVisibility());
		assertEquals(View.GONE, promotion(search).getVisibility());
		// Typing a word that leads to another campaign shows the matching page, hides the
		// promotion and reloads the matching page once.
		assertEquals(1, shadowOf(matching(search)).getReloadInvocations());

		// After 1500 ms on the main looper's clock, the promotion replaces the matching page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, matching(search).getVisibility());
		assertEquals(View.VISIBLE, promotion(search).getVisibility());

		search.queryTextChange("quest");
		// "quest" leads to the same promotion as "puzzle", so the reload count stays at 1.
		assertEquals(1, shadowOf(matching(search)).getReloadInvocations());
	}

	@Test
	public void nothingShowsForAnUnknownPoolOrOffline() throws Exception {
		// Both campaign requests are built before either download starts.
		LanneRoMobSearch unknown = new LanneRoMobSearch(activity, "9999");
		LanneRoMobSearch known = new LanneRoMobSearch(activity, "1001");
		// lookedUp signals that both lookups have ended, and gate holds the executor so that
		// downloads queued afterwards cannot start.
		CountDownLatch lookedUp = new CountDownLatch(1), gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Both lookup tasks were queued before this countdown, so they have ended.
		assertTrue(lookedUp.await(10, TimeUnit.SECONDS));
		// Runs the lookups' results, which queue both downloads behind the gate.
		idle();
		gate.countDown();
		// With the gate open, this waits for both downloads.
		background();
		// An unknown pool loads nothing in either WebView.
		assertNull(shadowOf(promotion(unknown)).getLastLoadedUrl());
		assertNull(shadowOf(matching(unknown)).getLastLoadedUrl());
		assertEquals(promo("racing"), shadowOf(promotion(known)).getLastLoadedUrl());

		// With no active network, a view loads no promotion even after both waits.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LanneRoMobSearch offline = search("1001");
		assertNull(shadowOf(promotion(offline)).getLastLoadedUrl());
	}

	/** A mobsearch view of that pool, once its advertising-id lookup and campaign download have ended. */
	private LanneRoMobSearch search(String pool) throws InterruptedException {
		return downloaded(new LanneRoMobSearch(activity, pool));
	}

	/** The view, once its advertising-id lookup and then its campaign download have ended. */
	private static LanneRoMobSearch downloaded(LanneRoMobSearch search) throws InterruptedException {
		// The first wait ends the lookup, whose result queues the download, and the second waits
		// for that download.
		background();
		background();
		return search;
	}

	private static String shown(LanneRoMobSearch search, String query) {
		search.queryTextChange(query);
		return shadowOf(promotion(search)).getLastLoadedUrl();
	}

	private static WebView matching(LanneRoMobSearch search) {
		// Index 0 of the view's container is the app-matching page.
		return (WebView) ((ViewGroup) search.getChildAt(0)).getChildAt(0);
	}

	private static WebView promotion(LanneRoMobSearch search) {
		// Index 1 is the promotion page.
		return (WebView) ((ViewGroup) search.getChildAt(0)).getChildAt(1);
	}

	private String promo(String name) {
		// For example, promo("racing") gives the server's base URL followed by "/promo/racing".
		return server.getBaseUrl() + "/promo/" + name;
	}
}
