/*
 * Holds one picture item: id, pixel size, type, several image URL fields, like and comment counts,
 * title, text, an artists list and a selection flag. getPicUrl chooses one URL from six image
 * fields by a fixed priority, so a caller gets a usable address whichever of them the data filled.
 * Most string getters replace null with "" and store it, and getArtists creates and keeps an empty
 * list on null. Identity is the id alone, because equals and hashCode ignore every other field.
 */
package com.quaviro.starpic.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SquareListEntity implements Serializable
{
    long   id;

    int    height;
    int    width;

    int    type;
    String url;
    String thumbnailPic;
    String middlePic;

    String cover;
    /**
     * Selection flag with two setters, setIsUISelected and setUISelected, which both write this
     * same field.
     */
    boolean isUISelected = false;
    // 美图的图片
    String image;
    // 点赞的数量
    int likes;
    // 是否海报
    boolean best;
    int comments; // 评论的数量
    String desc;
    int commendCount; // 多少人推荐
    int commentCount; // 多少人评论
    int count; // 多少张图片
    /**
     * Raw List, so element types are not checked. It starts as an empty list, but setArtists can
     * replace it with null, and getArtists later turns that null back into a new empty list.
     */
    List artists = new ArrayList();
    // 美图图集的标题
    String title;
    // 视频使用图片的url
    String picUrl;
    // 美图图集的的文本
    String text;
    int sid;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isUISelected()
    {
        return isUISelected;
    }

    public void setIsUISelected(boolean isUISelected)
    {
        this.isUISelected = isUISelected;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getPicUrl()
    {
        // Checks picUrl, image, cover, thumbnailPic, url and middlePic in that order and returns
        // the first one that TextUtils.isEmpty finds neither null nor zero-length, or "" if all
        // six are empty. Example: picUrl null, image "", cover "c.jpg" returns "c.jpg" even when
        // url is also set. The fields are read directly, and isEmpty treats null and "" alike, so
        // earlier calls to the null-replacing getters do not change the result.
        return TextUtils.isEmpty(picUrl)
                ? (TextUtils.isEmpty(image)
                   ? (TextUtils.isEmpty(cover)
                      ? (TextUtils.isEmpty(thumbnailPic)
                         ? (TextUtils.isEmpty(url)
                            ? (TextUtils.isEmpty(middlePic)
                               ? "" : middlePic) : url) : thumbnailPic) : cover) : image) : picUrl;
    }

    public void setArtists(List artists)
    {
        this.artists = artists;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public int getLikes()
    {
        return likes;
    }

    public void setLikes(int likes)
    {
        this.likes = likes;
    }

    public boolean isBest()
    {
        return best;
    }

    public void setBest(boolean best)
    {
        this.best = best;
    }

    public int getComments()
    {
        return comments;
    }

    public void setComments(int comments)
    {
        this.comments = comments;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public int getCommendCount()
    {
        return commendCount;
    }

    public void setCommendCount(int commendCount)
    {
        this.commendCount = commendCount;
    }

    public int getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setThumbnailPic(String thumbnailPic)
    {
        this.thumbnailPic = thumbnailPic;
    }

    public void setMiddlePic(String middlePic)
    {
        this.middlePic = middlePic;
    }

    public int getSid()
    {
        return sid;
    }

    public void setSid(int sid)
    {
        this.sid = sid;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        if (title == null)
        {
            title = "";
        }
        return title;
    }

    public String getThumbnailPic()
    {
        if (thumbnailPic == null)
        {
            thumbnailPic = "";
        }
        return thumbnailPic;
    }

    public String getUrl()
    {
        // Like the other string getters, this writes "" back into the field, so url stays non-null
        // for later reads.
        if (url == null)
        {
            url = "";
        }

        return url;
    }

    public String getCover()
    {
        if (cover == null)
        {
            cover = "";
        }

        return cover;
    }

    public String getImage()
    {
        if (image == null)
        {
            image = "";
        }

        return image;
    }

    public String getMiddlePic()
    {
        if (middlePic == null)
        {
            middlePic = "";
        }

        return middlePic;
    }

    public String getText()
    {
        if (text == null)
        {
            text = "";
        }

        return text;
    }

    public String getDesc()
    {
        if (desc == null)
        {
            desc = "";
        }

        return desc;
    }

    public List getArtists()
    {

        if (artists == null)
        {
            artists = new ArrayList();
        }

        return artists;
    }

    /**
     * Same effect as setIsUISelected; either one may be used.
     */
    public void setUISelected(boolean isSelected)
    {
        isUISelected = isSelected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SquareListEntity)) return false;

        SquareListEntity that = (SquareListEntity)o;

        // Only id is compared, so two items with the same id but different URLs or counts are
        // equal.
        if (getId() != that.getId()) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
        // consistent with the id-only equals.
        return (int)(getId() ^ (getId() >>> 32));
    }
}
