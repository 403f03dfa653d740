/*
 * Rebuilds an Article from a Parcel written by Article.writeToParcel, reading ten strings, nine
 * ints and one long in the same order they were written.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

final class ArticleCreator implements Parcelable.Creator<Article> {

	@Override
	public Article createFromParcel(Parcel source) {
		Article article = new Article();
		// Each read must mirror a write in Article.writeToParcel one for one, since values are
		// matched by position only; a single mismatch shifts every following value.
		article.topicId = source.readString();
		article.topicTitle = source.readString();
		article.articleId = source.readString();
		article.content = source.readString();
		article.img = source.readString();
		article.audio = source.readString();
		article.createdUserId = source.readString();
		article.createdNickname = source.readString();
		article.createdPortrait = source.readString();
		article.createdSportrait = source.readString();
		
		article.praise = source.readInt();
		article.comment = source.readInt();
		article.followStatus = source.readInt();
		article.view = source.readInt();
		article.praiseStatus = source.readInt();
		article.shouldLoadFromNetwork = source.readInt();
		
		article.groupType = source.readInt();
		article.topicType = source.readInt();
		article.poemId = source.readInt();
		
		article.createdTime = source.readLong();


		return article;
	}

	@Override
	public Article[] newArray(int size) {
		// Only allocates the array; every slot starts as null.
		return new Article[size];
	}
}
