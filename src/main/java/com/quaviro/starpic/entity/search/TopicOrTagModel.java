/*
 * Serializable pair of a numeric id and a title, as public fields.
 */
package com.quaviro.starpic.entity.search;

import java.io.Serializable;

public class TopicOrTagModel implements Serializable {
    public long id;
    public String title;
}
