/*
 * Holds the PK scores for one picture as three public long fields.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * pk得分实体信息，{"recId":12,"tianCount":26,"duCount":2}
 */
public class PkInfo implements Serializable {
    public long recId;//pk图片id
    public long tianCount;//天榜得分
    public long duCount;//独榜得分
}
