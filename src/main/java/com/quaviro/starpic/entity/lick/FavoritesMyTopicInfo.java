/*
 * Serializable topic record with text fields, a tag list, an image string, three int counters, the
 * posting User and a long creation value.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class FavoritesMyTopicInfo implements Serializable {
    private static final String TAG = "FavoritesMyTopicInfo";

    public long id;
    public String title;
    public String description;
    public List<String> tags;
    public String image;
    public int postCount;
    public int favoritesCount;
    public int viewCount;
    public User user;
    public long created;
}
