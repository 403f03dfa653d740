package com.kk.poem.net.upload;

import java.util.Map;

/**
 * Posts an article, with an optional picture, as a multipart post.
 */
public interface UploadAction {
	/**
	 * params become form fields; filePath names the picture to attach.
	 */
	void upload(String url, Map<String, String> params, String filePath);
}
