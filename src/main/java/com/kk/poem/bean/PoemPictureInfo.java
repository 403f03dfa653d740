/*
 * Holds the description of a poem picture as plain data, with no drawing logic: the canvas size, a
 * background picture, an edit-line colour, the title, the body text, a date mark, a list of extra
 * images and a larger-font switch. Title, Content and DateMark each pair a FontInfo with a Place.
 * Title adds a TitleBackground, and Content adds a ContentBackground, which can in turn hold a
 * BackgroundMerge of top, middle and bottom pictures. The int constants give the codes that the
 * gravity, orientation, bold and type fields are read against. Every field goes through plain
 * accessors, nested objects stay null until a setter supplies them, and no value is checked.
 */
package com.kk.poem.bean;

import java.util.List;

/**
 * 诗配图基本信息
 */
public class PoemPictureInfo {


	// gravity
	public static final int GRAVITY_LEFT_TOP = 0;
	/**
	 * Gravity codes for the gravity fields of TitleBackground and Images; those fields are plain
	 * ints, so a value outside 0 to 3 is stored unchanged.
	 */
	public static final int GRAVITY_RIGHT_TOP = 1;
	public static final int GRAVITY_LEFT_BOTTOM = 2;
	public static final int GRAVITY_RIGHT_BOTTOM = 3;

    // orientation
    public static final int ORIENTATION_VERTICAL = 0;
    /**
     * Orientation codes for Title.orientation and BackgroundMerge.picMergeOrientation; an unset
     * int field reads 0, which equals ORIENTATION_VERTICAL.
     */
    public static final int ORIENTATION_HORIZONTAL = 1;

	// text bold
	public static final int TEXT_NORMAL = 0;
	/**
	 * Values for FontInfo.bold; an unset bold field reads 0, which is TEXT_NORMAL.
	 */
	public static final int TEXT_BOLD = 1;

    // image type
    public static final int IMAGE_TYPE_NORMAL = 0;
    /**
     * Type codes for the type fields of TitleBackground, ContentBackground and Images; an unset
     * type reads 0, which is IMAGE_TYPE_NORMAL. A ContentBackground carries its BackgroundMerge
     * next to its type, but nothing here ties the two together.
     */
    public static final int IMAGE_TYPE_NINEPATCH = 1;
    public static final int IMAGE_TYPE_FIXED = 2;
    public static final int IMAGE_TYPE_DOTLINE = 3;
    public static final int IMAGE_TYPE_MERGE = 4;
	
	/**
	 * Picture reference for the whole background, kept as the given string and not resolved or
	 * checked here.
	 */
	private String background_pic;
	private String editline_color;
	/**
	 * Canvas height and width; both read 0 until set, and nothing here relates them to the Place
	 * values of the parts.
	 */
	private int pic_height;
	private int pic_width;
	private Title title;
	private Content content;
	private DateMark dateMark;
	/**
	 * setImages keeps the caller's list object itself and getImages returns that same object, so
	 * changes made through either side are seen by both; it is null until set.
	 */
	private List<Images> images;
	private boolean largerFontSize; // 大字模式
	
	
	/**
	 * 位置坐标
	 */
	public static class Place{
		/**
		 * Package-private fields, so code in com.kk.poem.bean can read and write them without the
		 * accessors; all four start at 0.
		 */
		int x; 
		int y;
		int width;
		int height;
		
		public void setX(int x) {
			this.x = x;
		}
		
		public void setY(int y) {
			this.y = y;
		}
		
		public void setWidth(int width) {
			this.width = width;
		}
		
