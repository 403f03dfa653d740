/*
 * Groups a list of RelatedUser into alphabet sections by the upper-cased first letter of each
 * user's pinyin. setUsers stores the list and rebuilds sectionStarts (each section's first
 * position) and indexChars (each section's letter), which the query methods use to map between
 * positions, sections and letters. Users must arrive sorted by that letter, because a section
 * opens whenever a letter differs from the previous user's and getSectionForPosition
 * binary-searches indexChars.
 */
package com.kk.poem.util;

import android.text.TextUtils;

import com.kk.poem.net.netbean.RelatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SectionIndexer {
	private static final String TAG = SectionIndexer.class.getSimpleName();

	private List<Integer> sectionStarts;	

	private StringBuffer sectionLetters;

	private List<RelatedUser> users;
	private char[] indexChars;

	public SectionIndexer() {
		
	}
	
	/**
	 * Needs a non-empty pinyin; an empty string makes charAt throw.
	 */
	private char toUpperLetter(String pinyin) {
		char firstLetter = pinyin.charAt(0);
		return Character.isUpperCase(firstLetter) ? firstLetter : Character.toUpperCase(firstLetter);
	}
	
	private void buildIndex() {
		sectionStarts = new ArrayList<Integer>();
		sectionLetters = new StringBuffer();

		// A null list throws here; an empty list leaves both structures empty.
		int listSize = users.size();
		if (listSize == 1) {
			sectionStarts.add(0);
			char sectionLetter = toUpperLetter(users.get(0).getPinyin());
			sectionLetters.append(sectionLetter);
			
			indexChars = buildIndexChars();
			
			return;
		}

		char currentLetter;
		char preLetter;
		for (int i = 0; i < listSize; i++) {
			if (i == 0) {
				sectionStarts.add(0);
				char sectionLetter = toUpperLetter(users.get(i).getPinyin());
				sectionLetters.append(sectionLetter);
			} else {
				currentLetter = toUpperLetter(users.get(i).getPinyin());
				preLetter = toUpperLetter(users.get(i - 1).getPinyin());
				// Example: initials A, A, C, C, C, F give sectionStarts [0, 2, 5] and letters
				// "ACF".
				if (currentLetter != preLetter) {
					sectionStarts.add(i);
					sectionLetters.append(currentLetter);
				}
			}
		}
		
		indexChars = buildIndexChars();
	}

	public int getSectionForPosition(int position) {
		if (users == null || users.isEmpty()) {
			return 0;
		}

		char firstLetter = toUpperLetter(users.get(position).getPinyin());
		int index = Arrays.binarySearch(indexChars, firstLetter);
		// Example: with indexChars "ACF" and letter D, binarySearch returns -3 (insertion point
		// 2), and 3 - 2 = 1 picks section C, the nearest letter before D.
		if (index < 0) {
			index = -index - 2; // 查找最接近的那个字母
		}
		return index;
	}

	public int getSectionForLetter(String letter) {
		if (TextUtils.isEmpty(letter)) {
			return -1;
		}

		if (indexChars == null || indexChars.length <= 0) {
			return -1;
		}

		// Only the first character is compared, case-sensitively against upper-case letters, so
		// "c" returns -1.
		char targetLetter = letter.charAt(0);
		for (int i = 0; i < indexChars.length; i++) {
			if (indexChars[i] == targetLetter) {
				return i;
			}
		}

		return -1;
	}

	public void setUsers(List<RelatedUser> users) {
		this.users = users;
		
		buildIndex();
	}
	
	public char[] buildIndexChars() {
		int len = sectionLetters.length();
		char[] sectionChars = new char[len];
		
		for (int i = 0; i < len; i++) {
			sectionChars[i] = sectionLetters.charAt(i);
		}
		
		return sectionChars;
	}
	
	public int getPositionForSection(int section) {
		if (users == null || users.isEmpty() || section < 0) {
			return 0;
		}

		// A section past the end clamps to the last section's start; a negative section gives 0.
		if(section >= sectionStarts.size()){
			return sectionStarts.get(sectionStarts.size() - 1);
		}

		return sectionStarts.get(section);
	}

	public char getLetterAt(int index) {
		if (indexChars != null && index >= 0 && index < indexChars.length) {
			return indexChars[index];
		} else {
			return ' ';
		}
	}
}
