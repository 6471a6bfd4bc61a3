/*
 * Models a user profile: identifiers, counters, avatar and profile text, follow flags, honours,
 * medals and a list of pictures. Some String and list getters swap null for an empty value and
 * keep it, while others such as getBgImgUrl and getHeadImg return the field as is. equals and
 * hashCode rest on uid alone. Two static helpers post a follow or unfollow request through
 * HttpClients, choosing the endpoint from a follow flag and sending getUserId as the uid
 * parameter.
 */
package com.quaviro.starpic.entity;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {

    private long uid;
    private String userId;//当前用户id
    private int subArtistCount;//关注艺人数
    private int albumCount;//图集数
    private int commendCount;
    private int favoriteCount;//收藏数
    private int hideArtistCount;
    /**
     * Starts as an empty list, but setPicList can store null; getPicList then puts a new empty
     * list in its place.
     */
    private ArrayList<SquareListEntity> picList = new ArrayList<>();//喜欢的拍星图
    private int fansCount;//粉丝数
    private int friendsCount;//星友数
    private int picCount;//拍星图数
    /**
     * Follow flag that decides the endpoint in changeFriendShipStart when isLeft is false;
     * hasFollowed is used in every other case.
     */
    private boolean subStatus;
    private String bgImgUrl;
    private String brief;
    private String smallAvatar;
    private long maxId;
    private String userName;
    private String nickName;
    private String gender;
    private String headImg;//头像地址
    private String bigAvatar;//大头像地址
    private boolean vuser;
    private long birthday;

    //关注的状态
    private boolean follow;

    private int renownCount;//声望
    private int percentage;//资料完善度
    private int level;//等级
    private int type;
    private String province;
    private String city;
    private String title;
    private boolean hasFollowed;//标记当前艺人是否被用户关注
    private ArrayList<HonoursInfo> honours = new ArrayList<>();//用户当前荣誉


    /**
     * Unlike picList and honours, this starts null; getMedals supplies an empty list on the first
     * read.
     */
    private ArrayList<MedalModel> medals;

    public void setMedals(ArrayList<MedalModel> medals) {
        this.medals = medals;
    }
    public boolean isFollow() {
        return follow;
    }



    public void setFollow(boolean follow) {
        this.follow = follow;
    }



    public void setUserName(String userName) {
        this.userName = userName;

    }

    public boolean isSubStatus() {
        return subStatus;
    }

    public void setSubStatus(boolean subStatus) {
        this.subStatus = subStatus;
    }

    /**
     * Falls back to the numeric uid when userId is null or empty, so an object holding only uid 42
     * yields "42". The stored userId is not changed.
     */
    public String getUserId() {
        return TextUtils.isEmpty(userId) ? uid + "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This getter and getHeadImg return the field unchanged, so they can give null, unlike
     * getBrief or getNickName further down.
     */
    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }



    public boolean isVuser() {
        return vuser;
    }

    public void setVuser(boolean vuser) {
        this.vuser = vuser;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getSubArtistCount() {
        return subArtistCount;
    }

    public void setSubArtistCount(int subArtistCount) {
        this.subArtistCount = subArtistCount;
    }

    public int getCommendCount() {
        return commendCount;
    }

    public void setCommendCount(int commendCount) {
        this.commendCount = commendCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }



    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHonours(ArrayList<HonoursInfo> honours) {
        this.honours = honours;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRenownCount() {
        return renownCount;
    }

    public void setRenownCount(int renownCount) {
        this.renownCount = renownCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getHideArtistCount() {
        return hideArtistCount;
    }

    public void setHideArtistCount(int hideArtistCount) {
        this.hideArtistCount = hideArtistCount;
    }

    public void setPicList(ArrayList<SquareListEntity> picList) {
        this.picList = picList;
    }

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    /**
     * Null becomes "" and is written back, so the field is non-null once this has been read; the
     * same holds for the getters that follow.
     */
    public String getProvince() {
        this.province = province == null ? "" : province;
        return province;
    }

    public String getCity() {
        this.city = city == null ? "" : city;
        return city;
    }

    public String getTitle() {
        this.title = title == null ? "" : title;
        return title;
    }

    public String getBrief() {
        this.brief = brief == null ? "" : brief;
        return brief;
    }

    public String getSmallAvatar() {
        this.smallAvatar = smallAvatar == null ? "" : smallAvatar;
        return smallAvatar;
    }

    public String getNickName() {
        this.nickName = nickName == null ? "" : nickName;
        return nickName;
    }

    public String getGender() {
        this.gender = gender == null ? "" : gender;
        return gender;
    }

    public ArrayList<HonoursInfo> getHonours() {
        this.honours = honours == null ? new ArrayList<HonoursInfo>() : honours;
        return honours;
    }

    public ArrayList<SquareListEntity> getPicList() {
        this.picList = picList == null ? new ArrayList<SquareListEntity>() : picList;
        return picList;
    }

    public String getBigAvatar() {
        this.bigAvatar = bigAvatar == null ? "" : bigAvatar;
        return bigAvatar;
    }

    public String getUserName() {
        this.userName = userName == null ? "" : userName;
        return userName;
    }

    public ArrayList<MedalModel> getMedals() {
        this.medals = medals == null ? new ArrayList<MedalModel>() : medals;
        return medals;
    }

    /**
     * Two objects are equal when their uid matches, whatever their other fields hold. userId is
     * not compared, so two objects with different userId values but the same uid, including both
     * 0, count as equal. An instance of a subclass never equals a plain UserInfo because of the
     * getClass test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        if (uid != userInfo.uid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int the same way Long.hashCode does. For example, uid
        // 0x100000001 gives 0x100000001 ^ 0x1 = 0x100000000, which casts to 0. Equal uids give
        // equal hashes, which keeps this consistent with equals.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Toggles the follow state on the server: if hasFollowed is true it posts to the delete
     * endpoint, otherwise to create. The flag itself is not changed here, and the result arrives
     * only through responseHandler.
     */
    public static void changeFriendShip(Context context, UserInfo userInfoData, TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfoData.getUserId());
        String url = "";
        if (userInfoData.isHasFollowed()) {
            url = "http://api.photoapp.example/friendships/delete.json";
        } else {
            url = "http://api.photoapp.example/friendships/create.json";
        }
        HttpClients.post(context, url, params, responseHandler);
    }
    /**
     * Sends the same request as changeFriendShip, but isLeft picks which flag decides the
     * endpoint: hasFollowed when true, subStatus when false. For example, isLeft false with
     * subStatus true posts to delete even if hasFollowed is false.
     */
    public static void  changeFriendShipStart(Context context, UserInfo userInfoData,boolean isLeft, TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfoData.getUserId());
        String url = "";
        if(isLeft ){
            //自己关注星态直接关注，取消关注自己关注列表
            if (userInfoData.isHasFollowed()) {
                url = "http://api.photoapp.example/friendships/delete.json";
            } else {
                url = "http://api.photoapp.example/friendships/create.json";
            }
        }else{

            //别人关注星态，取消关注别人的列表
            if (userInfoData.isSubStatus()) {
                url = "http://api.photoapp.example/friendships/delete.json";
            } else {
                url = "http://api.photoapp.example/friendships/create.json";
            }
        }
        HttpClients.post(context, url, params, responseHandler);
    }
}
