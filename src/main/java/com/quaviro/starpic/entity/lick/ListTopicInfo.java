/*
 * Serializable ranking entry for a topic: topic id, rank, cover, title, score, favorited flag and
 * content text.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class ListTopicInfo implements Serializable {

    private static final String TAG = "ListTopicInfo";
    public long topicId;
    public int rank;
    public String cover;
    public String title;
    public int score;
    public boolean favorited;
    public String content;

}
