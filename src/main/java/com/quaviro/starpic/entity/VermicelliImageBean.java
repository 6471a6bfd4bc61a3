/*
 * Maps fixed Chinese profile field labels to drawable resource ids for their icons. The static
 * block fills the shared map once when the class loads, so lookups by label work without any setup
 * call.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.R;

import java.util.HashMap;

public class VermicelliImageBean {
    /**
     * Public, static and mutable, so any code can add or replace entries for every user of the
     * class. get on an unlisted label returns null, and unboxing that into an int throws
     * NullPointerException.
     */
    public static HashMap<String, Integer> vermicelliMap = new HashMap<>();
    static {
        setVermicelliImage();
    }

    /**
     * Puts the same 22 labels on every call. put replaces the value for an existing key rather
     * than adding a duplicate, so a repeat call only restores these entries.
     */
    public static void setVermicelliImage() {
        vermicelliMap.put("声望", R.drawable.vermicelli_prestige);
        vermicelliMap.put("积分", R.drawable.vermicelli_integral);
        vermicelliMap.put("性别", R.drawable.vermicelli_sex);
        vermicelliMap.put("年龄", R.drawable.vermicelli_age);
        vermicelliMap.put("星座", R.drawable.vermicelli_constellation);
        vermicelliMap.put("地址", R.drawable.vermicelli_address);
        vermicelliMap.put("情感", R.drawable.vermicelli_emotion);
        vermicelliMap.put("签名", R.drawable.vermicelli_signature);
        vermicelliMap.put("本命", R.drawable.vermicelli_life);
        vermicelliMap.put("心头肉", R.drawable.vermicelli_xintourou);
        vermicelliMap.put("墙头", R.drawable.vermicelli_wall);
        vermicelliMap.put("属性", R.drawable.vermicelli_attribute);
        vermicelliMap.put("男神", R.drawable.vermicelli_men_god);
        vermicelliMap.put("女神", R.drawable.vermicelli_nv_god);
        vermicelliMap.put("雷区", R.drawable.vermicelli_minefield);
        vermicelliMap.put("技能", R.drawable.vermicelli_skill);
        vermicelliMap.put("电影", R.drawable.vermicelli_movie);
        vermicelliMap.put("动漫", R.drawable.vermicelli_dongman);
        vermicelliMap.put("音乐", R.drawable.vermicelli_note);
        vermicelliMap.put("书籍", R.drawable.vermicelli_books);
        vermicelliMap.put("小剧场", R.drawable.vermicelli_juchang);
        vermicelliMap.put("备注", R.drawable.vermicelli_beizhu);
    }
}
