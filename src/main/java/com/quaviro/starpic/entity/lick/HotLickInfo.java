/*
 * Serializable hot item with its own id, a topic id, a Topic and a list of Image objects.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.view.hackyview.Image;

import java.io.Serializable;
import java.util.List;

public class HotLickInfo implements Serializable {
    public long id;
    public long topicId;
    public Topic topic;
    public List<Image> images;
}
