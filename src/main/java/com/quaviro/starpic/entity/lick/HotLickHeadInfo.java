/*
 * Serializable header payload: one Banner plus lists of Rank, Topic, Recommend and HotLickInfo
 * items.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class HotLickHeadInfo implements Serializable {

    public Banner banner;

    public List<Rank> ranks;

    public List<Topic> topics;

    public List<Recommend> recs;

    public List<HotLickInfo> hots;
}
