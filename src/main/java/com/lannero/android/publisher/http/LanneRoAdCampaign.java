/*
 * Holds one parsed ad-server response: the loading-image URL, the plain keyword list, the
 * keyword-to-campaign-id dictionary and the ranked promotion ads. Each field stays null until its
 * setter runs, and the setters store the lists as given rather than copying them.
 */
package com.lannero.android.publisher.http;

import com.lannero.android.publisher.search.LanneRoKeywordsObject;

import java.util.List;

public class LanneRoAdCampaign {

	private String loadingURL;
	private List<String> keywords;
	private List<LanneRoKeywordsObject> dictionary;
	private List<LanneRoAdObject> mAds;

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
	public void setAds(List<LanneRoAdObject> mAds) {
		this.mAds = mAds;
	}
}
