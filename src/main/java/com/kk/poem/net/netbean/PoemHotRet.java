/*
 * Wraps a reply holding a list of PoemHot items plus a status, a message and a raw json string.
 * Only the nested PoemHot is Parcelable, so single items can be passed between Android components
 * while the outer wrapper cannot. Its writeToParcel sends three ints and then four strings, and
 * CREATOR reads them back in that same order.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PoemHotRet {
	private List<PoemHot> data;
	private String json;
	private String message;
	private int status;

	public List<PoemHot> getData() {
		return this.data;
	}

	public String getJson() {
		return this.json;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public void setData(List<PoemHot> data) {
		this.data = data;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static class PoemHot implements Parcelable {

		/**
		 * Reads type, poemId and groupType before the strings. Swapping any two reads of the same
		 * type would silently exchange their values rather than fail.
		 */
		public static final Parcelable.Creator<PoemHot> CREATOR = new Creator<PoemHot>() {

			@Override
			public PoemHot createFromParcel(Parcel source) {
				PoemHot poemHot = new PoemHot();
				poemHot.type = source.readInt();
				poemHot.poemId = source.readInt();
				poemHot.groupType = source.readInt();
				poemHot.mingcheng = source.readString();
				poemHot.zuozhe = source.readString();
				poemHot.chaodai = source.readString();
				poemHot.zhaiyao = source.readString();
				return poemHot;
			}

			@Override
			public PoemHot[] newArray(int size) {
				return new PoemHot[size];
			}
		};
		int groupType;
		/**
		 * The four String fields start as the empty string, so a newly built PoemHot returns ""
		 * rather than null. A setter call, or a CREATOR read of a null string, can still leave
		 * them null.
		 */
		String mingcheng = "";
		int poemId;
		int type;
		String chaodai = "";
		String zhaiyao = "";
		String zuozhe = "";

		/**
		 * Describe the kinds of special objects contained in this Parcelable's
		 * marshaled representation.
		 *
		 * @return a bitmask indicating the set of special object types
		 *         marshalled by the Parcelable.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		public String getChaodai() {
			return this.chaodai;
		}

		public int getGroupType() {
			return this.groupType;
		}

		public String getMingcheng() {
			return this.mingcheng;
		}

		public int getPoemId() {
			return this.poemId;
		}

		public int getType() {
			return this.type;
		}

		public String getZhaiyao() {
			return this.zhaiyao;
		}

		public String getZuozhe() {
			return this.zuozhe;
		}

		public void setChaodai(String chaodai) {
			this.chaodai = chaodai;
		}

		public void setGroupType(int groupType) {
			this.groupType = groupType;
		}

		public void setMingcheng(String mingcheng) {
			this.mingcheng = mingcheng;
		}

		public void setPoemId(int poemId) {
			this.poemId = poemId;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setZhaiyao(String zhaiyao) {
			this.zhaiyao = zhaiyao;
		}

		public void setZuozhe(String zuozhe) {
			this.zuozhe = zuozhe;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeInt(poemId);
			dest.writeInt(groupType);
			dest.writeString(mingcheng);
			dest.writeString(zuozhe);
			dest.writeString(chaodai);
			dest.writeString(zhaiyao);
		}

	}

}
