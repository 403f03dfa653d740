/*
 * Mutable record of a poem recording: its local file, duration and time, and the server
 * identifiers it is stored under.
 */
package com.kk.poem.bean;

public class LocalRecordInfo {
	private static final String TAG = "LocalRecordInfo";
	public boolean isSavedDB;
	public String localFile;
	public int mId;
	public int poemId;
	public int recordDuration;
	public String recordTime;
	public String rename;
	public String serverSha;
	public String serverVid;

	/**
	 * The debug text leaves out mId and isSavedDB.
	 */
	public String toString() {
		String str = ((" poemId:" + this.poemId) + " rename:" + this.rename) + " localFile:" + this.localFile;
		str = ((str + " recordDuration:" + this.recordDuration) + " recordTime:" + this.recordTime) + " serverVid:" + this.serverVid;
		return str + " serverSha:" + this.serverSha;
	}
}
