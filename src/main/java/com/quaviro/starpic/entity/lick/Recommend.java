/*
 * Serializable recommendation with Basic's fields minus content: id, title, two covers, type and
 * timestamp.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Recommend implements Serializable {

    public long id;

    public String title;

    public String cover;

    public String bigCover;

    public String type;

    public long dateCreated;//发布时间（毫秒）
}
