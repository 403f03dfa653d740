/*
 * Wraps a reply whose data is a single Yuanwen holding five strings, alongside a status code and a
 * message. Neither class is Parcelable, and no member parses or checks values.
 */
package com.kk.poem.net.netbean;

public class PoemYuanwenRet {
	/**
	 * Null until setData runs, so callers must check it before reading the strings inside.
	 */
	private Yuanwen data;
	private String message;
	private int status;

	public Yuanwen getData() {
		return this.data;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public void setData(Yuanwen data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Unlike PoemHot, its String fields have no initial value, so any field never set reads as
	 * null.
	 */
	public static class Yuanwen {
		private String chaodai;
		private String mingcheng;
		private String yuanwen;
		private String zhaiyao;
		private String zuozhe;

		public String getChaodai() {
			return this.chaodai;
		}

		public String getMingcheng() {
			return this.mingcheng;
		}

		public String getYuanwen() {
			return this.yuanwen;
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

		public void setMingcheng(String mingcheng) {
			this.mingcheng = mingcheng;
		}

		public void setYuanwen(String yuanwen) {
			this.yuanwen = yuanwen;
		}

		public void setZhaiyao(String zhaiyao) {
			this.zhaiyao = zhaiyao;
		}

		public void setZuozhe(String zuozhe) {
			this.zuozhe = zuozhe;
		}

	}

}
