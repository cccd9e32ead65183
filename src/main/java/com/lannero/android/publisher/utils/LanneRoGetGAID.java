/*
 * Fetches the Google Play services advertising id off the main thread and hands it, or null, to an
 * optional listener on the UI thread. context must be set before execute, because doInBackground
 * reads it directly. getGAIdThread blocks, so any call outside the task must also be made off the
 * main thread.
 */
package com.lannero.android.publisher.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class LanneRoGetGAID extends AsyncTask<Void, Void, String> {

	
	public interface LanneRoAsyncTaskListener {
		public void onPostExecuteConcluded(String result);
	}
	
	private LanneRoAsyncTaskListener mListener;
	public Context context;
	
	public final void setListener(LanneRoAsyncTaskListener listener) {
		mListener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return getGAIdThread(context);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Without a listener the id is dropped.
		if(mListener != null) mListener.onPostExecuteConcluded(result);
	}
	
	/**
	 * Reads the Google advertising id.
	 * @return the advertising id, null if not available.
	 */
	public String getGAIdThread(Context c) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c.getApplicationContext());
			return adInfo.getId();
		} catch (IOException e) {
			return null;
		} catch (GooglePlayServicesNotAvailableException e) {
			return null;
		} catch (IllegalStateException e) {

			// The library also throws IllegalStateException when called on the main thread, and
			// that case yields null as well.
			return null;
		} catch (GooglePlayServicesRepairableException e) {
			return null;
		}

	}
}
