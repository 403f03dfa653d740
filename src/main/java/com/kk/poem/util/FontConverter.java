/*
 * Converts strings one character at a time through two maps built from a text asset. The asset is
 * read as consecutive character pairs: the first of each pair maps forward to the second, and the
 * second maps back to the first. A single shared instance holds both maps. loadTable must run
 * before mapping, or every character passes through unchanged.
 */
package com.kk.poem.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontConverter {

	/**
	 * The asset must hold an even number of characters, because it is read as pairs.
	 */
	private final String FANTI_TABLE_PATH = "fonts/fanti.table";

	private Context appContext;
	private Map<Character, Character> forwardMap;
	private Map<Character, Character> reverseMap;

	private static FontConverter instance;

	private FontConverter(Context context) {
		appContext = context.getApplicationContext();
		forwardMap = new HashMap<Character, Character>();
		reverseMap = new HashMap<Character, Character>();
	}

	/**
	 * Created on the first call using that call's context; contexts passed on later calls are
	 * ignored.
	 */
	public static FontConverter getInstance(Context context) {
		if (instance == null)
			instance = new FontConverter(context);

		return instance;
	}

	/**
	 * Every character is kept, including any line breaks, because the stream is read one char at a
	 * time rather than by line.
	 */
	private List<Character> readCharsFromAsset(String fileName, String charsetName) throws IOException {

		List<Character> chars = new ArrayList<Character>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(appContext.getResources().getAssets()
				.open(fileName), charsetName));
		int read;
		while ((read = reader.read()) != -1)
			chars.add((char) read);
		reader.close();

		return chars;
	}

	private List<Character> loadConversionTable() throws IOException {

		List<Character> chars = readCharsFromAsset(FANTI_TABLE_PATH, "UTF-8");
		// An odd count means the last pair has no partner, so the whole table is rejected.
		if (chars.size() % 2 != 0)
			throw new RuntimeException("The conversion table may be damaged or not exists");
		return chars;
	}

	public Character mapChar(char c) {
		// Characters with no entry come back as they are, so the output has the same length as the
		// input.
		return forwardMap.get(c) == null ? c : forwardMap.get(c);
	}

	public String mapString(String str) {
		if (TextUtils.isEmpty(str))
			return "";

		char[] converted = new char[str.length()];
		for (int i = 0; i < str.length(); ++i)
			converted[i] = mapChar(str.charAt(i));
		return new String(converted);
	}

	public void loadTable() throws IOException {
		// The table is loaded only while a map is empty, so repeat calls cost nothing. Within the
		// table, a later pair overwrites an earlier one with the same key.
		if (forwardMap.size() == 0 || reverseMap.size() == 0) {
			List<Character> table = loadConversionTable();
			for (int i = 0; i < table.size(); i += 2) {
				// For the pair "ab", 'a' maps forward to 'b' and 'b' maps back to 'a'.
				forwardMap.put(table.get(i), table.get(i + 1));
				reverseMap.put(table.get(i + 1), table.get(i));
			}
		}
	}

	public Character unmapChar(char c) {
		return reverseMap.get(c) == null ? c : reverseMap.get(c);
	}

	public String unmapString(String str) {
		if (TextUtils.isEmpty(str))
			return "";

		char[] converted = new char[str.length()];
		for (int i = 0; i < str.length(); ++i)
			converted[i] = unmapChar(str.charAt(i));
		return new String(converted);
	}

	// Other names the callers use: simplified to traditional, and back.
	public String convert(String str) { return unmapString(str); }
	public String toTraditional(String str) { return unmapString(str); }
	public String toSimplified(String str) { return mapString(str); }

	public String toUnicodeEscapes(String str) {
		String result = "";
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			// Characters in this range become bare lowercase hex digits with no prefix, so U+4E00
			// becomes "4e00". All other characters are copied unchanged.
			if (c >= 0x4E00 && c <= 0x9FA5) {
				result += ("" + Integer.toHexString(c));
			} else
				result += str.charAt(i);
		}
		return result;
	}
}
