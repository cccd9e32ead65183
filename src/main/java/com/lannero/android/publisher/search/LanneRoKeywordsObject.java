/*
 * Plain holder pairing a keyword with a list of campaign id strings, reached only through its
 * getters and setters.
 */
package com.lannero.android.publisher.search;

import java.util.List;

public class LanneRoKeywordsObject {

	private List<String> mCampaign_id;
	private String mWord;


	public String getWord() {
		return mWord;
	}

	public void setWord(String word) {
		mWord = word;
	}

	public List<String> getCampaign_id() {
		return mCampaign_id;
	}

	public void setCampaign_id(List<String> campaign_id) {
		mCampaign_id = campaign_id;
	}
	
}
