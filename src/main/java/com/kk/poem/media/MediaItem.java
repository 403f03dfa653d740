/*
 * Playable item identified by a numeric id and a URL, which may be a remote address or a local
 * path. Setting the URL also recomputes whether the item is a network source. Two items are equal
 * when their ids match or their non-null URLs match, and PlayList lookups depend on that.
 */
package com.kk.poem.media;

import android.text.TextUtils;

public class MediaItem {
	private int id;
	/**
	 * -1 until a position is recorded.
	 */
	private int lastPosition = -1;

	private String title;
	private String url;
	private boolean isNetwork;

	public MediaItem(int id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.setUrl(url);
	}

	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNetwork(boolean netSource) {
		this.isNetwork = netSource;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
		// Any non-empty value starting with "http" counts as network, https included; null, empty
		// values and file paths do not.
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			setNetwork(true);
		} else {
			setNetwork(false);
		}
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public String getUrl() {
		return url;
	}

	public boolean isNetworkSource() {
		return isNetwork;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof MediaItem) {
			MediaItem item = (MediaItem) o;
			// Example: items with ids 3 and 5 but the same URL are equal, and so are two items
			// with id 3 and different URLs.
			if (id == item.id) {
				return true;
			} else {
				return url != null && url.equals(item.url);
			}
		}

		return false;
	}

}
