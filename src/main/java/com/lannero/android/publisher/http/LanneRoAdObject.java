package com.lannero.android.publisher.http;

import java.util.StringTokenizer;

/**
 * An ad
 * 
 */
public class LanneRoAdObject {

	/**
	 * Url to call when the ad is clicked
	 */
	private String mRedirectURL;

	/**
	 * Url of the ad image
	 */
	private String mImageURL;
	
	/**
	 * Text of the ad
	 */
	private String mTextAd;

	/**
	 * Url where to call when loading app icon
	 */
	private String mAppIconURL;

	/**
	 * Package name of the ad's owner
	 */
	private String mAppId;

	/**
	 * MobTag of the ad
	 */
	private String mMobTag;
	
	/**
	 * Creative pack (subtype) of the ad
	 */
	private String mCreativePack;

	/**
	 * Position of the promotion in the mobsearch campaign, 1 for the first; lower ranks first
	 */
	private int mRanking;

	/**
	 * Url of the promotion page shown by mobsearch
	 */
	private String mMobsearchAdURL;

	/**
	 * Id, name and logo of the campaign of this promotion
	 */
	private String mCampaignId;
	private String mCampaignName;
	private String mCampaignLogo;

	/**
	 * Return Url to call if ad is clicked
	 */
	public String getRedirectURL() {
		return mRedirectURL;
	}

	/**
	 * Set Url of this ad
	 */
	public void setRedirectURL(String redirectURL) {
		this.mRedirectURL = redirectURL;
	}

	/**
	 * Return Url of ad image to display
	 */
	public String getImageURL() {
		return mImageURL;
	}

	/**
	 * set Url of ad image to display
	 */
	public void setImageURL(String imageURL) {
		this.mImageURL = imageURL;
	}
	
	/**
	 * Return text ad to display
	 */
	public String getTextAd() {
		return mTextAd;
	}

	/**
	 * set text ad to display
	 */
	public void setTextAd(String textAd) {
		this.mTextAd = textAd;
	}

	/**
	 * Return url of app icon
	 */
	public String getAppIconURL() {
		return mAppIconURL;
	}

	/**
	 * Set Url of app icon
	 */
	public void setAppIconURL(String appIconURL) {
		this.mAppIconURL = appIconURL;
	}

	/**
	 * Set package name of the ad's owner
	 */
	public void setPackageNameAdvertiser(String packageNameAdvertiser) {
		this.mAppId = packageNameAdvertiser;
	}

	/**
	 * Return package name of the ad's owner
	 */
	public String getPackageNameAdvertiser() {
		return mAppId;
	}

	/**
	 * Return MobTag of this ad
	 */
	public String getMobTag() {
		return mMobTag;
	}
	/**
	 * Set MobTag of this ad
	 */
	public void setMobTag(String mMobTag) {
		this.mMobTag = mMobTag;
	}

	/**
	 * Return creative pack (subtype) of this ad
	 */
	public String getCreativePack() {
		return mCreativePack;
	}
	
	/**
	 * Set creative pack (subtype) of this ad
	 */
	public void setCreativePack(String creativePack) {
		this.mCreativePack = creativePack;
	}
	
	public int getRanking() {
		return mRanking;
	}

	public void setRanking(int ranking) {
		this.mRanking = ranking;
	}

	public String getMobsearchAdURL() {
		return mMobsearchAdURL;
	}

	public void setMobsearchAdURL(String mobsearchAdURL) {
		this.mMobsearchAdURL = mobsearchAdURL;
	}

	public String getCampaignId() {
		return mCampaignId;
	}

	public void setCampaignId(String campaignId) {
		this.mCampaignId = campaignId;
	}

	public void setCampaignName(String campaignName) {
		this.mCampaignName = campaignName;
	}

	public void setCampaignLogo(String campaignLogo) {
		this.mCampaignLogo = campaignLogo;
	}

	/**
	 * Extract mobtag from current redirection url
	 */
	public String extractMobTag(String url) {

		// Skips "mobtag" plus one character, the separator, so "a?mobtag=xyz&b=1" gives "xyz". A url
		// without "mobtag" has none: null.
		if (url.indexOf("mobtag") < 0) return null;
		final String current = url.substring((url.indexOf("mobtag") + 7));
		// The value ends at the next '&'; without one the rest of the string is returned.
		StringTokenizer st = new StringTokenizer(current, "&");
		// Throws NoSuchElementException when nothing follows the tag, for example a url ending in
		// "mobtag=" or "mobtag=&x"; the parser's catch then drops the whole ad list.
		return st.nextToken();
	}
	
}
