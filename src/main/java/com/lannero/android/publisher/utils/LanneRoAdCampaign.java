/*
 * Holds one parsed campaign response: the loading image URL, the promotion ads in response order,
 * the keyword strings, and a dictionary pairing each keyword with its campaign ids.
 * LanneRoJSONParser fills it and LanneRoGetCampaign reads it.
 */
package com.lannero.android.publisher.utils;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.search.LanneRoKeywordsObject;

import java.util.List;

public class LanneRoAdCampaign {

	/**
	 * Filled in the same loop as keywords, so entry i pairs with keyword i.
	 */
	private List<LanneRoKeywordsObject> dictionary;
	private List<String> keywords;
	private List<LanneRoAdObject> mAds;
	private String loadingURL;
	
	public String getLoadingURL() {
		return loadingURL;
	}
	public void setLoadingURL(String loadingURL) {
		this.loadingURL = loadingURL;
	}
	public List<String> getKeywords() {
		return keywords;
	}
	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<LanneRoKeywordsObject> getDictionary() {
		return dictionary;
	}
	public void setDictionary(List<LanneRoKeywordsObject> dictionary) {
		this.dictionary = dictionary;
	}

	public List<LanneRoAdObject> getAds() {
		return mAds;
	}

	public void setAds(List<LanneRoAdObject> ads) {
		this.mAds = ads;
	}

	
}
