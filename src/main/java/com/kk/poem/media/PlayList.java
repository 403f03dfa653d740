/*
 * Process-wide ordered list of media items, kept in one static ArrayList that the play controller
 * fills, searches and walks to find the next item. contains and indexOf rely on MediaItem.equals,
 * so an item matches by id or by URL.
 */
package com.kk.poem.media;

import android.content.Context;

import com.kk.poem.dao.PoemDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayList {
	private static ArrayList<MediaItem> items = new ArrayList<MediaItem>();

	public static int getCount() {
		return items.size();
	}

	public static MediaItem get(int index) {
		return items.get(index);
	}

	public static LinkedList<MediaItem> fromRows(Context context,
			List<PoemDao.PoemRecord> rows) {
		LinkedList<MediaItem> list = new LinkedList<MediaItem>();
		for (PoemDao.PoemRecord row : rows) {
			// Keeps only rows whose voice flag is 1. The URL is left null, so the controller
			// resolves it when the item is played.
			if (row.voice == 1) {
				list.add(new MediaItem(row.id, row.title, null));
			}
		}
		return list;
	}

	public static void add(MediaItem item) {
		items.add(item);
	}

	public static void addAll(List<MediaItem> items) {
		PlayList.items.addAll(items);
	}

	public static void clear() {
		items.clear();
	}

	public static boolean contains(MediaItem poem) {
		return items.contains(poem);
	}

	public static int indexOf(MediaItem poem) {
		return items.indexOf(poem);
	}

}
