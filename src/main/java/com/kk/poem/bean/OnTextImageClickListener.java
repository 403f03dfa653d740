/*
 * Hands back the tapped TextBannerInfo itself rather than an index.
 */
package com.kk.poem.bean;

/**
 * 图文项点击，回传被点的那一项
 */
public interface OnTextImageClickListener {
	void onWhichTextImageClick(TextBannerInfo info);
}
