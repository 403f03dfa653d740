package com.kk.poem.bean;

/**
 * Reply to uploading a poem picture; data.uri is the address of the uploaded image.
 */
public class PoemPictureUploadRet {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	/**
	 * Null when the reply carried no data object; check it before calling getUri.
	 */
	public Data getData() {
		return data;
	}

	public static class Data {
		private String uri;

		public String getUri() {
			return uri;
		}
	}
}
