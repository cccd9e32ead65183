/*
 * Turns the JSON text of an ad-server response into a LanneRoAdCampaign. Three optional top-level
 * sections are read on their own: config gives the first ad unit's loading image, promotion gives
 * ranked ads, and keywords gives a map from each word to an array of campaign ids. A missing
 * section leaves its campaign fields null. Any JSONException anywhere throws away the partial
 * result.
 */
package com.lannero.android.publisher.http;

import com.lannero.android.publisher.search.LanneRoKeywordsObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanneRoJSONParser {
	
	/**
	 * Keys of the response JSON; the RESPONSE_ names are top-level sections and the others are
	 * fields inside a config ad unit or a promotion entry.
	 */
	private static final String RESPONSE_ADUNIT 		= "adUnit";
	private static final String RESPONSE_CONFIG 		= "config";
	private static final String RESPONSE_KEYWORD 		= "keywords";
	private static final String RESPONSE_PROMO  		= "promotion";
	private static final String CAMPAIGN_LOGO   		= "logo";
	private static final String CAMPAIGN_NAME   		= "name";
	private static final String CAMPAIGN_ID   			= "id";
	private static final String LOADING_IMAGE_URL   	= "loadingImage";
	private static final String ENTRY_MOBSEARCH			= "mobsearch";
	private static final String ENTRY_CAMPAIGN			= "campaign";
	
	/**
	 * Returns null on malformed JSON, or on a section of the wrong type, after printing the
	 * exception.
	 */
	static LanneRoAdCampaign parseJSONResult(String result){
		LanneRoAdCampaign mobCampaign 	= new LanneRoAdCampaign();
		// Set on the campaign only when a promotion section exists, so a response without one
		// leaves getAds() null rather than empty.
		ArrayList<LanneRoAdObject> ads	= new ArrayList<LanneRoAdObject>();
		List<LanneRoKeywordsObject> keys;
		List<String> keywords;
		JSONObject response, config, keywords_entries, entry, campagin_entries;
		JSONArray id, promotion, adUnits;
		try {
			response 	= new JSONObject(result);
			// Filled in the keywords loop in step with the dictionary, so index k of both lists
			// refers to the same word.
			keywords	= new ArrayList<String>();
		
			if(response.has(RESPONSE_CONFIG)){						// Contains Loading Image Url
				config = response.getJSONObject(RESPONSE_CONFIG);
				System.out.println("--------->> Config: "+config);
				if(config.has(RESPONSE_ADUNIT)){
					adUnits = config.getJSONArray(RESPONSE_ADUNIT);
					System.out.println("--------->> AdUnits: "+adUnits);
					// Only the first ad unit is read; an empty array has no loading image.
					entry = adUnits.optJSONObject(0);
					if(entry != null && entry.has(LOADING_IMAGE_URL)){
						System.out.println("&--------->> LOADING URL: "+entry.getString(LOADING_IMAGE_URL));
						mobCampaign.setLoadingURL(entry.getString(LOADING_IMAGE_URL));
					}
				}
			}
						
			if(response.has(RESPONSE_PROMO)){
				// getJSONArray throws if promotion is not an array, and the whole parse then
				// returns null.
				promotion = response.getJSONArray(RESPONSE_PROMO);
				System.out.println("--------->> Promotion: "+promotion);
				for(int i = 0; i < promotion.length(); i++){
					LanneRoAdObject mobAd = new LanneRoAdObject();
					entry = promotion.getJSONObject(i);
					
					// Ranking is the one-based array position and is set only when mobsearch is
					// present; the entry at index 2 gets ranking 3. An entry with neither key is
					// still added as an empty ad, so list positions match the array.
					if(entry.has(ENTRY_MOBSEARCH)){
						mobAd.setRanking(i+1);
						mobAd.setMobsearchAdURL(entry.getString(ENTRY_MOBSEARCH));
						System.out.println("&--------->> MOBSEARCH: "+entry.getString(ENTRY_MOBSEARCH));
					}
					if(entry.has(ENTRY_CAMPAIGN)){
						// A campaign value that is not an object throws here and the whole
						// response is refused.
						campagin_entries = entry.getJSONObject(ENTRY_CAMPAIGN);
						System.out.println("&--------->> CAMPAIGN: "+campagin_entries);
						if(campagin_entries.has(CAMPAIGN_ID)){
							mobAd.setCampaignId(campagin_entries.getString(CAMPAIGN_ID));
							System.out.println("&&--------->> CAMPAIGN ID : "+campagin_entries.getString(CAMPAIGN_ID));
						}
						if(campagin_entries.has(CAMPAIGN_NAME)){
							mobAd.setCampaignName(campagin_entries.getString(CAMPAIGN_NAME));
							System.out.println("&&--------->> CAMPAIGN NAME : "+campagin_entries.getString(CAMPAIGN_NAME));
						}
						if(campagin_entries.has(CAMPAIGN_LOGO)){
							mobAd.setCampaignLogo(campagin_entries.getString(CAMPAIGN_LOGO));
							System.out.println("&&--------->> CAMPAIGN LOGO : "+campagin_entries.getString(CAMPAIGN_LOGO));
						}
					}
					ads.add(mobAd);
				}
				mobCampaign.setAds(ads);
			}
			if(response.has(RESPONSE_KEYWORD)){
				// keywords must be an object whose keys are the words themselves.
				keywords_entries = response.getJSONObject(RESPONSE_KEYWORD);
				System.out.println("--------->> KEYWORDS"+keywords_entries);
				String wordkey;
				keys = new ArrayList<LanneRoKeywordsObject>();
				// Each key becomes both a plain keyword and a dictionary entry; for example
				// {"shoes":["7","9"]} yields keywords ["shoes"] and one entry with word shoes and
				// campaign ids ["7","9"].
				Iterator<String> iter = keywords_entries.keys();
				while (iter.hasNext()) {
					LanneRoKeywordsObject keyObjects = new LanneRoKeywordsObject();
					wordkey = iter.next();
					System.out.println("--->> WORD: "+wordkey);
					keyObjects.setWord(wordkey);
					keywords.add(wordkey);
					// Each keyword's value is re-parsed from its string form, so it must be a JSON
					// array of ids; a bare value throws and the whole response is refused.
					id = new JSONArray(keywords_entries.getString(wordkey));
					List<String> idList = new ArrayList<String>();
					for(int i=0;i<id.length();i++){
						// getString also accepts numbers and turns them into text, so an id
						// written as 7 is stored as "7".
						String idValue = id.getString(i);
						idList.add(idValue);
						System.out.println("--->> ID: "+idValue);
					}
					keyObjects.setCampaign_id(idList);
					keys.add(keyObjects);
				}
				mobCampaign.setKeywords(keywords);
				mobCampaign.setDictionary(keys);
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mobCampaign;
	}
}
