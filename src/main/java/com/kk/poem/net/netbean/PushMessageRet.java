/*
 * Holds three integer values, isNewMsg, subType and type, with plain accessors and no status or
 * message fields.
 */
package com.kk.poem.net.netbean;

public class PushMessageRet {

	/**
	 * Stored as an int, not a boolean.
	 */
	private int isNewMsg;
	private int subType;
	private int type;

	public int getIsNewMsg() {
		return this.isNewMsg;
	}

	public int getSubType() {
		return subType;
	}

	public int getType() {
		return type;
	}

	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setType(int type) {
		this.type = type;
	}

}
