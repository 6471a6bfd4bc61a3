/*
 * Turns search-page JSON into entity objects with fastjson, choosing the target class from a fully
 * qualified class name. Known names are matched against the entity classes directly. Any other
 * name is resolved with Class.forName, so a name that cannot be loaded throws
 * ClassNotFoundException to the caller.
 */
package com.quaviro.starpic.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quaviro.starpic.entity.SearchInfoModel;
import com.quaviro.starpic.entity.SearchTagsInfo;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.entity.search.SearchArtistModel;

import java.util.List;

import org.json.JSONObject;

public class SearchJsonParseUtil {
	/**
	 * 根据不同类型来解析搜索推荐/话题页面的返回值
	 *
	 * @param obj
	 *            要解析的jsonobject
	 * @param className
	 *            要解析成的对象名称的全路径
	 */
	@SuppressWarnings("unchecked")
	public static Object getSearchPageInfo(JSONObject obj, String className) throws ClassNotFoundException {
		// 对应搜索推荐返回的json
		if (className.equals(SearchInfoModel.class.getName()))
			return JSON.parseObject(obj.toString(), SearchInfoModel.class);
		// The SearchInfoModel branch returns early, so this if/else only chooses between
		// SearchArtistModel and the reflective fallback.
		if (className.equals(SearchArtistModel.class.getName()))
			return JSON.parseObject(obj.toString(), SearchArtistModel.class);
		else {
			// The JSONObject is serialized back to text before fastjson parses it into the
			// requested class.
			return JSONArray.parseObject(obj.toString(), (Class<Object>) Class.forName(className));
		}
	}

	@SuppressWarnings("unchecked")
	public static List getSearchByList(String json, String className) throws ClassNotFoundException {
		if (className.equals(SearchUserInfo.class.getName())) {
			return JSONArray.parseArray(json, SearchUserInfo.class);
		} else if (className.equals(SearchTopicInfo.class.getName())) {
			return JSONArray.parseArray(json, SearchTopicInfo.class);
		} else if (className.equals(SearchTagsInfo.class.getName())) {
			return JSONArray.parseArray(json, SearchTagsInfo.class);
		} else {
			return JSONArray.parseArray(json, (Class<Object>) Class.forName(className));
		}
	}

	/**
	 * 根据对应的entity的全名得到对应的Object对象
	 *
	 * @param json
	 *            要解析的json字符串
	 * @param className
	 *            全名
	 * @return 解析得到的对象
	 */
	@SuppressWarnings("unchecked")
	public static Object getSearchObjectByJsonString(String json, String className) throws ClassNotFoundException {
		// Has no known-class shortcut, so every call loads the class by name.
		return JSONArray.parseObject(json, (Class<Object>) Class.forName(className));
	}
}
