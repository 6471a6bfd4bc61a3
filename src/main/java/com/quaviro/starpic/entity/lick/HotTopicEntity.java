/*
 * Mutable topic and post entity, not marked Serializable, whose package-private fields are reached
 * through getters and setters. Primitive getters and setters pass values straight through. Most
 * reference getters, all except getCommendUsers, replace a null field with a new empty String,
 * list or object and store it, so after the first read the field is non-null and later reads
 * return that same instance. Setters store whatever they are given, null included, and the next
 * guarded getter turns that back into an empty value. The topic field can hold a nested entity of
 * this same type.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.SimpleUser;
import com.quaviro.starpic.entity.StarInfo;

import java.util.ArrayList;

public class HotTopicEntity {

    String image;
    String thumbnailPic;
    String text;
    String picUrl;
    long id;
    long topicId;
    int commentCount;
    int width;
    int height;
    boolean top;
    int postCount;
    int favoritesCount;
    int viewCount;
    int shareCount;
    /**
     * created and createdAt are separate longs with their own getters and setters; setting one
     * leaves the other unchanged, and toString prints both.
     */
    long created;
    long createdAt;
    String title;
    String description;
    boolean favorited;
    /**
     * Kept as a String, unlike the int counters beside it, so when nothing was set getCommendCount
     * yields an empty string, not zero.
     */
    String commendCount;
    boolean commended;//是否推荐话题
    AlbumItem album;
    /**
     * Holds a single StarInfo, not a list; getArtists fills it with a new StarInfo when it is
     * null.
     */
    StarInfo artists;

    ArrayList<String> tags;
    ArrayList<String> images;
    SimpleUser user;
    ArrayList<SimpleUser> users;
    /**
     * Unlike users, which getUsers fills with an empty list, commendUsers has no guard:
     * getCommendUsers returns null until setCommendUsers stores a list.
     */
    ArrayList<SimpleUser> commendUsers;
    HotTopicEntity topic;
    int userCount;
    int picCount;
    String bgImage;

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommendCount(String commendCount) {
        this.commendCount = commendCount;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public boolean isCommended() {
        return commended;
    }

    public void setCommended(boolean commended) {
        this.commended = commended;
    }

    public ArrayList<SimpleUser> getCommendUsers() {
        return commendUsers;
    }

    public void setCommendUsers(ArrayList<SimpleUser> commendUsers) {
        this.commendUsers = commendUsers;
    }

    public void setUser(SimpleUser user) {
        this.user = user;
    }

    public void setTopic(HotTopicEntity topic) {
        this.topic = topic;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setUsers(ArrayList<SimpleUser> users) {
        this.users = users;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setAlbum(AlbumItem album) {
        this.album = album;
    }

    public void setArtists(StarInfo artists) {
        this.artists = artists;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    /**
     * new String("") makes a distinct empty string object that equals "" by equals but not by ==,
     * so callers should test the result with equals or isEmpty.
     */
    public String getCommendCount() {
        if (commendCount == null) {
            commendCount = new String("");
        }
        return commendCount;
    }

    /**
     * Each String getter below follows the same pattern. Example: with thumbnailPic unset,
     * toString shows thumbnailPic='null'; after one call here the field holds the empty string and
     * toString shows thumbnailPic=''.
     */
    public String getThumbnailPic() {
        if (thumbnailPic == null) {
            thumbnailPic = new String("");
        }
        return thumbnailPic;
    }

    public String getText() {
        if (text == null) {
            text = new String("");
        }
        return text;
    }

    public String getPicUrl() {
        if (picUrl == null) {
            picUrl = new String("");
        }
        return picUrl;
    }

    public String getImage() {
        if (image == null) {
            image = new String("");
        }
        return image;
    }

    public String getTitle() {
        if (title == null) {
            title = new String("");
        }
        return title;
    }

    public String getDescription() {
        if (description == null) {
            description = new String("");
        }
        return description;
    }

    /**
     * Returns the stored list itself, so elements a caller adds stay in this entity; getImages and
     * getUsers behave the same way.
     */
    public ArrayList<String> getTags() {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        return tags;
    }

    public ArrayList<String> getImages() {
        if (images == null) {
            images = new ArrayList<String>();
        }
        return images;
    }

    /**
     * A null user is replaced by a new SimpleUser from its no-argument constructor and kept, so
     * callers can dereference the result without checking for null.
     */
    public SimpleUser getUser() {
        if (user == null) {
            user = new SimpleUser();
        }
        return user;
    }

    /**
     * Same lazy creation with a new AlbumItem; getArtists does the same with StarInfo, and
     * getTopic with HotTopicEntity.
     */
    public AlbumItem getAlbum() {
        if (album == null) {
            album = new AlbumItem();
        }
        return album;
    }

    public StarInfo getArtists() {
        if (artists == null) {
            artists = new StarInfo();
        }
        return artists;
    }

    /**
     * Each newly created entity has its own null topic, so chained calls grow the nesting:
     * getTopic().getTopic() on a fresh entity creates and keeps two nested entities, one per
     * level.
     */
    public HotTopicEntity getTopic() {
        if (topic == null) {
            topic = new HotTopicEntity();
        }
        return topic;
    }

    public ArrayList<SimpleUser> getUsers() {
        if (users == null) {
            users = new ArrayList<SimpleUser>();
        }
        return users;
    }

    public String getBgImage() {
        if (bgImage == null) {
            bgImage = new String("");
        }
        return bgImage;
    }

    /**
     * Reads fields directly rather than through the getters, so it never triggers their lazy
     * creation and unset fields print as null. It leaves out users, commendUsers, topic,
     * commended, userCount and bgImage, so printing never descends into a nested topic. The label
     * reads TimeBaseEntity.
     */
    @Override
    public String toString() {
        return "TimeBaseEntity{" +
                "album=" + album +
                ", id=" + id +
                ", commentCount=" + commentCount +
                ", width=" + width +
                ", height=" + height +
                ", postCount=" + postCount +
                ", favoritesCount=" + favoritesCount +
                ", viewCount=" + viewCount +
                ", shareCount=" + shareCount +
                ", topicId=" + topicId +
                ", createdAt=" + createdAt +
                ", created=" + created +
                ", favorited=" + favorited +
                ", top=" + top +
                ", commendCount='" + commendCount + '\'' +
                ", thumbnailPic='" + thumbnailPic + '\'' +
                ", text='" + text + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tags=" + tags +
                ", images=" + images +
                ", user=" + user +
                ", artists=" + artists +
                ", picCount=" + picCount +
                '}';
    }

}
