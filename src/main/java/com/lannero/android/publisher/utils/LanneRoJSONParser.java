/*
 * Turns the campaign JSON into a LanneRoAdCampaign by reading three optional top-level sections.
 * config yields the loading image URL, promotion yields one ad per entry, and keywords yields both
 * a plain keyword list and a dictionary of keyword to campaign ids. A missing section leaves the
 * matching campaign field null rather than empty. Any JSONException discards the partial result
 * and returns null, which the caller treats as a load error.
 */
package com.lannero.android.publisher.utils;

import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.search.LanneRoKeywordsObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanneRoJSONParser {

	private static final String RESPONSE_KEYWORD = "keywords";
	private static final String RESPONSE_PROMO = "promotion";
	private static final String ENTRY_MOBSEARCH = "mobsearch";
	private static final String RESPONSE_CONFIG = "config";
	private static final String RESPONSE_ADUNIT = "adUnit";
	private static final String ENTRY_CAMPAIGN = "campaign";
	private static final String CAMPAIGN_ID = "id";
	private static final String CAMPAIGN_NAME = "name";
	private static final String CAMPAIGN_LOGO = "logo";
	private static final String LOADING_IMAGE_URL = "loadingImage";

	static LanneRoAdCampaign parseJSONResult(final String result) {

		LanneRoAdCampaign mobCampaign = new LanneRoAdCampaign();
		final ArrayList<LanneRoAdObject> ads = new ArrayList<LanneRoAdObject>();
		JSONObject response;

		try {
			response = new JSONObject(result);

			if (response.has(RESPONSE_CONFIG)) {
				final JSONObject config = response.getJSONObject(RESPONSE_CONFIG);

				if (config.has(RESPONSE_ADUNIT)) {
					final JSONArray entries = config.getJSONArray(RESPONSE_ADUNIT);
					// Only the first adUnit entry is read; optJSONObject gives null for an empty
					// array or a non-object first item, and then the loading URL is simply
					// skipped.
					final JSONObject entry = entries.optJSONObject(0);
					if (entry != null && entry.has(LOADING_IMAGE_URL)) {
						mobCampaign.setLoadingURL(entry.getString(LOADING_IMAGE_URL));
					}
				}
			}

			if (response.has(RESPONSE_PROMO)) {
				final JSONArray entries = response.getJSONArray(RESPONSE_PROMO);
				LanneRoAdObject ad;
				for (int i = 0; i < entries.length(); i++) {
					ad = new LanneRoAdObject();
					final JSONObject entry = entries.getJSONObject(i);
					if (entry.has(ENTRY_MOBSEARCH)) {
						// Ranking is the 1-based position in the promotion array and is set only
						// with a mobsearch URL. For example, the third entry gets ranking 3 even
						// if earlier entries had no mobsearch.
						ad.setRanking(i + 1);
						ad.setMobsearchAdURL(entry.getString(ENTRY_MOBSEARCH));
					}
					if (entry.has(ENTRY_CAMPAIGN)) {
						final JSONObject campagin_entries = entry.getJSONObject(ENTRY_CAMPAIGN);

						if (campagin_entries.has(CAMPAIGN_ID)) {
							ad.setCampaignId(campagin_entries.getString(CAMPAIGN_ID));
						}

						if (campagin_entries.has(CAMPAIGN_NAME)) {
							ad.setCampaignName(campagin_entries.getString(CAMPAIGN_NAME));
						}

						if (campagin_entries.has(CAMPAIGN_LOGO)) {
							ad.setCampaignLogo(campagin_entries.getString(CAMPAIGN_LOGO));
						}

					}
					// Each entry is added even when it has neither mobsearch nor campaign, so ads
					// keeps the array's length.
					ads.add(ad);
				}
				mobCampaign.setAds(ads);
			}

			if (response.has(RESPONSE_KEYWORD)) {
				final JSONObject keywords_entries = response.getJSONObject(RESPONSE_KEYWORD);

				List<LanneRoKeywordsObject> keys = new ArrayList<LanneRoKeywordsObject>();
				List<String> keywords = new ArrayList<String>();

				Iterator<String> iter = keywords_entries.keys();

				while (iter.hasNext()) {
					LanneRoKeywordsObject keyObjects = new LanneRoKeywordsObject();
					String keyword = iter.next();
					keyObjects.setWord(keyword);
					keywords.add(keyword);
					// The value is read as text and reparsed, so both a JSON array and a string
					// holding array text work: {"shoes":["12","40"]} gives ids 12 and 40. A plain
					// number or word throws here and voids the whole parse.
					JSONArray id = new JSONArray(keywords_entries.getString(keyword));
					List<String> idList = new ArrayList<String>();
					for (int i = 0; i < id.length(); i++) {
						String idValue = id.getString(i);
						idList.add(idValue);
					}
					keyObjects.setCampaign_id(idList);
					keys.add(keyObjects);
				}
				mobCampaign.setKeywords(keywords);
				mobCampaign.setDictionary(keys);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A response that can't be read whole is no campaign.
			return null;
		}

		return mobCampaign;

	}

}
