/*
 * Holds a list of T items set by callers. At construction it records the class that GenericsUtils
 * resolves from the runtime class's generic superclass. getInstance shares one object through a
 * static field.
 */
package com.quaviro.starpic.utils;

import java.util.ArrayList;
import java.util.List;

public class DataUtils<T> {

	ArrayList<T> dataIndex = new ArrayList<T>();
	public static DataUtils mInstence;// 单例模式

	private final Class<?> genricType;

	public DataUtils() {
		genricType = GenericsUtils.getSuperClassGenricType(getClass());
	}

	public ArrayList<T> getNoDuplicateDatas(List<T> datas, String fieldName) {
		return null;
	}

	public void setDataIndex(ArrayList indexs) {
		this.dataIndex = indexs;
	}

	public DataUtils<T> getInstance() {
		if (mInstence == null) {
			mInstence = new DataUtils<T>();
		}
		return mInstence;
	}
}
