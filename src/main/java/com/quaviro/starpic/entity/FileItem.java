/*
 * Describes one file with its paths, name, size, album and id. Identity rests on the true path
 * alone: equals and hashCode both read it, so two items with the same true path but different ids
 * collapse to one in a HashSet. Every String getter turns a null field into an empty string and
 * stores it.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

public class FileItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 2393809687267978546L;

	private String parent;
	private String parentName;
	private String filePath;
	private String changedFilePath;
	private String name;
	private long fileSize;
	private long albumId;
	private long id;
	private String describe;
	private String truePath;

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setChangedFilePath(String changedFilePath) {
		this.changedFilePath = changedFilePath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setTruePath(String truePath) {
		this.truePath = truePath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FileItem))
			return false;

		final FileItem fileItem = (FileItem) o;

		// getTruePath never returns null, so an item whose true path was never set compares equal
		// to one whose true path is an empty string.
		if (getTruePath() != null ? !getTruePath().equals(
				fileItem.getTruePath()) : fileItem.getTruePath() != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same value equals compares, e.g. two items with true path "/a/b.jpg" and ids
		// 1 and 2 get one hash and are equal. Calling getTruePath here can write an empty string
		// into the field.
		return (getTruePath() != null ? getTruePath().hashCode() : 0);
	}

	public String getParent() {
		if (parent == null) {
			parent = new String("");
		}
		return parent;
	}

	public String getFilePath() {
		if (filePath == null) {
			filePath = new String("");
		}
		return filePath;
	}

	public String getTruePath() {
		if (truePath == null) {
			truePath = new String("");
		}
		return truePath;
	}

	public String getChangedFilePath() {
		if (changedFilePath == null) {
			changedFilePath = new String("");
		}
		return changedFilePath;
	}

	public String getName() {
		if (name == null) {
			name = new String("");
		}
		return name;
	}

	public String getDescribe() {
		if (describe == null) {
			describe = new String("");
		}
		return describe;
	}

}
