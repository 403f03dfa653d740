package com.kk.poem.net.group;

import java.util.Map;

/**
 * Creates or updates a group with a multipart post.
 */
public interface GroupAction {
	/**
	 * Both take the target url, the form fields and the path of the file to attach.
	 */
	void create(String url, Map<String, String> params, String filePath);

	void createAsync(String url, Map<String, String> params, String filePath);
}
