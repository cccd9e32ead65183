/*
 * Checks that the advertising-id lookup gives null when the Robolectric host has no Play services.
 * This covers both the AsyncTask with its listener and the direct blocking call.
 */
package com.lannero.android.publisher.utils;

import static com.lannero.android.publisher.Recorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannero.android.publisher.http.LanneRoRequestHTTP;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanneRoGetGAIDTest {

	@Test
	public void advertisingIdIsNullWithoutPlayServices() throws Exception {
		List<String> results = new ArrayList<String>();
		LanneRoGetGAID task = new LanneRoGetGAID();
		// The context field is set directly rather than passed through a constructor.
		task.context = RuntimeEnvironment.getApplication();
		task.setListener(results::add);
		task.execute();
		// get() waits for the background part, and idle() then delivers the result to the listener
		// on the main thread.
		task.get(10, TimeUnit.SECONDS);
		idle();
		// The listener is called exactly once, even though the result is null.
		assertEquals(1, results.size());
		assertNull(results.get(0));

		ExecutorService background = Executors.newSingleThreadExecutor();
		try {
			// Called from a separate thread, because Robolectric runs the test itself on the main
			// thread.
			assertNull(background.submit(() -> new LanneRoRequestHTTP().getGAIdThread(task.context)).get(10, TimeUnit.SECONDS));
		} finally {
			// The executor thread is shut down even when the assertion fails.
			background.shutdown();
		}
	}
}
