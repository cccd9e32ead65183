package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannero.android.publisher.http.LanneRoAdCampaign;
import com.lannero.android.publisher.http.LanneRoAdObject;
import com.lannero.android.publisher.http.LanneRoRequestHTTP;
import com.lannero.android.publisher.search.LanneRoKeywordsObject;
import com.lannero.android.publisher.search.LanneRoMobSearchUtils;
import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.search.LanneRoTRIE;
import com.lannero.android.publisher.search.LanneRoTRIELetterObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Mobsearch view showing promotions that match a search query.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public final class LanneRoMobSearch extends FrameLayout implements
		LanneRoAdView {

	// Runs off the UI thread; it writes the request and gaid fields of the outer view. The
	// campaign request, which carries gaid, is sent once it has ended.
	private class getGAID extends AsyncTask<Object, Void, Void> { // Get
																	// Google
																	// Advertising
																	// ID
																	// of a
																	// user
		// ==================================================================================================================
		@Override
		protected Void doInBackground(Object... params) {
			request = new LanneRoRequestHTTP();
			gaid = request.getGAIdThread(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getResult();
		}

		// ==================================================================================================================
	}

	// PRIVATE VARS
	// ===========================================================================================================================================================
	public View tempView = null; // Temporary view

	private LanneRoAdListener mLanneRoAdListener = null; // LanneRo
																// Listener
																// State
	private LanneRoRequestHTTP request; // HTTP Request
	private LanneRoRequestHTTP queryRequest;
	private String mMobId = null; // Pool ID
	private String mURL; // Promotion ad webview URL
	private String mMatchingURL; // Matching app ad webview URL
	private WebView mWebView; // Promotionad webview
	private WebView mWebViewMatchingApp; // Matching ad webview
	private LanneRoAdCampaign mCampaign = null; // Campaign object
	private List<LanneRoTRIELetterObject> mTrie; // Trie Search Tree
	private Handler mHandler = new Handler();
	private Context mContext; // Current app context
	private String gaid; // Google Advertising ID
	private String lastCampaignIDDisplayed = null; // Saved last CAID displayed
	private int lastNumberOfSpaceSplit = 0; // Saved last index of the word
											// split by space
	private int lastNumberOfCommaSplit = 0; // Saved last index of the word
											// split by comma
	private String tempLastCampaignIDDisplayed = null; // Saved last
														// CAID(tempolary)
														// displayed
	private boolean newWord = false; // New word check
	private String lastTempID = null; // Saved last Temp ID displayed
	private int totalNoOfWordDivBySpace = 0; // Saved last number of word divided
												// by space
	private int totalNoOfWordDivByComma = 0; // Saved last number of word divided
												// by comma
	private int currentNoOfWordDivBySpace = 0; // Saved current number of word
												// divided by space
	private int currentNoOfWordDivByComma = 0; // Saved current number of word
												// divided by comma
	private String mAttrsPoolID; // Pool ID sync via XML attributes
	// Namespace used to read custom XML attributes such as poolId. Layouts must declare their
	// attributes under this exact URI, or getAttributeValue returns null.
	private static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.lannero.android.publisher";

	// ===========================================================================================================================================================

	// CLASS OVERRIDES
	// ===========================================================================================================================================================

	/**
	 * Construct add view from XML.
	 */
	public LanneRoMobSearch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		new getGAIDattrs().execute();
		// Null when the layout has no poolId attribute. Set before getResult, whose request
		// carries it as the pool.
		mAttrsPoolID = attrs.getAttributeValue(NAMESPACE, "poolId");
		mMobId = mAttrsPoolID;

		init(context);
	}

	/**
	 * Construct add view directly with the given pool ID.
	 */
	public LanneRoMobSearch(final Context context, final String mobId) {
		super(context);

		mMobId = mobId;
		mContext = context;
		// The advertising ID arrives asynchronously; getResult builds its request once it has.
		new getGAID().execute();

		init(context);

	}

	// ===========================================================================================================================================================

	//PROCESSED SEARCH QUERY =========================================================================================
	/**
	 * Split partial searched sentence into word
	 * 
	 * @param query
	 */
	public void searchQuery(String query) {

		// Lower-cased so trie and dictionary lookups match regardless of typed case.
		query = query.toLowerCase(); // CONVERT TO LOWER CASE

		// String.split drops trailing empty strings but keeps a lone empty token, so "" yields
		// [""] of length 1. That is what lets queryTextChange("") reach showTopPromotion. Example:
		// "red car,blue" gives ["red", "car,blue"], so totalNoOfWordDivBySpace is 2.
		String[] splitQueryBySpace = query.split(" "); // SPLIT WORD BY SPACE
														// FIRST

		if (splitQueryBySpace.length > 0) { // PROCESSING ARRAY

			totalNoOfWordDivBySpace = splitQueryBySpace.length;

			for (int i = 0; i < splitQueryBySpace.length; i++) { 
			
				// Together with the total counts, these indexes let the display methods tell when
				// the last token of the query is being processed.
				currentNoOfWordDivBySpace = i;
				
				System.out.println("<<<<<<<<<<<<--------------------->>> LOOPING IN : " + i);
				// For the example above, the second space token gives ["car", "blue"], so a query
				// is handled as up to spaces × commas tokens, each in order.
				String[] splitQueryByComma = splitQueryBySpace[i].split(","); // SPLIT BY COMMA
										
				if (splitQueryByComma.length > 0) { // PROCESSING ARRAY
				
					totalNoOfWordDivByComma = splitQueryByComma.length;

		
					for (int j = 0; j < splitQueryByComma.length; j++) {
						
						currentNoOfWordDivByComma = j;
						System.out.println("<<<<<<<<<<<<--------------------->>> PROCESSING: " + splitQueryByComma[j] +  " - " + j);
						// FIRST WORD: RESET
						if (i == 0 && j == 0) {
							System.out.println("<<<<<<<<<<<<--------------------->>> RESETTING...");
							lastCampaignIDDisplayed = null;
							tempLastCampaignIDDisplayed = null;
					
						}
						
						// A change of space index counts as a new word only at its first comma
						// piece. Within the same space token, a change of comma index also counts
						// as a new word. When newWord is set, the display methods promote the
						// previous word's campaign to lastCampaignIDDisplayed.
						if (lastNumberOfSpaceSplit != i) {
							newWord = true;
							if (j != 0) newWord = false;
						}
						if (lastNumberOfSpaceSplit == i && lastNumberOfCommaSplit != j) {
							newWord = true;
						}
						processQuery(splitQueryByComma[j], i, j);

						// Stored after processQuery so the comparison above sees the previous
						// token's indexes on the next pass.
						lastNumberOfCommaSplit = j; // SAVE LASTSPLIT COMMA 
						lastNumberOfSpaceSplit = i; //SAVE LAST SPLIT SPACE
						
					}
				}
			}
		}

	
		
	}

	//PROCESS PARTIAL WORD ===================================================================================================
	/**
	 * 
	 * @param word
	 * @param space
	 * @param comma
	 */
	private void processQuery(String word, int space, int comma) {
	
		// Replaced by the campaign dictionary in each branch; this empty list is only a starting
		// value.
		List<LanneRoKeywordsObject> keywordsDictionary = new ArrayList<LanneRoKeywordsObject>(); // MASTER DICTIONARY										
			
		// Before the dictionary download completes, mCampaign is null and every query is ignored.
		if (mCampaign != null && word != null) {

			// 0 TO 2 LETTERS
			if (word.length() == 0 || word.length() == 1 || word.length() == 2) {

				if (space == 0 && comma == 0)
					showTopPromotion();
			}

			else
				// 3 & MORE LETTERS
				if (word.length() >= 3) {

					// INITIALISE TRIE SEARCH
					LanneRoTRIE trieSearch = new LanneRoTRIE();

					// The trie comes from the same download as mCampaign, so both are set together
					// in onKeywordDictionaryListReady.
					trieSearch.setTRIE(mTrie); // SET TRIE

					// EXACT WORD MATCHING
					String matchingWord = trieSearch.findExactWords(word);

					System.out.println("----------->>> MATCHING: " + matchingWord);

					if (matchingWord != null) { // FOUND EXACT MATCH

						keywordsDictionary = mCampaign.getDictionary();
						List<String> caid = new ArrayList<String>();
						// Every dictionary entry equal to the matched word triggers a display, so
						// duplicate entries cause repeated display calls for one token.
						for (LanneRoKeywordsObject wordInDic : keywordsDictionary) {

							if (wordInDic.getWord().contentEquals(matchingWord)) {

								caid = wordInDic.getCampaign_id();

								if (caid.size() == 1) {
									matchAndShowPromotion(caid.get(0));
								} else {
									getTopRankingPromotion(caid);
								}
							}
						}
					}

					else { // NO EXACT MATCH, FIND MATCH WITH PREFIX IN TRIE
						List<String> prefixWordsList = trieSearch
								.findWordsWithPrefix(word);
						
						keywordsDictionary = mCampaign.getDictionary();
						List<String> caidList = new ArrayList<String>();

						if (prefixWordsList.size() > 0) {
							
							// The set merges campaign IDs shared by several prefix words. Example:
							// "app" matching "apple" {c1} and "apps" {c1, c2} gives {c1, c2},
							// which goes to ranking.
							HashSet<String> hs = new HashSet<String>();

							for (String prefixWord : prefixWordsList) {
								
								System.out.println("<<<<<<---------->>>>>>PREFIX MATCHING: "+ prefixWord);
								for (LanneRoKeywordsObject wordsInDictionary : keywordsDictionary) {

									if (wordsInDictionary.getWord()
											.contentEquals(prefixWord)) {
										
										hs.addAll(wordsInDictionary.getCampaign_id());
									
									}

								}
							}

							caidList.addAll(hs);
							
							if (caidList.size() == 1) {
								matchAndShowPromotion(caidList.get(0));
							} else {
								
								getTopRankingPromotion(caidList);
							}
						}

						else { // NO WORD FOUND USING PREFIX, USE LEVENSHTEIN DISTANCE

							// Fuzzy fallback only for 4 letters (distance 1) or 5 and more
							// (distance 1 or 2). A 3-letter token with no exact or prefix match
							// displays nothing.
							if (word.length() == 4) {

								System.out.println("================>> DO LEVENSHTEIN 4");

								int distance;

								List<String> listwithThresholdOne = new ArrayList<String>();
								HashSet<String> hs = new HashSet<String>();
								for (LanneRoKeywordsObject wordInDic : keywordsDictionary) {

									distance = LanneRoMobSearchUtils
											.getLevenshteinDistance(word, wordInDic
													.getWord());
									if (distance == 1) {
									
										hs.addAll(wordInDic.getCampaign_id());
										System.out.println("Threshold = 1 ------->>>>> "
												+ wordInDic.getWord() + " - "
												+ wordInDic.getCampaign_id());
									}
								}
								listwithThresholdOne.addAll(hs);
								// An empty list also reaches getTopRankingPromotion, which then
								// calls display with a null URL.
								if (listwithThresholdOne.size() == 1) {
									matchAndShowPromotion(listwithThresholdOne.get(0));
								} else {
									
									for(String id : listwithThresholdOne){
										System.out.println("==>> " + id);
									}
									getTopRankingPromotion(listwithThresholdOne);
								}

							}
							if (word.length() >= 5) {

								System.out.println("================>> DO LEVENSHTEIN 5");

								int distance;

								List<String> listwithThresholdTwo = new ArrayList<String>();
								HashSet<String> hs = new HashSet<String>();
								for (LanneRoKeywordsObject wordInDic : keywordsDictionary) {

									distance = LanneRoMobSearchUtils
											.getLevenshteinDistance(word, wordInDic
													.getWord());
									if (distance == 1 || distance == 2) {
										
										hs.addAll(wordInDic.getCampaign_id());
										System.out.println("Threshold = 2 ------->>>>> "
												+ wordInDic.getWord() + " - "
												+ wordInDic.getCampaign_id());
									}
								}
								listwithThresholdTwo.addAll(hs);
								if (listwithThresholdTwo.size() == 1) {
									matchAndShowPromotion(listwithThresholdTwo.get(0));
								} else {
									
									for(String id : listwithThresholdTwo){
										System.out.println("==>> " + id);
									}
									
									getTopRankingPromotion(listwithThresholdTwo);
								}

							}
						}

					}

				}
		}

	}

	//============================================================================================================

	/**
	 * 
	 * @param ids
	 */
	
	private void getTopRankingPromotion(List<String> ids) { // NO EXACT MATCH, FIND TOP RANK PROMOTION
	
		System.out.println("------------>> LAST WORDS CAMPAIGN DISPLAYED: " + lastCampaignIDDisplayed);

		// Lower ranking values win. A ranking of 0 serves as the "nothing picked yet" marker, so
		// the first eligible ad seeds the comparison.
		List<LanneRoAdObject> promotions = mCampaign.getAds();

		System.out.println(">>>>>>>>><<<<<<<< Doing getTopRankingPromotion >>>>>>>>>>><<<<<<<<<");
		// On a new word, the campaign shown for the previous word becomes the one to exclude, so
		// consecutive words try to show different promotions.
		if (newWord) {
			System.out.println("------------>> PROCESSING............. NEW WORD ");
			lastCampaignIDDisplayed = tempLastCampaignIDDisplayed;
			System.out.println("------------>> CAMPAIGN REGISTER FROM LAST WORD: " + lastCampaignIDDisplayed);
		}
		
		for (String i : ids){
			System.out.println("===============>> CID: " + i);
		}
		
		// FIND TOP RANKING PROMOTION
		String URL = null;
		
		
		int ranking = 0;
		
		for (String cid : ids) {

			for (LanneRoAdObject obj : promotions) {
			
				if (obj.getCampaignId().contentEquals(cid)) {
				

					if (ranking == 0 ) { // SET DEFAULT RANKING
					
						// Skipping lastCampaignIDDisplayed means that if it is the only candidate,
						// URL stays null.
						if(!cid.equalsIgnoreCase(lastCampaignIDDisplayed)){
							
							ranking = obj.getRanking();
							URL = obj.getMobsearchAdURL();
							
							// Records the current best candidate; after the loop it holds the
							// winning campaign for this token.
							tempLastCampaignIDDisplayed = cid;
							System.out.println(">>>>>>>>><<<<<<<< CID: " + cid);
							System.out.println(">>>>>>>>><<<<<<<< Ranking: " + ranking);
							
						}
						
					} else {
						
						int currentRanking = obj.getRanking();
						if (currentRanking < ranking) { // If currently top ranking
							if(!cid.equalsIgnoreCase(lastCampaignIDDisplayed)){
								ranking = currentRanking;
								URL = obj.getMobsearchAdURL();
								
								tempLastCampaignIDDisplayed = cid;
								System.out.println(">>>>>>>>><<<<<<<< CID: " + cid);
								System.out.println(">>>>>>>>><<<<<<<< Ranking: " + ranking);
							}
						}
					}

				}
				
				
				

			}
		}
		
		System.out.println(">>>>>>>>><<<<<<<< LAST TEMP ID TO BE SAVED: " + tempLastCampaignIDDisplayed);
		
		// App matching is only considered for the final token. Earlier tokens only update the
		// displayed promotion. Example: with 2 space tokens and 2 comma pieces in the last, only
		// (1, 1) qualifies.
		if (currentNoOfWordDivBySpace == totalNoOfWordDivBySpace -1 && currentNoOfWordDivByComma == totalNoOfWordDivByComma - 1){
			System.out.println("===============>> IN LAST WORD........... ");
			
			if(lastTempID != null && tempLastCampaignIDDisplayed != null){
				
				// Shows the matching banner only when the final token's campaign differs from the
				// one chosen at the previous final token. lastTempID is null on the first pass, so
				// no banner appears then.
				if (!tempLastCampaignIDDisplayed.equalsIgnoreCase(lastTempID)){ // DISPLAY APP MATCHING WHEN MATCH AD CAMP. IS DIFF. FROM LAST AD
			
					displayAppMatching();
				}
			}
			lastTempID = tempLastCampaignIDDisplayed;
		}
		display(URL);

		

	}

	//===========================================================================================================
	/**
	 * Exact match with one result. Match and display this promotion.
	 * @param id
	 */
	
	private void matchAndShowPromotion(String id) {
		System.out.println("------------>> matchAndShowPromotion..... <<------------------------------");
		System.out.println("------------>> LAST WORDS CAMPAIGN DISPLAYED: " + lastCampaignIDDisplayed);
		if (newWord) {
			System.out.println("------------>> CAMPAIGN REGISTER FROM LAST WORD: " + lastCampaignIDDisplayed + " - PROCESSING NEW WORD... ");
			lastCampaignIDDisplayed = tempLastCampaignIDDisplayed;
		}
		// Unlike ranking, an exact single match is shown even if it equals
		// lastCampaignIDDisplayed.
		tempLastCampaignIDDisplayed = id;
		
		
		System.out.println("===============>> CID: " + id);
		List<LanneRoAdObject> promotions = mCampaign.getAds();

		String URL = null;
			
		for (LanneRoAdObject obj : promotions) {
			// Without a break, the last ad with this campaign ID provides the URL.
			if (obj.getCampaignId().contentEquals(id)) {
				

				URL = obj.getMobsearchAdURL();
				
			
			
			}
		}
		
		if (currentNoOfWordDivBySpace == totalNoOfWordDivBySpace -1 && currentNoOfWordDivByComma == totalNoOfWordDivByComma - 1 ){
			System.out.println("===============>> IN LAST WORD........... ");
			
			if(lastTempID != null && tempLastCampaignIDDisplayed != null){
				if (!tempLastCampaignIDDisplayed.equalsIgnoreCase(lastTempID)){ // DISPLAY APP MATCGIN WHEN AD CAMP. DIFF. TO LAST
				
					displayAppMatching();
				}
			}
			lastTempID = id;
			
		}
		
		display(URL);
	
	}


	
	
	/**
	 * Display top promotion
	 */
	private void showTopPromotion() {
		String id = null;
		System.out.println("------------>> LAST WORDS CAMPAIGN DISPLAYED: " + lastCampaignIDDisplayed);
		List<LanneRoAdObject> promotions = mCampaign.getAds();
		
		String URL = null;
		int ranking = 0;
		// With no previous campaign, the best-ranked ad overall is chosen. Otherwise that campaign
		// is skipped.
		if (lastCampaignIDDisplayed == null) { // NO PROMOTION DISPLAY YET
			
			for (LanneRoAdObject obj : promotions) {
					
				if (ranking == 0) { // SET DEFAULT RANKING
				
					ranking = obj.getRanking();
					URL = obj.getMobsearchAdURL();
					id = obj.getCampaignId();

				} else {
					if (obj.getRanking() < ranking) { // If currently top ranking
						
						ranking = obj.getRanking();
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
					}
				}
			}
		}
		else{ // PROMOTION DIAPLAYED IS PRESENT
			
			for (LanneRoAdObject obj : promotions) {
				
				if (ranking == 0) { // SET DEFAULT RANKING
				
					if(!obj.getCampaignId().contentEquals(lastCampaignIDDisplayed)){
						
						ranking = obj.getRanking();
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
						
					}
					
				} else {
					if (obj.getRanking() < ranking) { // If currently top ranking
						
						if(!obj.getCampaignId().contentEquals(lastCampaignIDDisplayed)){
						
						ranking = obj.getRanking();
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
						}
					}
				}
			}
			
		}
		
		
		if (currentNoOfWordDivBySpace == totalNoOfWordDivBySpace -1 && currentNoOfWordDivByComma == totalNoOfWordDivByComma - 1){
			System.out.println("===============>> IN LAST WORD........... ");
	
			if(lastCampaignIDDisplayed != null){
				if (!id.equals(null) || !tempLastCampaignIDDisplayed.contentEquals(id)) {
					displayAppMatching();
				}
			}
			// Recorded so the next final-token display can compare against it.
			lastTempID = id;
			
		}
		
		display(URL);
	

	}
	
	
	
	/**
	 * Hide the app matching view after 1.5 seconds and show the promotion view again
	 */
	private void pauseAfterAppMatching() {
		
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper. The swap back runs 1.5 s later even
		// if another display call has happened since; each call queues its own.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	mWebViewMatchingApp.setVisibility(View.GONE);
		    	mWebView.setVisibility(View.VISIBLE);
		    }
		}, 1500);
		
		
	}
	
	
   /**
    * Load appMatching view
    */
	private void displayAppMatching() {
		
		// The promotion view is hidden while the matching view reloads. pauseAfterAppMatching,
		// called from display, restores it.
		mWebView.setVisibility(View.GONE);
		// Reloads the URL loaded in onKeywordDictionaryListReady; before that there is nothing to
		// reload.
		mWebViewMatchingApp.reload();
		mWebViewMatchingApp.setVisibility(View.VISIBLE);
	
	}

	////===========================================================================================================

	// INITIALISE VIEW
	private void init(final Context c) {
		
		// IMPORTANT!! SET CLICKABLE TRUE
		setClickable(true);

		// 2-part layout
		// top webview to display matching added webview
		// bottom webview to display promotion added webview

		// Determine screen width first
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		// Full display width in pixels; the matching banner height is derived from it.
		int width = size.x;

		// Main layout
		LinearLayout mainLayout = new LinearLayout(c);
		
		LayoutParams lparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mainLayout.setLayoutParams(lparams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);

		// WebView Propery
		LayoutParams wParam = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Prime WebView (Bottom pos)
		mWebView = new WebView(c);
		mWebView.setLayoutParams(wParam);
		mWebView.clearCache(true); // Clear cache
		mWebView.getSettings().setJavaScriptEnabled(true); // Enable Javascript
															// in WebView
		mWebView.setOnTouchListener(null); // Set OnTouchListener null

		// WebView Propery for matching Ap
		LayoutParams wParamMatching = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				width / 4);

		// Matching WebView (Top pos)
		mWebViewMatchingApp = new WebView(c);
		mWebViewMatchingApp.setLayoutParams(wParamMatching);
		mWebViewMatchingApp.clearCache(true); // Clear cache
		mWebViewMatchingApp.getSettings().setJavaScriptEnabled(true); // Enable
																		// Javascript
																		// in
																		// WebView
		mWebViewMatchingApp.setOnTouchListener(null); // Set OnTouchListener
														// null
		mWebViewMatchingApp.setVerticalScrollBarEnabled(false);
		mWebViewMatchingApp.setHorizontalScrollBarEnabled(false);

		// Hide appmatching webview as default
		mWebViewMatchingApp.setVisibility(GONE);

		// add appmatching webview to layout
		mainLayout.addView(mWebViewMatchingApp);

		// add promotion webivew to layout
		mainLayout.addView(mWebView);

		// finally, add layout to view
		addView(mainLayout);

	}

	

	public String getPoolId() {
		return mMobId;
	}

	public void setPoolId(String poolId) {
		mMobId = poolId;
	}

	/**
	 * Download query result from LanneRo Server
	 */
	public void getResult() {

		// INIT HTTP REQUEST AND SEND
		queryRequest = new LanneRoRequestHTTP(); // Initialise HTTP Request
		// Passes this view so the request can call back into it, e.g.
		// appendSpecificQueryParameters.
		queryRequest.getMobSearchUrl(mContext,mMobId,this); 

		queryRequest.setLanneRoQueryListener(new LanneRoQueryListener() {
					
					@Override
					public void onKeywordDictionaryListReady(
							LanneRoAdCampaign campaign, List<LanneRoTRIELetterObject> trie, String url) {
		
						System.out.println("-------->> Dictionary ready... ");
						mCampaign = campaign;

						mTrie = trie;
						
						mMatchingURL = url;
						// Loaded once here; later displays only reload it.
						mWebViewMatchingApp.loadUrl(mMatchingURL); // LOAD APPMATCHING URL WHEN DOWNLOAD COMPLETES
						
						// The empty query becomes one empty token at (0, 0), which selects the
						// top-ranked promotion as the initial display.
						queryTextChange(""); // SEND EMPTY STRING TO INIT DEFAULT PROMOTION

					}

					@Override
					public void onKeywordDictionaryLoadError() {
						
					}
					
		
				});


	}

	// RUN SEARCH WITH THE GIVEN QUERY
	public void queryTextChange(final String _query) {
		searchQuery(_query);
	}
	
	/**
	 * Display URL and ad
	 * @param url
	 */
	private void display(final String url) {

		System.out.println("---------->>> DISPLAY URL TRIGGERED");
		
		// Each display schedules the matching banner to be hidden again after 1.5 s.
		pauseAfterAppMatching(); // Hide appmatching after a delay
		
		// Save URL
		mURL = url;

		
		
		// Clients are replaced on every display, so listener callbacks always come from the newest
		// client.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links clicked inside the ad open in an external activity instead of the WebView.
				// NEW_TASK is required because the view's context may not be an Activity.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(i);
				// Returning true stops the WebView from loading the link itself.
				return true;

			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onStartDownloadAds();
				}
			};

			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onLoadAdFailed(description);
			
				}
			}
		});

		mWebView.loadUrl(mURL);

	}

	// On successful load, show the view via the UI thread
	public void loadSuccesful() {
	
		// mHandler was created on the thread that built the view, so the visibility change runs
		// there even when this is called from elsewhere.
		Runnable showView = new Runnable() { // Since runnable is called on the
												// UI thread
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
			}
		};
		mHandler.post(showView); // Post showView

		if (mLanneRoAdListener != null) { // If there is an AdListener,
												// notify
			mLanneRoAdListener.onLoadAdSucceeded();
			System.out.println("------------->> Load Ad Succeeded");
		}

	}

	/**
	 * HTTP GET QUERY ===========================================================
	 * ===================================================================
	 */

	/**
	 * Append additional query parameters
	 */
	@Override
	public void appendSpecificQueryParameters(Uri.Builder builder) {

		// Add GoogleAdvertisingID and query params
		builder.appendQueryParameter("disp_mobsearch", "1");
		// The request is built once the advertising-id lookup has ended.
		builder.appendQueryParameter("gaid", gaid);
		builder.appendQueryParameter("output", "json");
		builder.appendQueryParameter("output_nb", "10");
		builder.appendQueryParameter("disp_campaign", "1");
		builder.appendQueryParameter("disp_config", "1");
		builder.appendQueryParameter("disp_keywords", "1");
		
	}

	/**
	 * LanneRo AdListener ================================================
	 * ================================= Set the LanneRo listener, to bubble
	 * AdListener callbacks up to the host.
	 * 
	 * @param listener
	 *            the LanneRo listener
	 */
	public void setLanneRoAdListener(LanneRoAdListener listener) {
		mLanneRoAdListener = listener;
	}

	/**
	 * LanneRo AdListener ================================================
	 * ================================= Get the LanneRo listener, to receive
	 * AdListener callbacks up to the host.
	 * 
	 * @return the LanneRo listener
	 */
	@Override
	public LanneRoAdListener getAdListener() {

		return mLanneRoAdListener;
	}

	
	
	// The XML-constructor variant of getGAID. onPostExecute runs on the UI thread once the ID
	// lookup finishes, so the campaign request is sent only after that.
	private class getGAIDattrs extends AsyncTask<Object, Void, String> { 	// Get Google Advertising ID of a user
		
		// ==================================================================================================================
		
		@Override
		protected String doInBackground(Object... params) {
			
			request = new LanneRoRequestHTTP();
			
			gaid = request.getGAIdThread(mContext);
		
			return null;
		
		}

		// ==================================================================================================================
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			getResult();

			if (mAttrsPoolID != null)
				mMobId = mAttrsPoolID;
		}
	}


	
}
