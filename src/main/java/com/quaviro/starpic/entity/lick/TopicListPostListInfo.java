/*
 * Serializable topic-list post: id, author User, top flag, description, topic id, Image list,
 * share and comment counts, and a creation value.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.view.hackyview.Image;

import java.io.Serializable;
import java.util.List;

public class TopicListPostListInfo implements Serializable {

    private static final String TAG = "TopicListPostListInfo";

    public long id;

    public User user;

    public boolean top;

    public String description;

    public long topicId;

    public List<Image> images;

    public int shareCount;

    public int commentCount;

    public long created;

    /**
     * An int here, whereas HotTopicEntity holds its same-named count as a String.
     */
    public int commendCount;
}
