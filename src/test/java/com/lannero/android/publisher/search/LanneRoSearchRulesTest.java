/*
 * Checks the two search rules the mobsearch view relies on. The trie must find exact words and
 * every word under a prefix, and the edit distance must be counted as single-letter insertions,
 * deletions and substitutions.
 */
package com.lannero.android.publisher.search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanneRoSearchRulesTest {

	@Test
	public void trieFindsExactWordsAndWordsUnderAPrefix() {
		LanneRoTRIE trie = new LanneRoTRIE();
		trie.setKeyword(asList("car", "cardio", "carwash", "cat"));

		assertEquals("cardio", trie.findExactWords("cardio"));
		// "card" is only a prefix of a stored word, so the exact lookup gives null.
		assertNull(trie.findExactWords("card"));
		assertNull(trie.findExactWords("dog"));

		assertEquals(asList("cardio"), trie.findWordsWithPrefix("card"));
		// The prefix itself is included when it is a stored word.
		assertEquals(asList("car", "cardio", "carwash"), trie.findWordsWithPrefix("car"));
		assertEquals(asList("car", "cardio", "carwash", "cat"), trie.findWordsWithPrefix("ca"));
		// A prefix that diverges partway, or never matches, gives an empty list rather than null.
		assertTrue(trie.findWordsWithPrefix("cb").isEmpty());
		assertTrue(trie.findWordsWithPrefix("dog").isEmpty());
	}

	@Test
	public void editDistanceCountsInsertionsDeletionsAndSubstitutions() {
		assertEquals(0, LanneRoMobSearchUtils.getLevenshteinDistance("quest", "quest"));
		assertEquals(1, LanneRoMobSearchUtils.getLevenshteinDistance("wish", "wash"));
		// Swapped letters count as two substitutions, e→u and u→e, because transposition is not an
		// operation here.
		assertEquals(2, LanneRoMobSearchUtils.getLevenshteinDistance("qeust", "quest"));
		// The count is k→s, e→i, then one inserted g.
		assertEquals(3, LanneRoMobSearchUtils.getLevenshteinDistance("kitten", "sitting"));
		// An empty source costs one insertion per letter, which comes from the first row
		// previous[j] = j.
		assertEquals(3, LanneRoMobSearchUtils.getLevenshteinDistance("", "car"));
		// Removing "wash" from the end of "carwash" takes four deletions.
		assertEquals(4, LanneRoMobSearchUtils.getLevenshteinDistance("carwash", "car"));
	}
}
