/*
 * Serializable record with Basic's fields, except that its second cover field is named bigConver
 * rather than bigCover.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class OldTime implements Serializable {
    private static final String TAG = "OldTime";
    public long id;
    public String title;
    public String content;
    public String cover;
    public String bigConver;
    public String type;
    public long dateCreated;//发布时间

}
