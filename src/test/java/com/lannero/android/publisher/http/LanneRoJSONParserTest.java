/*
 * Checks how the campaign JSON parser fills the campaign: the loading image, the promotions with
 * their rankings, and the keyword dictionary. It also checks that missing sections stay null and
 * that malformed input yields null.
 */
package com.lannero.android.publisher.http;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanneRoJSONParserTest {

	@Test
	public void readsTheLoadingImagePromotionsAndKeywords() {
		// Three promotions, where only the second has no mobsearch URL, and two keywords that
		// point at campaign ids.
		LanneRoAdCampaign campaign = LanneRoJSONParser.parseJSONResult("{"
				+ "\"config\": {\"adUnit\": [{\"loadingImage\": \"http://ads.test/loading.png\"}]},"
				+ "\"promotion\": ["
				+ "  {\"mobsearch\": \"http://ads.test/p1\", \"campaign\": {\"id\": \"10\", \"name\": \"One\", \"logo\": \"l.png\"}},"
				+ "  {\"campaign\": {\"id\": \"20\"}},"
				+ "  {\"mobsearch\": \"http://ads.test/p3\", \"campaign\": {\"id\": \"30\"}}],"
				+ "\"keywords\": {\"car\": [\"30\", \"10\"], \"puzzle\": [\"20\"]}}");

		assertEquals("http://ads.test/loading.png", campaign.getLoadingURL());
		List<LanneRoAdObject> ads = campaign.getAds();
		assertEquals(3, ads.size());
		// A promotion with a mobsearch URL ranks at its 1-based position, and one without ranks 0,
		// which gives 1, 0, 3 here.
		assertEquals(1, ads.get(0).getRanking());
		assertEquals("http://ads.test/p1", ads.get(0).getMobsearchAdURL());
		assertEquals("10", ads.get(0).getCampaignId());
		assertEquals(0, ads.get(1).getRanking());
		assertNull(ads.get(1).getMobsearchAdURL());
		assertEquals(3, ads.get(2).getRanking());
		assertEquals("30", ads.get(2).getCampaignId());

		// Keywords and dictionary entries keep the order the JSON lists them in.
		assertEquals(asList("car", "puzzle"), campaign.getKeywords());
		assertEquals("car", campaign.getDictionary().get(0).getWord());
		assertEquals(asList("30", "10"), campaign.getDictionary().get(0).getCampaign_id());
		assertEquals(asList("20"), campaign.getDictionary().get(1).getCampaign_id());
	}

	@Test
	public void leavesMissingSectionsNullAndRefusesMalformedJson() {
		// Missing sections leave null, not empty lists, so callers must check before use.
		LanneRoAdCampaign empty = LanneRoJSONParser.parseJSONResult("{}");
		assertNull(empty.getLoadingURL());
		assertNull(empty.getAds());
		assertNull(empty.getKeywords());
		assertNull(empty.getDictionary());

		// Truncated JSON returns null instead of throwing.
		assertNull(LanneRoJSONParser.parseJSONResult("{\"promotion\": ["));
	}
}
