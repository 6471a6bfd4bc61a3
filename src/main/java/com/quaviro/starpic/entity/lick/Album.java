/*
 * Serializable album record with title, description and cover strings, pics and tags string lists,
 * a User, a personal flag, two long time fields and five int counters.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class Album implements Serializable {

    public String title;
    public long id;
    public String description;
    public String cover;
    public List<String> pics;
    public List<String> tags;
    public long createdAt;
    public long dateCreated;
    public User user;
    public boolean personal;
    public int picCount;
    public int viewCount;
    public int commendCount;
    public int commentCount;
    public int picNum;
}
