/*
 * Serializable record of basic content fields: id, title, content, two cover strings, a type and a
 * creation time.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Basic implements Serializable {
    public long id;
    public String title;
    public String content;
    public String cover;
    public String bigCover;
    public String type;
    public long dateCreated;//发布时间（毫秒）

}
