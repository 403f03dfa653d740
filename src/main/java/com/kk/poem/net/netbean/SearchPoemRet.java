/*
 * Wraps search results two levels deep: SearchPoemRet.data is a WrapperData, whose own data is the
 * list of SearchPoem entries. Each entry has an int id, an int voice and three strings. Reaching
 * the list takes getData().getData(), and either level can be null if it was never set.
 */
package com.kk.poem.net.netbean;

import java.util.List;

public class SearchPoemRet {
	private WrapperData data;
	private String message;

	private int status;

	public WrapperData getData() {
		return this.data;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public void setData(WrapperData data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static class SearchPoem {
		private int id;

		private String mingcheng;
		/**
		 * Kept as an int; nothing here limits it to 0 or 1.
		 */
		private int voice;
		private String zhaiyao;
		private String zuozhe;

		public int getId() {
			return this.id;
		}

		public String getMingcheng() {
			return this.mingcheng;
		}

		public int getVoice() {
			return this.voice;
		}

		public String getZhaiyao() {
			return this.zhaiyao;
		}

		public String getZuozhe() {
			return this.zuozhe;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setMingcheng(String mingcheng) {
			this.mingcheng = mingcheng;
		}

		public void setVoice(int voice) {
			this.voice = voice;
		}

		public void setZhaiyao(String zhaiyao) {
			this.zhaiyao = zhaiyao;
		}

		public void setZuozhe(String zuozhe) {
			this.zuozhe = zuozhe;
		}

	}

	public static class WrapperData {
		/**
		 * Null until setData is called. The setter keeps the caller's list reference.
		 */
		private List<SearchPoem> data;

		public List<SearchPoem> getData() {
			return this.data;
		}

		public void setData(List<SearchPoem> data) {
			this.data = data;
		}

	}

}
