/*
 * Holds one star or artist profile: names, several avatar sizes, level, medals, counts, and
 * follow, subscription and blacklist flags. It can also send the request that subscribes to or
 * unsubscribes from the profile, or that adds it to or removes it from the blacklist. getId
 * resolves a single id from three fields: its own id if non-zero, else userId, else artistId.
 * changeLikeHate sends that resolved id, so which field was filled decides what reaches the
 * server. String getters and getMedals replace null with an empty value and store it.
 */
package com.quaviro.starpic.entity;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;

import java.util.ArrayList;

public class StarInfo {

    private int level;
    private ArrayList<MedalModel> medals;
    private int flag;


    private String thumbnailPic;


    private boolean vuser;
    private String userName;

    /**
     * Decides in changeLikeHate whether the blacklist add or del endpoint is called.
     */
    private boolean black;
    private boolean follow;

    private String smallAvatar;

    /**
     * Public as well as behind accessors. getId falls back to it when id is 0, so writing it
     * directly can change the id sent in requests.
     */
    public long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVuser() {
        return vuser;
    }

    public void setVuser(boolean vuser) {
        this.vuser = vuser;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setMedals(ArrayList<MedalModel> medals) {
        this.medals = medals;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    private int picNum;


    /**
     * Zero counts as unset: getId then falls back to userId and after that to artistId.
     */
    private long id;

    private long artistId;

    public int getSubNum() {
        return subNum;
    }

    public void setSubNum(int subNum) {
        this.subNum = subNum;
    }

    private int subNum;

    private String name;

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Decides in changeLikeHate whether the subscription delete or create endpoint is called.
     */
    private boolean subStatus;


    public boolean isSubStatus() {
        return subStatus;
    }

    public void setSubStatus(boolean subStatus) {
        this.subStatus = subStatus;
    }

    private String headImg;
    private String bigHeadImg;

    public void setBigHeadImg(String bigHeadImg) {
        this.bigHeadImg = bigHeadImg;
    }

    /*喜欢或不喜欢*/
    public static void changeLikeHate(Context context, boolean islike, StarInfo item, TextHttpResponseHandler handler) {
        // item must not be null. When islike is true, the subscription is toggled with artistId =
        // getId(), going to sub/delete if subStatus is true and to sub/create if it is false. When
        // islike is false, the blacklist is toggled and type 1 is always added to the parameters.
        RequestParams params = new RequestParams();
        String url = "";
        if (islike) {
            params.put("artistId", item.getId());
            url = item.isSubStatus()
                    ? "http://api.example/picture/sub/delete.json"
                    : "http://api.example/picture/sub/create.json";
        } else {
            if (!item.isBlack()) {
                url = "http://api.example/public/blacklist/add.json";
                // The add endpoint receives the id under "id", while the del endpoint below
                // receives it under "ids".
                params.put("id", item.getId());
            } else {
                url = "http://api.example/public/blacklist/del.json";
                params.put("ids", item.getId());
            }
            params.put("type", 1);
        }
        // Neither subStatus nor black is changed here, and the response goes only to handler.
        HttpClients.post(context, url, params, handler);

    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getBigvNum() {
        return bigvNum;
    }

    public void setBigvNum(int bigvNum) {
        this.bigvNum = bigvNum;
    }

    private int bigvNum;

    private String artistName;

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public long getId() {
        // Example: id 7 returns 7 whatever the other fields hold. id 0 with userId 3 returns 3. id
        // 0, userId 0 and artistId 42 returns 42, and when all three are 0 the result is 0.
        long id = 0;
        if (this.id == 0) {
            if (userId == 0) {
                if (artistId != 0) {
                    id = artistId;
                }
            } else {
                id = userId;
            }
        } else {
            id = this.id;
        }
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getHeadImg() {
        if (headImg == null) {
            headImg = "";
        }
        return headImg;
    }

    public String getBigHeadImg() {
        if (bigHeadImg == null) {
            bigHeadImg = "";
        }
        return bigHeadImg;
    }

    public String getSmallAvatar() {
        if (smallAvatar == null) {
            smallAvatar = "";
        }
        return smallAvatar;
    }

    public String getThumbnailPic() {
        if (thumbnailPic == null) {
            thumbnailPic = "";
        }
        return thumbnailPic;
    }

    public String getUserName() {
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    public ArrayList<MedalModel> getMedals() {
        if (medals == null) {
            // The empty list is stored in the field, so medals added to the returned list stay on
            // this object.
            medals = new ArrayList<>();
        }
        return medals;
    }


    public String getArtistName() {
        if (artistName == null) {
            artistName = "";
        }
        return artistName;
    }

    /**
     * bigAvatar is a separate field from bigHeadImg; each getter replaces only its own null.
     */
    public String getBigAvatar() {
        if (bigAvatar == null) {
            bigAvatar = "";
        }
        return bigAvatar;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    private String bigAvatar;

}
