/*
 * Exercises the ad manager, which rotates a campaign's ads through a banner or interstitial on a
 * worker thread. Each test builds ads whose fields are derived from a name, runs the manager,
 * joins its thread and runs the main looper before checking the view's tag, the listener and the
 * ImageView. Clicks are checked through the started browser intent and through a file under
 * external storage that holds the ad's mob tag. Other cases cover installed advertiser apps, an
 * image that fails to load and an empty campaign.
 */
package com.lannero.android.publisher.service;

import static com.lannero.android.publisher.Recorder.find;
import static com.lannero.android.publisher.Recorder.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.lannero.android.publisher.Recorder;
import com.lannero.android.publisher.http.LanneRoAdCampaign;
import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanneRoManagerTest {

	/**
	 * A local file URI, which URL.openStream reads without a network.
	 */
	private static final String IMAGE = new File("stubs/placeholder.png").toURI().toString();

	private Activity activity;
	private Recorder recorder;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder();
		// The click records that assertClickOpened reads are stored on external storage, which
		// must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void rotatesTheAdsOfAnImageBannerAndWrapsRound() throws Exception {
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		banner.isImageBanner = true;
		banner.setLanneRoAdListener(recorder);
		LanneRoAdObject a = ad("a"), b = ad("b");

		// The banner's tag holds the ad it shows.
		LanneRoManager manager = settle(new LanneRoManager(activity, campaign(a, b), banner));
		assertSame(a, banner.getTag());
		assertSame(a, recorder.changedTo);
		assertNotNull(find(banner, ImageView.class).getDrawable());

		// Rotation goes a → b and then wraps round to a.
		next(manager);
		assertSame(b, banner.getTag());
		next(manager);
		assertSame(a, banner.getTag());
	}

	@Test
	public void showsTheInterstitialCreativeAndItsClickOpensTheAd() throws Exception {
		LanneRoAdInterstitial interstitial = new LanneRoAdInterstitial(activity, "1001");
		interstitial.setLanneRoAdListener(recorder);
		LanneRoAdObject a = ad("a");

		settle(new LanneRoManager(activity, campaign(a, ad("b")), interstitial));
		assertSame(a, recorder.changedTo);
		// The static field keeps the shown ad's creative pack; the banner test reads a preset
		// value of it back as the "p" query parameter.
		assertEquals("pack-a", LanneRoAdInterstitial.lastInterstitialCreativePack);

		ImageView creative = find(interstitial.getWindow().getDecorView(), ImageView.class);
		assertNotNull(creative.getDrawable());
		creative.performClick();
		assertClickOpened("a");
	}

	@Test
	public void aTextBannerClickOpensTheAdAndRecordsItsMobTag() throws Exception {
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		settle(new LanneRoManager(activity, campaign(ad("a"), ad("b")), banner));
		// A text banner has no ImageView, so the click goes to the banner itself.
		assertNull(find(banner, ImageView.class));

		banner.performClick();
		assertClickOpened("a");
	}

	@Test
	public void dropsTheAdsOfInstalledAppsOnlyWhileTwoOrMoreStay() throws Exception {
		// Installed before the manager starts, so ad a counts as one whose app is already
		// installed.
		install("com.advertiser.a");
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		LanneRoAdObject b = ad("b"), c = ad("c");
		// With a dropped, b and c stay, and rotation runs b → c → b.
		LanneRoManager manager = settle(new LanneRoManager(activity, campaign(ad("a"), b, c), banner));
		assertSame(b, banner.getTag());
		next(manager);
		assertSame(c, banner.getTag());
		next(manager);
		assertSame(b, banner.getTag());

		LanneRoAdObject a = ad("a");
		// Dropping a from {a, d} would leave one ad, so a stays and is shown first.
		settle(new LanneRoManager(activity, campaign(a, ad("d")), banner));
		assertSame(a, banner.getTag());
	}

	@Test
	public void keepsTheLastAdWhenTheNextImageCannotBeLoaded() throws Exception {
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		banner.isImageBanner = true;
		LanneRoAdObject a = ad("a"), broken = ad("broken");
		// This file does not exist, so loading its image fails.
		broken.setImageURL(new File("stubs/missing.png").toURI().toString());

		LanneRoManager manager = settle(new LanneRoManager(activity, campaign(a, broken), banner));
		next(manager);
		// The failed load leaves the previous ad in place rather than a blank banner.
		assertSame(a, banner.getTag());
	}

	@Test
	public void anEmptyCampaignShowsNothingAndEndsQuietly() throws Exception {
		LanneRoAdBanner banner = new LanneRoAdBanner(activity, "1001");
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Catches whatever the manager's thread throws; the previous handler is restored in
		// finally so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			settle(new LanneRoManager(activity, campaign(), banner));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(asList(), crashes);
		// No ad means the tag is never set.
		assertNull(banner.getTag());
	}

	private void assertClickOpened(String name) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.test/" + name, intent.getDataString());
		// The record for ad "a" is LanneRo/clicks/.com.advertiser.a, and it must contain "tag-a".
		File record = new File(Environment.getExternalStorageDirectory(), "LanneRo/clicks/.com.advertiser." + name);
		assertEquals("tag-" + name, new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
	}

	private static LanneRoManager settle(LanneRoManager manager) throws InterruptedException {
		// Joining the worker thread first and then running the main looper ensures the UI updates
		// it posted have happened.
		manager.thread.join();
		idle();
		return manager;
	}

	private static void next(LanneRoManager manager) throws InterruptedException {
		// Starts the next round; settle joins whatever thread the manager.thread field holds by
		// then.
		manager.startManager();
		settle(manager);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private static LanneRoAdCampaign campaign(LanneRoAdObject... ads) {
		LanneRoAdCampaign campaign = new LanneRoAdCampaign();
		// A resizable copy, unlike the fixed-size list that asList returns.
		campaign.setAds(new ArrayList<LanneRoAdObject>(asList(ads)));
		return campaign;
	}

	private static LanneRoAdObject ad(String name) {
		LanneRoAdObject ad = new LanneRoAdObject();
		ad.setImageURL(IMAGE);
		ad.setAppIconURL(IMAGE);
		ad.setRedirectURL("http://ads.test/" + name);
		ad.setPackageNameAdvertiser("com.advertiser." + name);
		ad.setMobTag("tag-" + name);
		ad.setCreativePack("pack-" + name);
		return ad;
	}
}
