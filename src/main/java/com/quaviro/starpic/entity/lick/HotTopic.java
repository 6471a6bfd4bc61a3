/*
 * Topic record, not marked Serializable, holding text, an image, a User, three counters, a
 * favorited flag, an id and a creation value.
 */
package com.quaviro.starpic.entity.lick;

public class HotTopic {
    public String title;
    public String description;
    public User user;
    public String image;
    public int viewCount;
    public int favoritesCount;
    public int postCount;
    public boolean favorited;
    public long id;
    public long created;
}
