package com.lannero.android.publisher.search;

public final class LanneRoMobSearchUtils {

	private LanneRoMobSearchUtils() {
	}

	/**
	 * Edit distance between two words: the fewest single-letter insertions, deletions and
	 * substitutions that turn one into the other.
	 */
	public static int getLevenshteinDistance(String s, String t) {
		// Only two rows of the distance table are kept, so memory grows with t's length alone.
		int[] previous = new int[t.length() + 1];
		int[] current = new int[t.length() + 1];

		for (int j = 0; j <= t.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= s.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= t.length(); j++) {
				int cost = s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1;
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// After the last swap the final row sits in previous; with s empty no swap happens and row
		// zero gives t's length, 3 for "car".
		return previous[t.length()];
	}
}
