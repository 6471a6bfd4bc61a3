/*
 * Serializable public-field holder. HotTopic and User must be Serializable too for a set to
 * serialize.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

/**
 * 专题合集里的一个话题，带几张图片和点赞用户。
 */
public class HotTopicSet implements Serializable {

    public HotTopic topic;

    public List<String> images;

    public List<User> users;
}
