/*
 * Serializable model pairing an album count and HotEventBasicInfo with a list of HotTopicSet
 * items.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicsetModel implements Serializable {

    public int albumCount;

    public HotEventBasicInfo basic;

    public ArrayList<HotTopicSet> topics;
}
