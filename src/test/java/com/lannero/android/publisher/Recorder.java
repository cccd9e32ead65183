/*
 * Test helper that records the ad listener's callbacks and gives the tests static shortcuts to the
 * Robolectric host. The callback names go into a shared list in call order, and the last changed
 * ad is kept apart. Other helpers find a view by type depth first, read a shadowed WebView's last
 * URL and its "mraid" bridge, and run the main looper. background() waits for every AsyncTask
 * queued so far and then runs what they posted back. layout() writes a one-element binary XML
 * document and returns a parser placed on that element.
 */
package com.lannero.android.publisher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.mraid.JavaScriptHandler;
import com.lannero.android.publisher.views.LanneRoAdListener;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.res.android.ResourceTypes;
import org.robolectric.res.android.ResourceTypes.ResStringPool_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_attrExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_endElementExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_node;
import org.robolectric.res.android.ResourceTypes.Res_value;

/**
 * Records a view's listener callbacks by name, reaches into the views' WebViews, and does the
 * host's part: its main loop, and the attributes of a publisher's layout.
 */
public class Recorder implements LanneRoAdListener {
	/**
	 * Callback names in the order they arrived, for example ["started", "succeeded", "failed"];
	 * onAdChanged adds nothing here.
	 */
	public final List<String> events = new ArrayList<String>();
	public LanneRoAdObject changedTo;

	public void onLoadAdSucceeded() { events.add("succeeded"); }
	public void onLoadAdFailed(String error) { events.add("failed"); }
	public void onStartDownloadAds() { events.add("started"); }
	public void onAdDisappeared() { events.add("disappeared"); }
	/**
	 * Only the latest ad is kept, so a second change overwrites the first.
	 */
	public void onAdChanged(LanneRoAdView view, LanneRoAdObject ad) { changedTo = ad; }

	/** The first view of this type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root is checked before its children, so a root of the wanted type is returned
		// itself.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				// The first match in child order wins, and later siblings are never searched.
				if (found != null) return found;
			}
		}
		return null;
	}

	public static Uri loaded(WebView webView) {
		// Parsed so that tests can read the host and the query parameters of the request a view
		// built.
		return Uri.parse(shadowOf(webView).getLastLoadedUrl());
	}

	public static JavaScriptHandler mraid(WebView webView) {
		// The object the view registered under the JavaScript name "mraid", cast to the bridge
		// type the tests call directly.
		return (JavaScriptHandler) shadowOf(webView).getJavascriptInterface("mraid");
	}

	public static void idle() {
		// Runs the main-thread tasks that are due now without moving the clock, such as results
		// posted by background work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the AsyncTasks started so far end, then runs what they handed to the main thread. */
	public static void background() throws InterruptedException {
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this countdown runs
		// only after every task queued before it has ended.
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		// Fails the test if the earlier tasks take more than 10 seconds.
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		// Tasks that the main thread queues during this idle() are not awaited, so a lookup that
		// starts a download needs a second background() call.
		idle();
	}

	/**
	 * A view's attributes as a publisher's compiled layout gives them, in the library's namespace:
	 * name, value, name, value...
	 */
	public static AttributeSet layout(String... namesAndValues) throws Exception {
		// Binary XML is little endian, and the whole document must fit in these 4096 bytes or
		// ByteBuffer throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		ResStringPool_header.Writer strings = new ResStringPool_header.Writer();
		ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buffer, strings, null, "view");
		// Arguments go in pairs, so an odd count fails on i + 1. For example, layout("poolId",
		// "1001") gives one attribute, poolId, whose raw value and typed string value are both
		// "1001".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			int value = strings.string(namesAndValues[i + 1]);
			// Each attribute is placed in the library's package namespace, where the views look up
			// custom attributes.
			start.attr(strings.string("http://schemas.android.com/apk/lib/com.lannero.android.publisher"),
					strings.string(namesAndValues[i]), value, new Res_value((byte) Res_value.TYPE_STRING, value), namesAndValues[i]);
		}
		ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buffer, strings, null, "view");
		// The document header wraps a start node with the attributes, followed by the matching end
		// node.
		ResXMLTree_header.write(buffer, strings, () -> {
			ResXMLTree_node.write(buffer, ResourceTypes.RES_XML_START_ELEMENT_TYPE, start::write);
			ResXMLTree_node.write(buffer, ResourceTypes.RES_XML_END_ELEMENT_TYPE, end::write);
		});
		// The array is cut to the bytes written, which is the buffer's position, not its full
		// 4096.
		XmlResourceParser parser = new XmlBlock(Arrays.copyOf(buffer.array(), buffer.position())).newParser();
		parser.next();
		// The first next() reports the start of the document, and the second reaches the view's
		// start tag, where the parser's AttributeSet methods read that element's attributes.
		parser.next();
		return parser;
	}
}
