/*
 * Holds a push notice: a type string, an aps part with sound, alert text and badge count, and a
 * data part with an id. Getters turn a null string into an empty one and create a missing part on
 * first read, keeping it.
 */
package com.quaviro.starpic.entity;

public class NoticeEntity {
	String dataType;
	aps aps;
	data data;

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setAps(aps aps) {
		this.aps = aps;
	}

	public void setData(data data) {
		this.data = data;
	}

	public String getDataType() {
		if(dataType==null){
			dataType = "";
		}
		return dataType;
	}

	public aps getAps() {
		if (aps == null) {
			aps = new aps();
		}
		return aps;
	}

	public data getData() {
		if (data == null) {
			data = new data();
		}
		return data;
	}

	/**
	 * data and aps are inner, not static, classes, so each instance needs an enclosing
	 * NoticeEntity; the getters create them from this one.
	 */
	public class data {
		String id;
		public String getId() {
			if(id==null){
				id = "";
			}
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	public class aps {
		String sound;
		String alert;
		int badge;

		public String getAlert() {
			if (alert == null) {
				alert = "";
			}
			return alert;
		}

		public String getSound() {
			if (sound == null) {
				sound = "";
			}
			return sound;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}

		public int getBadge() {
			return badge;
		}

		public void setBadge(int badge) {
			this.badge = badge;
		}

		public void setSound(String sound) {
			this.sound = sound;
		}

	}
}
