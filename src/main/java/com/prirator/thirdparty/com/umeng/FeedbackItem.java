/*
 * Plain data holder for one feedback entry. id and extra can only be set, and the three setInfo
 * overloads choose which field to write by the argument's type.
 */
package com.prirator.thirdparty.com.umeng;

import java.util.ArrayList;

/**
 * 我的反馈列表中的一条反馈：文字回复及其后跟随的图片
 */
public class FeedbackItem {
	/** 回复编号 */
	private String id;
	/** 反馈内容 */
	private String content;
	/** 随回复附带的文字 */
	private String extra;
	/** 反馈时间（毫秒） */
	private long time;
	/** 回复类型：user_reply、dev_reply、new_feedback */
	private String type;
	/** 性别：0男，1女 */
	private int gender;
	/** 图片名称列表 */
	private ArrayList<String> images = new ArrayList<String>();

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getTime() {
		return time;
	}

	/** 设置反馈时间 */
	public void setInfo(long time) {
		// The overload is picked by the static argument type: setInfo(5L) sets time, setInfo(5)
		// sets gender and setInfo("dev_reply") sets type, so a cast or a literal suffix changes
		// which field is written.
		this.time = time;
	}

	public String getType() {
		return type;
	}

	/** 设置回复类型 */
	public void setInfo(String type) {
		this.type = type;
	}

	public int getGender() {
		return gender;
	}

	/** 设置性别 */
	public void setInfo(int gender) {
		this.gender = gender;
	}

	/**
	 * Returns the live list, which starts empty for each item and is never replaced, so callers
	 * add image names to it directly.
	 */
	public ArrayList<String> getImages() {
		return images;
	}
}
