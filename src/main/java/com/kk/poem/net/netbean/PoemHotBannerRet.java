/*
 * Wraps a single PoemHotBanner, which holds a tp string and a url string, together with a status,
 * a message and a raw json string. Every member only stores and returns what it is given.
 */
package com.kk.poem.net.netbean;

public class PoemHotBannerRet {
	private PoemHotBanner data;
	/**
	 * Nothing in this class fills json; it keeps whatever string a caller sets.
	 */
	private String json;
	private String message;
	private int status;

	public PoemHotBanner getData() {
		return this.data;
	}

	public String getJson() {
		return this.json;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public void setData(PoemHotBanner data) {
		this.data = data;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static class PoemHotBanner {
		private String tp;
		private String url;

		public String getTp() {
			return this.tp;
		}

		public String getUrl() {
			return this.url;
		}

		public void setTp(String tp) {
			this.tp = tp;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

}
