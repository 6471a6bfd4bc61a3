/*
 * Holds one item of a picture feed as a plain data bag. It keeps counters, flags, text fields, and
 * nested users, topic, album, tags and images. Many String, collection and nested-object getters
 * turn a null field into an empty value and store it back, so after the first read that field
 * stays non-null and callers can use the result without checks. Setters store exactly what they
 * are given, including null. No method validates input or keeps two fields in step.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.entity.lick.HotTopicEntity;

import java.util.ArrayList;

/**
 * Fields are package-private, so classes in this package can read and write them directly and skip
 * the null-to-default handling the getters add; picUrl is also public to every caller.
 */
public class TimeBaseEntity {
    long id;
    int commentCount;
    int width;
    int height;

    int postCount;
    public String picUrl;
    String image;
    String title;
    String description;
    String text;
    int favoritesCount;
    String thumbnailPic;
    int viewCount;
    int shareCount;
    long topicId;
    int commendCount;
    long created;
    long createdAt;
    boolean favorited;
    boolean top;
    int picCount;
    boolean commended;
    SimpleUser user;
    int userCount;
    HotTopicEntity topic;
    ArrayList<String> tags;
    ArrayList<SquareListEntity> images;
    ArrayList<SimpleUser> commendUsers;
    AlbumItem album;
    ArrayList<SimpleUser> users;
    ArrayList<StarInfo> artists;
    String bgImage;

    /**
     * Returns the field as is, so the result can be null; unlike getTags, no empty list is created
     * here.
     */
    public ArrayList<TagNew> getTagsNew() {
		return tagsNew;
	}
	public void setTagsNew(ArrayList<TagNew> tagsNew) {
		this.tagsNew = tagsNew;
	}

	/**
	 * Declared after its accessors, which has no effect in Java; it does not appear in toString
	 * output.
	 */
	ArrayList<TagNew> tagsNew;

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Writes createdAt, not created. The two timestamps are separate fields with separate
     * accessors, so setting one never updates the other.
     */
    public void setCreatedAt(long created) {
        this.createdAt = created;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommendCount() {
        return commendCount;
    }

    public void setCommendCount(int commendCount) {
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

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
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

    public void setCommendUsers(ArrayList<SimpleUser> commendUsers) {
        this.commendUsers = commendUsers;
    }
    public void setUser(SimpleUser user) {
        this.user = user;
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

    public void setImages(ArrayList<SquareListEntity> images) {
        this.images = images;
    }

    public void setAlbum(AlbumItem album) {
        this.album = album;
    }

    /**
     * Returns the raw list, which stays null unless setArtists was given a list.
     */
    public ArrayList<StarInfo> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<StarInfo> artists) {
        this.artists = artists;
    }

    public void setTopic(HotTopicEntity topic) {
        this.topic = topic;
    }

    /**
     * A null thumbnail becomes "" and is saved in the field, so this getter never returns null.
     * After the first call, toString prints thumbnailPic='' instead of thumbnailPic='null'.
     */
    public String getThumbnailPic() {
        if (thumbnailPic == null)
            thumbnailPic = "";
        return thumbnailPic;
    }

    public String getText() {
        if (text == null)
            text = "";
        return text;
    }

    public String getPicUrl() {
        if (picUrl == null)
            picUrl = "";
        return picUrl;
    }

    public String getImage() {
        if (image == null)
            image = "";
        return image;
    }

    public String getTitle() {
        if (title == null)
            title = "";
        return title;
    }

    public String getDescription() {
        if (description == null)
            description = "";
        return description;
    }

    /**
     * Returns the live list held in the field, not a copy, so adding to the result changes this
     * entity. When the field is null, a new empty list is created and kept, so two calls return
     * the same instance.
     */
    public ArrayList<String> getTags() {
        if (tags == null)
            tags = new ArrayList<String>();
        return tags;
    }

    public ArrayList<SquareListEntity> getImages() {
        if (images == null)
            images = new ArrayList<SquareListEntity>();
        return images;
    }

    public ArrayList<SimpleUser> getCommendUsers() {
        if (commendUsers == null)
            commendUsers = new ArrayList<SimpleUser>();
        return commendUsers;
    }

    /**
     * A missing user is replaced by a fresh SimpleUser that is stored. Once this has been called
     * the field is no longer null, even though no user data arrived.
     */
    public SimpleUser getUser() {
        if (user == null)
            user = new SimpleUser();
        return user;
    }

    /**
     * Same pattern as getUser: an empty AlbumItem is created on the first read of a null album and
     * kept.
     */
    public AlbumItem getAlbum() {
        if (album == null)
            album = new AlbumItem();
        return album;
    }

    public HotTopicEntity getTopic() {
        if (topic == null)
            topic = new HotTopicEntity();
        return topic;
    }

    public ArrayList<SimpleUser> getUsers() {
        if (users == null)
            users = new ArrayList<SimpleUser>();
        return users;
    }

    public String getBgImage() {
        if (bgImage == null)
            bgImage = "";
        return bgImage;
    }

    /**
     * Reads fields directly instead of through the getters, so a String or list that no getter has
     * touched prints as null. After getTitle() has run on a null title, the same output shows
     * title='' instead. commendCount is wrapped in quotes like the String fields even though it is
     * an int.
     */
    @Override
    public String toString() {
        return "TimeBaseEntity{" +
                "userCount=" + userCount +
                ", id=" + id +
                ", commentCount=" + commentCount +
                ", width=" + width +
                ", height=" + height +
                ", postCount=" + postCount +
                ", favoritesCount=" + favoritesCount +
                ", viewCount=" + viewCount +
                ", shareCount=" + shareCount +
                ", topicId=" + topicId +
                ", picCount=" + picCount +
                ", createdAt=" + createdAt +
                ", created=" + created +
                ", favorited=" + favorited +
                ", top=" + top +
                ", commended=" + commended +
                ", commendCount='" + commendCount + '\'' +
                ", thumbnailPic='" + thumbnailPic + '\'' +
                ", text='" + text + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tags=" + tags +
                ", images=" + images +
                ", commendUsers=" + commendUsers +
                ", user=" + user +
                ", album=" + album +
                ", artists=" + artists +
                ", topic=" + topic +
                ", users=" + users +
                ", bgImage='" + bgImage + '\'' +
                '}';
    }
}
