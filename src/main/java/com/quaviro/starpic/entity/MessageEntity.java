/*
 * Holds one notification for a multi-type list: its id, sender, time, source kind, text and a
 * MessageBase payload. getDataType sorts messages into two view types by source, and equals and
 * hashCode use only the numeric id. Getters for source, data and user fill a null field with an
 * empty value and keep it.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.view.recycler.multiadapter.AdapterModel;

import java.io.Serializable;

public class MessageEntity implements AdapterModel, Serializable {

	/**
	 * The only two values getDataType returns, matching the count of 2 from getDataTypeCount.
	 */
	public static final int TYPE_1 = 98;
	public static final int TYPE_2 = 99;

	// 作品评论/回复我的评论：
	public static final String POSTCOMMEND = "postCommend";
	// 图片评论/回复我的评论：
	public static final String PICCOMMEND = "picCommend";
	// 作品评论
	public static final String POSTCOMMENT = "postComment";
	// 图片评论
	public static final String PICCOMMENT = "picComment";
	// 获得奖励
	public static final String AWARD = "award";
	// 关注
	public static final String FOLLOW = "follow";
	// 编号
	long id;
	// 作者信息
	SimpleUser user;
	// 时间，就是当前的时间
	long createdAt;
	// 消息来源
	String source;
	// 消息内容
	String content;
	MessageBase data;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setData(MessageBase data) {
		this.data = data;
	}

	public void setUser(SimpleUser user) {
		this.user = user;
	}

	public String getSource() {
		if (source == null) {
			source = new String("");
		}
		return source;
	}

	public MessageBase getData() {
		if (data == null) {
			data = new MessageBase();
		}
		return data;
	}

	public SimpleUser getUser() {

		if (user == null) {
			user = new SimpleUser();
		}
		return user;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MessageEntity))
			return false;

		final MessageEntity that = (MessageEntity) o;

		if (getId() != that.getId())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves; e.g. id 4294967297
		// has 1 in each half, so it hashes to 0.
		return (int) (getId() ^ (getId() >>> 32));
	}

	@Override
	public int getDataTypeCount() {
		return 2;
	}

	@Override
	public Object getDataType() {
		// postCommend, picCommend and follow map to TYPE_1; every other source, including
		// postComment, picComment, award and an unset source read as an empty string, maps to
		// TYPE_2.
		if (getSource().equals(POSTCOMMEND) || getSource().equals(PICCOMMEND)
				|| getSource().equals(FOLLOW)) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}
	}

}
