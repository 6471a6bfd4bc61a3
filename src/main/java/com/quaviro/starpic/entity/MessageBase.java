/*
 * Holds the payload of a message: ids, a user count and list, and a linked post and picture. The
 * getters for the list, post, picture and id create an empty value on first read when the field is
 * null and keep it, so callers can chain calls without null checks.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageBase implements Serializable {
	long cid;
	String gr;
	String gc;
	String g;
	String id;
	/**
	 * Stored on its own and not derived from userList, so it can differ from getUserList().size().
	 */
	int userCount;
	ArrayList<SimpleUser> userList;
	TimeBaseEntity post;
	SquareListEntity pic;

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getGr() {
		return gr;
	}

	public void setGr(String gr) {
		this.gr = gr;
	}

	public String getGc() {
		return gc;
	}

	public void setGc(String gc) {
		this.gc = gc;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public void setUserList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public void setPost(TimeBaseEntity post) {
		this.post = post;
	}

	public void setPic(SquareListEntity pic) {
		this.pic = pic;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public ArrayList<SimpleUser> getUserList() {
		if (userList == null) {
			userList = new ArrayList<SimpleUser>();
		}
		return userList;
	}

	public SquareListEntity getPic() {
		if (pic == null) {
			pic = new SquareListEntity();
		}
		return pic;
	}

	public TimeBaseEntity getPost() {
		if (post == null) {
			post = new TimeBaseEntity();
		}
		return post;
	}

	public String getId() {
		if (id == null) {
			id = new String("");
		}
		return id;
	}

}
