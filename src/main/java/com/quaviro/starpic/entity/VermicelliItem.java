/*
 * Turns a user-profile JSONObject into display data: getVermicelliItem builds an ordered list of
 * label/value rows, getTodayInsert builds two "today" rows, and getVermicelliItemUpdate fills an
 * index-keyed map of raw JSON strings. All three write into containers created once in the
 * constructor and return those same instances. Each call appends to or overwrites what earlier
 * calls left, so use a new instance to get fresh rows. The many bean fields and their getters and
 * setters are separate storage: none of the three builder methods reads or writes them.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.slidelistview.SlideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Needed because the raw LinkedHashMap puts in getVermicelliItemUpdate would otherwise raise
 * unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class VermicelliItem implements Serializable {
    /**
     * Plain bean fields, written only through their setters and never filled from JSON by this
     * class.
     */
    private String brief;
    private int renownToday;
    private int creditsToday;
    private String qingGan;//情感
    private String benMing;//本命
    private String xinTouRou;//心头肉
    private String shuXing;//属性
    private String nanShen;//男神
    private String nvShen;//女神
    private String leiQu;
    private String diXian;//底线
    private String jiNeng;//技能
    private String dianYing;//电影
    private String dongMan;//动漫
    private String yinYue;//音乐
    private String shuJi;//书籍
    private String xiaoJuChang;//小剧场
    private String beiZhu;//备注
    private String kuoZhan;//扩展
    private String gender;
    private String star;
    private long qiangTou;
    private int renownCount;
    private int creditsCount;

    /**
     * Holds 23 drawable ids, the same count as keys 0 to 22 written by getVermicelliItemUpdate.
     */
    private int[] images = new int[]{R.drawable.vermicelli_prestige, R.drawable.vermicelli_integral, R.drawable.vermicelli_sex,
            R.drawable.vermicelli_age, R.drawable.vermicelli_constellation, R.drawable.vermicelli_orientation,
            R.drawable.vermicelli_emotion, R.drawable.vermicelli_signature, R.drawable.vermicelli_life, R.drawable.vermicelli_attribute,
            R.drawable.vermicelli_minefield, R.drawable.vermicelli_skill, R.drawable.vermicelli_occupation, R.drawable.vermicelli_movie,
            R.drawable.vermicelli_drama, R.drawable.vermicelli_note, R.drawable.vermicelli_men_god, R.drawable.vermicelli_books, R.drawable.vermicelli_movie,
            R.drawable.vermicelli_drama, R.drawable.vermicelli_note, R.drawable.vermicelli_men_god, R.drawable.vermicelli_books};
    /**
     * Raw map keyed by autoboxed Integer 0 to 22 with String values; filled by
     * getVermicelliItemUpdate.
     */
    private LinkedHashMap map;
    /**
     * Rows built by getVermicelliItem; never cleared, so repeated calls keep adding rows.
     */
    private ArrayList<VermicelliChild> list;
    /**
     * Rows built by getTodayInsert; also never cleared.
     */
    private ArrayList<VermicelliChild> listToday;

    /**
     * The containers are created here once, and the builder methods add to them rather than
     * replacing them.
     */
    public VermicelliItem() {
        map = new LinkedHashMap();
        list = new ArrayList<VermicelliChild>();
        listToday = new ArrayList<VermicelliChild>();
    }

    /**
     * Appends a renown row, then a credits row, both labelled "今日", and returns the shared list.
     * optString yields "" for a missing key. A second call on the same instance returns four rows.
     */
    public ArrayList<VermicelliChild> getTodayInsert(JSONObject viplistObject) {
        VermicelliChild mVermicelliChild1 = new VermicelliChild();
        mVermicelliChild1.setName("今日");
        // Fixed rows carry msg "0"; only the custom rows parsed from beiZhu carry "1".
        mVermicelliChild1.setMsg("0");
        mVermicelliChild1.setValue(viplistObject.optString("renownToday"));
        listToday.add(mVermicelliChild1);
        VermicelliChild mVermicelliChild2 = new VermicelliChild();
        mVermicelliChild2.setName("今日");
        mVermicelliChild2.setMsg("0");
        mVermicelliChild2.setValue(viplistObject.optString("creditsToday"));
        listToday.add(mVermicelliChild2);

        return listToday;
    }

    /**
     * Row order depends on isChangeTheme. The first two rows are renown and credits counts when it
     * is true, or head image and nickname when it is false. These are followed by gender, age,
     * star, address, qingGan and signature, then any beiZhu rows. With no beiZhu this gives 8
     * rows.
     */
    public ArrayList<VermicelliChild> getVermicelliItem(JSONObject viplistObject, boolean isChangeTheme) {
        if (isChangeTheme) {
            VermicelliChild mVermicelliChild_one = new VermicelliChild();
            mVermicelliChild_one.setName("声望");
            mVermicelliChild_one.setMsg("0");
            mVermicelliChild_one.setValue(viplistObject.optString("renownCount"));
            list.add(mVermicelliChild_one);
            VermicelliChild mVermicelliChild_two = new VermicelliChild();
            mVermicelliChild_two.setName("积分");
            mVermicelliChild_two.setMsg("0");
            mVermicelliChild_two.setValue(viplistObject.optString("creditsCount"));
            list.add(mVermicelliChild_two);
        }else {
            VermicelliChild mVermicelliChild_one = new VermicelliChild();
            mVermicelliChild_one.setName("头像");
            mVermicelliChild_one.setMsg("0");
            mVermicelliChild_one.setValue(viplistObject.optString("headImg"));
            list.add(mVermicelliChild_one);
            VermicelliChild mVermicelliChild_two = new VermicelliChild();
            mVermicelliChild_two.setName("昵称");
            mVermicelliChild_two.setMsg("0");
            mVermicelliChild_two.setValue(viplistObject.optString("nickName"));
            list.add(mVermicelliChild_two);
        }
        VermicelliChild mVermicelliChild_three = new VermicelliChild();
        mVermicelliChild_three.setName("性别");
        mVermicelliChild_three.setMsg("0");
        // Maps "Boy", "Girl" and "Secret" to display text. Any other gender value, including a
        // missing key, leaves the row's value null because setValue is never called.
        if ("Boy".equals(viplistObject.optString("gender"))){
            mVermicelliChild_three.setValue("男");
        }else if ("Girl".equals(viplistObject.optString("gender"))){
            mVermicelliChild_three.setValue("女");
        }else if ("Secret".equals(viplistObject.optString("gender"))){
            mVermicelliChild_three.setValue("未知");
        }

        list.add(mVermicelliChild_three);
        VermicelliChild mVermicelliChild_four = new VermicelliChild();
        mVermicelliChild_four.setName("年龄");
        mVermicelliChild_four.setMsg("0");
        mVermicelliChild_four.setValue(viplistObject.optString("age"));
        list.add(mVermicelliChild_four);
        VermicelliChild mVermicelliChild_five = new VermicelliChild();
        mVermicelliChild_five.setName("星座");
        mVermicelliChild_five.setMsg("0");
        mVermicelliChild_five.setValue(viplistObject.optString("star"));
        list.add(mVermicelliChild_five);
        VermicelliChild mVermicelliChild_six = new VermicelliChild();
        mVermicelliChild_six.setName("地址");
        mVermicelliChild_six.setMsg("0");
        // Joins province and city with one space, for example "广东" and "深圳" become "广东 深圳". If
        // both keys are missing the value is a single space.
        mVermicelliChild_six.setValue(viplistObject.optString("province") + " " + viplistObject.optString("city"));

        list.add(mVermicelliChild_six);
        VermicelliChild mVermicelliChild_seven = new VermicelliChild();
        mVermicelliChild_seven.setName("情感");
        mVermicelliChild_seven.setMsg("0");
        mVermicelliChild_seven.setValue(viplistObject.optString("qingGan"));
        list.add(mVermicelliChild_seven);
        VermicelliChild mVermicelliChild_eight = new VermicelliChild();
        mVermicelliChild_eight.setName("签名");
        mVermicelliChild_eight.setMsg("0");
        // When the brief is empty or already equals the placeholder text, the row shows the
        // placeholder. hintFlag is set true to mark that the value is not user text; otherwise it
        // stays false.
        if (Utils.isEmpty(viplistObject.optString("brief")) || "你还没有签名！".equals(viplistObject.optString("brief"))) {
            mVermicelliChild_eight.setValue("你还没有签名！");
            mVermicelliChild_eight.setHintFlag(true);
        }else {
            mVermicelliChild_eight.setValue(viplistObject.optString("brief"));
        }
        list.add(mVermicelliChild_eight);
        // custom entries: "name→←value" pairs separated by "↑↓"
        if (!"".equals(viplistObject.optString("beiZhu"))&&viplistObject.optString("beiZhu")!=null){
            // String.split takes a regex, but "↑↓" and "→←" hold no metacharacters and so match
            // literally. Trailing empty pieces are dropped. For example, "年龄→←18↑↓爱好" gives rows
            // ("年龄", "18") and ("爱好", "").
            String[] beizhu = viplistObject.optString("beiZhu").split("↑↓");
            for (int i = 0; i < beizhu.length; i++) {
                String[] mm = beizhu[i].split("→←");
                VermicelliChild mVermicelliChild = new VermicelliChild();
                mVermicelliChild.setName(mm[0]);
                mVermicelliChild.setMsg("1");
                // A piece with no "→←" splits into one element, so the value falls back to ""
                // instead of indexing past the array.
                if (mm.length>1) {
                    mVermicelliChild.setValue(mm[1]);
                }else{
                    mVermicelliChild.setValue("");
                }
                list.add(mVermicelliChild);
            }
        }

        return list;
    }

    /**
     * Keys are put in order 0 to 22, so the first call fixes the iteration order, and later calls
     * overwrite values without reordering. Values are the raw JSON strings. Gender stays "Boy",
     * "Girl" or "Secret" rather than the translated text. The address comes from the "dizhi" key,
     * not from province and city. The same map instance is returned each time.
     */
    public LinkedHashMap getVermicelliItemUpdate(JSONObject viplistObject) {
        map.put(0, viplistObject.optString("renownCount"));
        map.put(1, viplistObject.optString("creditsCount"));
        map.put(2, viplistObject.optString("gender"));
        map.put(3, viplistObject.optString("age"));
        map.put(4, viplistObject.optString("star"));
        map.put(5, viplistObject.optString("dizhi"));
        map.put(6, viplistObject.optString("qingGan"));
        map.put(7, viplistObject.optString("brief"));
        map.put(8, viplistObject.optString("benMing"));
        map.put(9, viplistObject.optString("xinTouRou"));
        map.put(10, viplistObject.optString("qiangTou"));
        map.put(11, viplistObject.optString("shuXing"));
        map.put(12, viplistObject.optString("nanShen"));
        map.put(13, viplistObject.optString("nvShen"));
        map.put(14, viplistObject.optString("leiQu"));
        map.put(15, viplistObject.optString("diXian"));
        map.put(16, viplistObject.optString("jiNeng"));
        map.put(17, viplistObject.optString("dianYing"));
        map.put(18, viplistObject.optString("dongMan"));
        map.put(19, viplistObject.optString("yinYue"));
        map.put(20, viplistObject.optString("shuJi"));
        map.put(21, viplistObject.optString("xiaoJuChang"));
        map.put(22, viplistObject.optString("beiZhu"));
        return map;
    }

    /**
     * A non-static inner class, so each row keeps a reference to its enclosing VermicelliItem, and
     * code outside this class needs an outer instance to create one. name and value hold the label
     * and text; msg and hintFlag are the flags set by getVermicelliItem.
     */
    public class VermicelliChild {
        public String name;
        public String value;
        public String msg;
        /**
         * Never assigned in this class; a row's slideView stays null until outside code sets it.
         */
        public SlideView slideView;
        public boolean hintFlag;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public boolean isHintFlag() {
            return hintFlag;
        }

        public void setHintFlag(boolean hintFlag) {
            this.hintFlag = hintFlag;
        }

    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getRenownToday() {
        return renownToday;
    }

    public void setRenownToday(int renownToday) {
        this.renownToday = renownToday;
    }

    public int getCreditsToday() {
        return creditsToday;
    }

    public void setCreditsToday(int creditsToday) {
        this.creditsToday = creditsToday;
    }

    public String getQingGan() {
        return qingGan;
    }

    public void setQingGan(String qingGan) {
        this.qingGan = qingGan;
    }

    public String getBenMing() {
        return benMing;
    }

    public void setBenMing(String benMing) {
        this.benMing = benMing;
    }

    public String getXinTouRou() {
        return xinTouRou;
    }

    public void setXinTouRou(String xinTouRou) {
        this.xinTouRou = xinTouRou;
    }

    public String getShuXing() {
        return shuXing;
    }

    public void setShuXing(String shuXing) {
        this.shuXing = shuXing;
    }

    public String getNanShen() {
        return nanShen;
    }

    public void setNanShen(String nanShen) {
        this.nanShen = nanShen;
    }

    public String getNvShen() {
        return nvShen;
    }

    public void setNvShen(String nvShen) {
        this.nvShen = nvShen;
    }

    public String getLeiQu() {
        return leiQu;
    }

    public void setLeiQu(String leiQu) {
        this.leiQu = leiQu;
    }

    public String getJiNeng() {
        return jiNeng;
    }

    public void setJiNeng(String jiNeng) {
        this.jiNeng = jiNeng;
    }

    public String getDianYing() {
        return dianYing;
    }

    public void setDianYing(String dianYing) {
        this.dianYing = dianYing;
    }

    public String getYinYue() {
        return yinYue;
    }

    public void setYinYue(String yinYue) {
        this.yinYue = yinYue;
    }

    public String getDongMan() {
        return dongMan;
    }

    public void setDongMan(String dongMan) {
        this.dongMan = dongMan;
    }

    public String getShuJi() {
        return shuJi;
    }

    public void setShuJi(String shuJi) {
        this.shuJi = shuJi;
    }

    public String getXiaoJuChang() {
        return xiaoJuChang;
    }

    public void setXiaoJuChang(String xiaoJuChang) {
        this.xiaoJuChang = xiaoJuChang;
    }

    public String getBeiZhu() {
        return beiZhu;
    }

    public void setBeiZhu(String beiZhu) {
        this.beiZhu = beiZhu;
    }

    public String getKuoZhan() {
        return kuoZhan;
    }

    public void setKuoZhan(String kuoZhan) {
        this.kuoZhan = kuoZhan;
    }

    public String getDiXian() {
        return diXian;
    }

    public void setDiXian(String diXian) {
        this.diXian = diXian;
    }

    /**
     * Kept as a long here, while getVermicelliItemUpdate stores the "qiangTou" value as a string
     * in the map.
     */
    public long getQiangTou() {
        return qiangTou;
    }

    public void setQiangTou(long qiangTou) {
        this.qiangTou = qiangTou;
    }

    /**
     * Declared apart from the other fields, but like them it is written only through setAge, never
     * from JSON.
     */
    private int age;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRenownCount() {
        return renownCount;
    }

    public void setRenownCount(int renownCount) {
        this.renownCount = renownCount;
    }

    public int getCreditsCount() {
        return creditsCount;
    }

    public void setCreditsCount(int creditsCount) {
        this.creditsCount = creditsCount;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

}
