/*
 * Holds a push message: a type string, an aps part with badge, sound and alert, and a data part
 * with an id. Getters turn a null string into an empty one and create a missing part on first
 * read, keeping it.
 */
package com.quaviro.starpic.entity;

public class PushEntity {
	private String dataType;
	private ApsEntity aps;
	private DataEntity data;

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setAps(ApsEntity aps) {
		this.aps = aps;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public String getDataType() {
		if (dataType == null) {
			dataType = "";
		}
		return dataType;
	}

	public ApsEntity getAps() {
		if (aps == null) {
			aps = new ApsEntity();
		}
		return aps;
	}

	public DataEntity getData() {
		if (data == null) {
			data = new DataEntity();
		}
		return data;
	}

	/**
	 * Inner, not static, so an instance can only be made through a PushEntity, as getData does.
	 */
	public class DataEntity {
		private String id;

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			if (id == null) {
				id = "";
			}
			return id;
		}

	}

	public class ApsEntity {
		/**
		 * Reads as 0 when never set.
		 */
		private int badge;
		private String sound;
		private String alert;

		public void setSound(String sound) {
			this.sound = sound;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}

		public void setBadge(int badge) {
			this.badge = badge;
		}

		public String getSound() {
			if (sound == null) {
				sound = "";
			}
			return sound;
		}

		public String getAlert() {
			if (alert == null) {
				alert = "";
			}
			return alert;
		}

		public int getBadge() {
			return badge;
		}

	}
}
