/*
 * Plain bean for one banner entry, with getters and setters.
 */
package com.kk.poem.bean;

/**
 * 轮播图一页：标题、图片地址及其在原列表中的位置
 */
public class TextBannerInfo {
	private String title;
	private String img;
	/**
	 * Public and also reachable through getPosition and setPosition, so it can be read or written
	 * either way.
	 */
	public int position;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
