/*
 * Builds a letter tree from a keyword list and answers prefix and exact-match lookups on it.
 * setKeyword inserts each word one character at a time, reusing a node where that letter already
 * exists at that depth and marking the last node with the full word. Lookups walk the same path
 * from the root list. findWordsWithPrefix then gathers marked nodes beneath it depth first, and
 * findExactWords checks the final node's mark.
 */
package com.lannero.android.publisher.search;

import com.lannero.android.publisher.http.LanneRoAdCampaign;

import java.util.ArrayList;
import java.util.List;

public class LanneRoTRIE {

	private LanneRoAdCampaign mCampaign;
	/**
	 * Top-level nodes, one per distinct first letter; null until the first insert or lookup
	 * creates the list.
	 */
	private List<LanneRoTRIELetterObject> children;
	public List<String> keyword;

	public LanneRoAdCampaign getCampaign() {
		return mCampaign;
	}

	public void setCampaign(LanneRoAdCampaign campaign) {
		mCampaign = campaign;
	}

	public List<LanneRoTRIELetterObject> getTRIE() {
		return children;
	}

	public void setTRIE(List<LanneRoTRIELetterObject> children) {
		this.children = children;
	}
	
	public void setKeyword(List<String> keyword) {
		this.keyword = keyword;
		
		// A null list throws here; a duplicate word reuses its existing path and just re-marks the
		// last node.
		for (String word  : keyword) {
			insertWord(word);
		}
	}
	
	// insert a word to the tree
	private void insertWord(String word) {
		// For an empty word the loop never runs, so the word lands on this detached node and the
		// tree is unchanged.
		LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		
		if (children == null) {
			children = new ArrayList<LanneRoTRIELetterObject>();
		}
		
		String letter;
		for (int i = 0; i < word.length(); i++) {
			letter = word.substring(i, i+1);
			
			if (i == 0) {
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
				
				if (currentTRIELetterObject == null) {
					currentTRIELetterObject = new LanneRoTRIELetterObject();
					currentTRIELetterObject.letter = letter;
					
					children.add(currentTRIELetterObject);
				}
			}
			else {
				LanneRoTRIELetterObject parentTRIELetterObject = currentTRIELetterObject;
				// The lookup creates the parent's child list when it is null, so the add below
				// never meets a null list.
				currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				
				if (currentTRIELetterObject == null) {
					currentTRIELetterObject = new LanneRoTRIELetterObject();
					currentTRIELetterObject.letter = letter;
					
					parentTRIELetterObject.children.add(currentTRIELetterObject);
				}
			}
		}
		
		currentTRIELetterObject.word = word;
	}
	
	// root in the tree
	private LanneRoTRIELetterObject TRIELetterObjectWithLetter(String letter) {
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
	
	// get words in children of word node
	private List<String> wordWithTRIELetter(LanneRoTRIELetterObject currentTRIELetterObject) {
		// Collects marked descendants depth first, each node's word before its subtree, leaving
		// out the start node's own word; with car, cart and cat inserted, starting at the a under
		// c gives car, cart, cat.
		List<String> words = new ArrayList<String>();
		
		if (currentTRIELetterObject.children == null) {
			return words;
		}
		
		for (LanneRoTRIELetterObject trieLetterObject : currentTRIELetterObject.children) {
			if (trieLetterObject.word != null) {
				words.add(trieLetterObject.word);
				words.addAll(wordWithTRIELetter(trieLetterObject));
			}
			else {
				words.addAll(wordWithTRIELetter(trieLetterObject));
			}
		}
		
		return words;
	}
	
	// get words with a specified prefix
	public List<String> findWordsWithPrefix(String prefix) {
		List<String> words = new ArrayList<String>();
		String letter;
		
		LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		LanneRoTRIELetterObject parentTRIELetterObject;
		
		// Once a letter is missing the current node stays null, and the fresh parent object made
		// on each later step is discarded.
		for (int i = 0; i < prefix.length(); i++) {
			letter = prefix.substring(i, i+1);
			if (i == 0) {
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
			}
			else {
				parentTRIELetterObject = new LanneRoTRIELetterObject();
				if (currentTRIELetterObject != null) {
					parentTRIELetterObject = currentTRIELetterObject;
					currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				}
			}
			
			// Words are gathered only at the last letter: prefix car yields car and cart, while an
			// empty prefix yields an empty list.
			if (currentTRIELetterObject != null && i == prefix.length() - 1) {
				
				// The prefix itself when it is a word, then the longer words beneath it.
				if (currentTRIELetterObject.word != null) {
					words.add(currentTRIELetterObject.word);
				}
				words.addAll(wordWithTRIELetter(currentTRIELetterObject));
			}
		}	
		return words;
	}
	
	// check if is exact word
	public String findExactWords(String prefix) {
		String letter;
		
		LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		LanneRoTRIELetterObject parentTRIELetterObject;
		
		for (int i = 0; i < prefix.length(); i++) {
			letter = prefix.substring(i, i+1);
			if (i == 0) {
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
			}
			else {
				parentTRIELetterObject = new LanneRoTRIELetterObject();
				if (currentTRIELetterObject != null) {
					parentTRIELetterObject = currentTRIELetterObject;
					currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				}
			}
		}
		
		// An empty prefix leaves the detached starting node with no word, giving null; ca also
		// gives null, since that node is only an intermediate.
		if (currentTRIELetterObject != null) {
			if (currentTRIELetterObject.word != null) {
				if (currentTRIELetterObject.word.contentEquals(prefix)) {
					return prefix;
				}
				
				return null;
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
}
