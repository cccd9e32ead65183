package com.lannero.android.publisher.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the images of native ads; runs on the caller's thread, never the main one.
 */
public class AdLanneRoLoader {

	/**
	 * Returns the decoded image at this url, or null when it can't be downloaded or decoded.
	 */
	public Bitmap loadImageBitmap(String url) {
		// A malformed url throws an IOException subclass too, so it also ends in null rather than
		// escaping.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
