/*
 * Public-field Serializable holder for one page of comments. Comment and PkInfo must also be
 * Serializable for it to serialize.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.entity.PkInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 运营内容的评论页：评论总数、本页评论，热点还带 pk 得分。
 */
public class SeriesContentComment implements Serializable {

    /**
     * A total kept apart from the page, so it can be larger than comments.size().
     */
    public int commentCount;

    public List<Comment> comments;

    public PkInfo pk;
}
