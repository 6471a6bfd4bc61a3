/*
 * Serializable topic header: id, title, image, description, tags, the publishing User, a
 * favoriteUsers list, a background image, three counters, a creation value and a favorited flag.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class TopicListHeadInfo implements Serializable {

    public long id;

    public String title;

    public String image;

    public String description;

    public List<String> tags;

    public User user;//专题发布人

    public List<User> favoriteUsers;

    public String bgImage;//背景图片

    public int postCount;

    public int favoritesCount;

    public int viewCount;

    public long created;

    public boolean favorited;

}
