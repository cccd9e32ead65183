/*
 * Downloads a campaign response in the background from the url field, parses it, and then, on the
 * UI thread, builds a keyword TRIE from the result and reports success or a load error to the
 * listener. context and url must be set before execute; the listener is read only in
 * onPostExecute. A null result, from no network, a malformed URL, an I/O error, an empty body or
 * unparseable JSON, leads to the error callback.
 */
package com.lannero.android.publisher.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.search.LanneRoTRIE;
import com.lannero.android.publisher.search.LanneRoTRIELetterObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LanneRoGetCampaign extends AsyncTask<Void, Void, LanneRoAdCampaign> {

	public Context context;
	public LanneRoQueryListener mLanneRoQueryListener;
	public String url;
	
	protected LanneRoAdCampaign doInBackground(Void... voids) {
		String result = "";
		URL tmpURL;
		LanneRoAdCampaign lanneRoCampaign = null;

		BufferedReader br = null;
		try {
			tmpURL = new URL(url);
			if(LanneRoUtils.isNetworkConnected(context)) {
				try {
					br = new BufferedReader(new InputStreamReader(tmpURL.openStream()));
					String line;
					while ((line = br.readLine()) != null) {
						// Lines are joined without their line breaks, which JSON parsing does not
						// need.
						result += line;
					}
					br.close();
					if(result != "") 
					{
						lanneRoCampaign = LanneRoJSONParser.parseJSONResult(result);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					// br may already be closed on the success path; closing a BufferedReader again
					// has no effect.
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return lanneRoCampaign;
	}
	
	protected void onPostExecute(LanneRoAdCampaign result) {
		// Starts empty and is passed on only in the success callback.
		List<LanneRoTRIELetterObject> TRIE = new ArrayList<LanneRoTRIELetterObject>();
		if(result != null) {
			LanneRoTRIE tree = new LanneRoTRIE();
			tree.setCampaign(result);
			tree.setKeyword(result.getKeywords());
			TRIE = tree.getTRIE();
			String loadingURL = result.getLoadingURL();
			//Notifies that the search engine has finished loading the TRIE mechanism
			if(mLanneRoQueryListener != null) {
				mLanneRoQueryListener.onKeywordDictionaryListReady(result, TRIE, loadingURL);
			}

		} else if(mLanneRoQueryListener != null) {
			mLanneRoQueryListener.onKeywordDictionaryLoadError();
		}

	}
}