		public void setHeight(int height) {
			this.height = height;
		}
		
		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}
	}
	
	
	/**
	 * 文字基本信息
	 */
	public static class FontInfo{
		private String font;
		/**
		 * Holds a TEXT_NORMAL or TEXT_BOLD code, unchecked; the colour beside it is kept as the
		 * given string and is not parsed here.
		 */
		private int bold;
		private String fontColor;
		private int fontSize;

		public void setFont(String font) {
			this.font = font;
		}
		
		public void setBold(int bold) {
			this.bold = bold;
		}
		
		public void setFontColor(String fontColor) {
			this.fontColor = fontColor;
		}
		
		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}
		
		public String getFont() {
			return font;
		}
		
		public int getBold() {
			return bold;
		}
		
		public String getFontColor() {
			return fontColor;
		}
		
		public int getFontSize() {
			return fontSize;
		}
	}
	
	/**
	 * 背景信息
	 */
	public static class TitleBackground{
		/**
		 * type holds an IMAGE_TYPE_ code and gravity a GRAVITY_ code; both are stored as given
		 * next to pic and place, and combining them is left to whoever reads this object.
		 */
		private int type;
		private String pic;
		private int gravity;
		private Place place;
		
		public void setType(int type) {
			this.type = type;
		}
		
		public void setPic(String pic) {
			this.pic = pic;
		}
		
		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
		
		public void setPlace(Place place) {
			this.place = place;
		}
		
		public int getType() {
			return type;
		}
		
		public String getPic() {
			return pic;
		}
		
		public int getGravity() {
			return gravity;
		}
		
		public Place getPlace() {
			return place;
		}
	}
	
	
	/**
	 * 内容背景图片信息
	 */
	public static class ContentBackground {
		private int type;
		/**
		 * Null until setBgMerge is called, so readers must handle a ContentBackground without
		 * merge pieces; bgSpacing reads 0 when unset.
		 */
		private BackgroundMerge bgMerge;
		private Place place;
		private int bgSpacing;
		
		public BackgroundMerge getBgMerge() {
			return bgMerge;
		}

		public void setBgMerge(BackgroundMerge bgMerge) {
			this.bgMerge = bgMerge;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public void setPlace(Place place) {
			this.place = place;
		}
		
		public void setBgSpacing(int bgSpacing) {
			this.bgSpacing = bgSpacing;
		}

		public int getType() {
			return type;
		}

		public Place getPlace() {
			return place;
		}

		public int getBgSpacing() {
			return bgSpacing;
		}
	}
	
	public static class BackgroundMerge{

		/**
		 * Top, middle and bottom picture references plus an ORIENTATION_ code; each string is null
		 * until set.
		 */
		private String picTop;
		private String picMiddle;
		private String picBottom;
		private int picMergeOrientation;
		
		public String getPicTop() {
			return picTop;
		}
		public void setPicTop(String picTop) {
			this.picTop = picTop;
		}
		public String getPicMiddle() {
			return picMiddle;
		}
		public void setPicMiddle(String picMiddle) {
			this.picMiddle = picMiddle;
		}
		public String getPicBottom() {
			return picBottom;
		}
		public void setPicBottom(String picBottom) {
			this.picBottom = picBottom;
		}
		public int getPicMergeOrientation() {
			return picMergeOrientation;
		}
		public void setPicMergeOrientation(int picMergeOrientation) {
			this.picMergeOrientation = picMergeOrientation;
		}
		
		
	}
	
	/**
	 * 相关图片信息
	 */
	public static class Images{
		
		/**
		 * One extra picture: an IMAGE_TYPE_ code, a picture string, a Place and a GRAVITY_ code,
		 * all stored as given.
		 */
		private int type;
		private String pic;
		private Place place;
		private int gravity;
		
		public void setType(int type) {
			this.type = type;
		}
		
		public void setPic(String pic) {
			this.pic = pic;
		}
		
		public void setPlace(Place place) {
			this.place = place;
		}
		
		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
		
		public int getType() {
			return type;
		}
		
		public String getPic() {
			return pic;
		}
		
		public Place getPlace() {
			return place;
		}
		
		public int getGravity() {
			return gravity;
		}
	}
	
	/**
	 * 标题
	 */
	public static class Title{
		/**
		 * title is the text itself; when unset, wordSpacing reads 0 and orientation reads
		 * ORIENTATION_VERTICAL.
		 */
		private String title;
		private FontInfo fontInfo;
		private TitleBackground titleBackground;
		private Place place;
		private int orientation;
		private int wordSpacing;
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}
		
		public void setTitleBackground(TitleBackground titleBackground) {
			this.titleBackground = titleBackground;
		}
		
		public void setPlace(Place place) {
			this.place = place;
		}
		
		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}
		
		public void setWordSpacing(int wordSpacing) {
			this.wordSpacing = wordSpacing;
		}
		
		public String getTitle() {
			return title;
		}
		
		public FontInfo getFontInfo() {
			return fontInfo;
		}
		
		public TitleBackground getTitleBackground() {
			return titleBackground;
		}
		
		public Place getPlace() {
			return place;
		}
		
		public int getOrientation() {
			return orientation;
		}
		
		public int getWordSpacing() {
			return wordSpacing;
		}
	}
	
	/**
	 * 正文
	 */
	public static class Content {
		/**
		 * Same shape as Title, but with lineSpacing added and a ContentBackground in place of a
		 * TitleBackground; both spacing values read 0 when unset.
		 */
		private String content;
		private FontInfo fontInfo;
		private ContentBackground contentBackground;
		private Place place;
		private int lineSpacing;
		private int wordSpacing;
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}
		
		public void setContentBackground(ContentBackground contentBackground) {
			this.contentBackground = contentBackground;
		}
		
		public void setPlace(Place place) {
			this.place = place;
		}
		
		public void setLineSpacing(int lineSpacing) {
			this.lineSpacing = lineSpacing;
		}
		
		public void setWordSpacing(int wordSpacing) {
			this.wordSpacing = wordSpacing;
		}
		
		public String getContent() {
			return content;
		}
		
		public FontInfo getFontInfo() {
			return fontInfo;
		}
		
		public ContentBackground getContentBackground() {
			return contentBackground;
		}
		
		public Place getPlace() {
			return place;
		}
		
		public int getLineSpacing() {
			return lineSpacing;
		}
		
		public int getWordSpacing() {
			return wordSpacing;
		}
	}
	
	/**
	 * 日期标记
	 */
	public static class DateMark {
		/**
		 * Carries only styling and position; there is no text field here.
		 */
		private FontInfo fontInfo;
		private Place place;

		public FontInfo getFontInfo() {
			return fontInfo;
		}

		public void setFontInfo(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}

		public Place getPlace() {
			return place;
		}

		public void setPlace(Place place) {
			this.place = place;
		}
	}
	
	
	public void setEditline_color(String editline_color) {
		this.editline_color = editline_color;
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
	
	public void setContent(Content content) {
		this.content = content;
	}
	
	public void setDateMark(DateMark dateMark) {
		this.dateMark = dateMark;
	}
	
	public void setImages(List<Images> images) {
		this.images = images;
	}

	public void setLargerFontSize(boolean largerFontSize) {
		this.largerFontSize = largerFontSize;
	}
	
	public boolean isLargerFontSize() {
		return largerFontSize;
	}
	
	
	
	public String getEditline_color() {
		return editline_color;
	}
	
	public int getPic_height() {
		return pic_height;
	}
	
	public int getPic_width() {
		return pic_width;
	}
	
	public Title getTitle() {
		return title;
	}
	
	public Content getContent() {
		return content;
	}
	
	public DateMark getDateMark() {
		return dateMark;
	}
	
	public List<Images> getImages() {
		return images;
	}
	
	public String getBackground_pic() {
		return background_pic;
	}
	
	public void setBackground_pic(String background_pic) {
		this.background_pic = background_pic;
	}
	
	
	
}
