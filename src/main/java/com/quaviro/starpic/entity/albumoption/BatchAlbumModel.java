/*
 * Serializable holder pairing an album total count with a list of album items.
 */
package com.quaviro.starpic.entity.albumoption;

import com.quaviro.starpic.entity.AlbumItem;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchAlbumModel implements Serializable{

	public int totalCount; // 相册总数
	public ArrayList<AlbumItem> albums;// 相册LIST
	
}
