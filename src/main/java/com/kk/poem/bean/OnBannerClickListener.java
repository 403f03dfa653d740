/*
 * Single-method callback for banner taps; implementers receive only the index.
 */
package com.kk.poem.bean;

/**
 * 轮播图点击，position 为该图在原列表中的位置
 */
public interface OnBannerClickListener {
	void onWhichBannerClick(int position);
}
