/*
 * Callbacks for a keyword dictionary load: success passes a campaign, its letter-tree roots and a
 * word; failure passes nothing.
 */
package com.lannero.android.publisher.search;

import com.lannero.android.publisher.http.LanneRoAdCampaign;

import java.util.List;

public interface LanneRoQueryListener {

	public void onKeywordDictionaryListReady(LanneRoAdCampaign campaign, List<LanneRoTRIELetterObject> trie, String word);
	public void onKeywordDictionaryLoadError();
}
