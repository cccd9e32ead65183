/*
 * One node of the letter tree: its one-character letter, the full word when a word ends here, and
 * children found by linear letter match.
 */
package com.lannero.android.publisher.search;

import java.util.ArrayList;
import java.util.List;

public class LanneRoTRIELetterObject {
	public LanneRoTRIELetterObject getTRIELetterObjectWithLetter(String letter) {
		if (children == null) {
			children = new ArrayList<LanneRoTRIELetterObject>();
			
			return null;
		}
		
		for (LanneRoTRIELetterObject trieLetterOject : children) {
			if (trieLetterOject.letter.contentEquals(letter)) {
				return trieLetterOject;
			}
		}
		
		return null;
	}
	
	public String letter;
	public String word;
	public List<LanneRoTRIELetterObject> children;
}
