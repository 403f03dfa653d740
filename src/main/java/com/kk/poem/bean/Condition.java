/*
 * Carries a poem filter between components as a Parcelable. writeToParcel writes the six strings
 * in a fixed order, and the private Parcel constructor reads them back in that same order, keeping
 * nulls as null.
 */
package com.kk.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诗词筛选条件；未设置的字段为 null，mAll 为 "all_poems" 时表示不筛选
 */
public class Condition implements Parcelable {
	public String mChaodai;
	public String mZuozhe;
	public String mFenlei;
	public String mCongshu;
	public String mKeben;
	public String mAll;

	public Condition() {
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them; adding or reordering a
	 * field means changing both.
	 */
	private Condition(Parcel in) {
		mChaodai = in.readString();
		mZuozhe = in.readString();
		mFenlei = in.readString();
		mCongshu = in.readString();
		mKeben = in.readString();
		mAll = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChaodai);
		dest.writeString(mZuozhe);
		dest.writeString(mFenlei);
		dest.writeString(mCongshu);
		dest.writeString(mKeben);
		dest.writeString(mAll);
	}

	public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
		@Override
		public Condition createFromParcel(Parcel in) {
			return new Condition(in);
		}

		@Override
		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};
}
