package com.quaviro.starpic.entity.search;

import com.quaviro.starpic.entity.SearchUserInfo;

/**
 * 搜索图集结果里的图集作者，与搜索用户同一结构。
 */
public class SearchAlbumUserInfo extends SearchUserInfo {
}
