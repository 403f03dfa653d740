/*
 * Plain data holder for a picture layout: a background picture, the picture's pixel width and
 * height, and positioned text blocks (title, content, author) plus a list of positioned images.
 * Title, Content and Author each pair their text with a FontInfo and a Place, and Content and
 * Title also carry a line spacing. There is no validation or parsing: every nested object stays
 * null and every int stays 0 until a setter fills it.
 */
package com.kk.poem.bean;

import java.util.List;

public class ArticlePictureInfo {
	private Author author;
	private String background_pic;
	private Content content;
	/**
	 * Holds whatever list setImages was given; the reference is stored, so later changes the
	 * caller makes to that list show here.
	 */
	private List<Images> images;
	/**
	 * Height and width are plain ints that default to 0 when never set; nothing here checks their
	 * range.
	 */
	private int pic_height;
	private int pic_width;
	private Title title;

	/**
	 * Author name, with the font it is drawn in and its position.
	 */
	public static class Author {
		private FontInfo fontInfo;
		private String name;
		private Place place;

		public FontInfo getFontInfo() {
			return this.fontInfo;
		}

		public String getName() {
			return this.name;
		}

		public Place getPlace() {
			return this.place;
		}

		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPlace(Place place) {
			this.place = place;
		}
	}

	/**
	 * Body text block; lineSpacing is kept as a raw int with no unit applied here.
	 */
	public static class Content {
		private String content;
		private FontInfo fontInfo;
		private int lineSpacing;
		private Place place;

		public String getContent() {
			return this.content;
		}

		public FontInfo getFontInfo() {
			return this.fontInfo;
		}

		public int getLineSpacing() {
			return this.lineSpacing;
		}

		public Place getPlace() {
			return this.place;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}

		public void setLineSpacing(int lineSpacing) {
			this.lineSpacing = lineSpacing;
		}

		public void setPlace(Place place) {
			this.place = place;
		}
	}

	/**
	 * Bold is an int, not a boolean, and font and fontColor are kept as unparsed strings.
	 */
	public static class FontInfo {
		private int bold;
		private String font;
		private String fontColor;
		private int fontSize;

		public int getBold() {
			return this.bold;
		}

		public String getFont() {
			return this.font;
		}

		public String getFontColor() {
			return this.fontColor;
		}

		public int getFontSize() {
			return this.fontSize;
		}

		public void setBold(int bold) {
			this.bold = bold;
		}

		public void setFont(String font) {
			this.font = font;
		}

		public void setFontColor(String fontColor) {
			this.fontColor = fontColor;
		}

		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}
	}

	/**
	 * One extra picture and the point where it is placed.
	 */
	public static class Images {
		private String pic;
		private Place place;

		public String getPic() {
			return this.pic;
		}

		public Place getPlace() {
			return this.place;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setPlace(Place place) {
			this.place = place;
		}
	}

	/**
	 * Coordinates are package-private fields, so code in this package can read or write them
	 * without the accessors; both default to 0.
	 */
	public static class Place {
		int x;
		int y;

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}
	}

	/**
	 * Same shape as Content, holding the heading text instead of the body.
	 */
	public static class Title {
		private FontInfo fontInfo;
		private int lineSpacing;
		private Place place;
		private String title;

		public FontInfo getFontInfo() {
			return this.fontInfo;
		}

		public int getLineSpacing() {
			return this.lineSpacing;
		}

		public Place getPlace() {
			return this.place;
		}

		public String getTitle() {
			return this.title;
		}

		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}

		public void setLineSpacing(int lineSpacing) {
			this.lineSpacing = lineSpacing;
		}

		public void setPlace(Place place) {
			this.place = place;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	public Author getAuthor() {
		return this.author;
	}

	public String getBackground_pic() {
		return this.background_pic;
	}

	public Content getContent() {
		return this.content;
	}

	public List<Images> getImages() {
		return this.images;
	}

	public int getPic_height() {
		return this.pic_height;
	}

	public int getPic_width() {
		return this.pic_width;
	}

	public Title getTitle() {
		return this.title;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public void setBackground_pic(String background_pic) {
		this.background_pic = background_pic;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Stores the given list itself, not a copy; null is accepted.
	 */
	public void setImages(List<Images> list) {
		this.images = list;
	}

	public void setPic_height(int pic_height) {
		this.pic_height = pic_height;
	}

	public void setPic_width(int pic_width) {
		this.pic_width = pic_width;
	}

	public void setTitle(Title title) {
		this.title = title;
	}
}
