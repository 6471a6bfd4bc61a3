/*
 * Minimal user record with a uid, nickname, two avatar sizes, a type and a level, whose identity
 * is the uid alone. equals and hashCode both use only uid. Two instances with the same uid but
 * different names are therefore equal and end up as a single entry in a HashSet or as one key in a
 * HashMap. String getters replace null with "" and keep it.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

public class SimpleUser implements Serializable
{
    long   uid;
    String nickName;
    String smallAvatar;

    public void setBigAvatar(String bigAvatar)
    {
        this.bigAvatar = bigAvatar;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    int type;
    String bigAvatar;
    int level;

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setSmallAvatar(String smallAvatar)
    {
        this.smallAvatar = smallAvatar;
    }

    public String getNickName()
    {
        if (nickName == null)
        {
            nickName = "";
        }
        return nickName;
    }

    public String getSmallAvatar()
    {
        if (smallAvatar == null)
        {
            smallAvatar = "";
        }
        return smallAvatar;
    }

    public String getBigAvatar()
    {
        if (bigAvatar == null)
        {
            bigAvatar = "";
        }
        return bigAvatar;
    }

    /**
     * Sets only uid and bigAvatar, so nickName and smallAvatar stay null and type and level stay 0
     * until their setters run.
     */
    public SimpleUser(long uid, String bigAvatar)
    {
        this.uid = uid;
        this.bigAvatar = bigAvatar;
    }

    public SimpleUser()
    {

    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SimpleUser)) return false;

        SimpleUser user = (SimpleUser)o;

        // Only uid is compared, so nickname, avatars, type and level play no part in equality.
        if (getUid() != user.getUid()) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit uid into an int by XOR-ing its high and low halves, as Long.hashCode
        // does. For example, uid 5 gives 5 ^ 0 = 5. It stays consistent with equals because both
        // depend on uid only.
        return (int)(getUid() ^ (getUid() >>> 32));
    }

    @Override
    public String toString()
    {
        // Omits bigAvatar, type and level, and reads the fields directly, so unset strings print
        // as null.
        return "user{" +
                "uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", smallAvatar='" + smallAvatar + '\'' +
                '}';
    }
}
