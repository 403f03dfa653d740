/*
 * Plain holder with public fields and no logic; callers read and write them directly.
 */
package com.kk.poem.bean;

/**
 * 分类页上次选中的条目，每个分类一个字段；未选的为 null
 */
public class ClassifiedCondition {
	public String mChaodai;
	public String mZuozhe;
	public String mFenlei;
	public String mCongshu;
	public String mKeben;
}
