/*
 * Runs an onboarding screen where the user picks favourite artists before entering the main
 * screen. A recommended grid is loaded first; the user can also search by name with live
 * suggestions, or filter by area and type through a two-wheel dialog. Each like or unlike posts to
 * the server, then updates the shared StarInfo, its grid cell and the infosTest list that backs
 * the horizontal strip of chosen artists. fristInsertFlag tracks whether that strip is empty and
 * its placeholder is showing. The confirm button sends every chosen id at once and then always
 * moves on to StarpicActivity.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.FirstActivity;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.dialog.WheelViewTwoDialog;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.view.CustomHorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuideAddStarActivity extends BaseActivity {
    private CustomHorizontalListView guideAddStartListView;
    private CommonAdapter guideAddStartAdapter;
    private ImageView id_guide_add_image;
    private LinearLayout id_guide_add_ll;
    private RelativeLayout id_guide_add_start_title_rl;
    private RelativeLayout id_guide_add_start_search_rl;
    private EditText searchEdit;
    private ListView searchListView;
    GridView searchStarGv;
    /**
     * Artists liked during this session, in the order they were added. It backs the horizontal
     * strip, its size gates liking in the grid, and its ids are joined into the confirm request.
     */
    ArrayList<StarInfo> infosTest = new ArrayList<StarInfo>();
    CommonAdapter lvAdapter;
    /**
     * Recommended list from the last non-empty initData reply, put back into the grid whenever the
     * search text becomes empty; null until that reply arrives.
     */
    private List<StarInfo> mAlbumItemData;
    CommonAdapter gvAdapter;
    private WheelViewTwoDialog mWheelViewDialog;
    /**
     * Last area code produced by onArea; an unmatched label returns whatever code was stored
     * before, or null if none was.
     */
    private String area;
    private String property;
    /**
     * True while no artist is in the strip and the placeholder is visible; addXiHuan clears it,
     * and both delete paths set it again when infosTest empties.
     */
    private boolean fristInsertFlag = true;
    /**
     * Raised only around a programmatic setText so the text watcher skips its suggestion request
     * for that change.
     */
    private boolean pickingSuggestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_add_star);
        // Records in persistent preferences that the guide has been shown; commit writes
        // synchronously.
        SharedPreferencesForeverHelper.getEditor().putBoolean("isGuideAddStar", true).commit();
        StarpicApp.getInstance().notifyCloseMe();
        // Order matters: initView finds the views that initAdapter binds to, and initData's
        // handler writes into gvAdapter and guideAddStartAdapter, so both adapters must exist
        // before the request is sent.
        initView();
        initAdapter();
        initData(true);
    }

    private void initView() {
        guideAddStartListView = (CustomHorizontalListView) findViewById(R.id.id_guide_add_start_list);
        id_guide_add_image = (ImageView) findViewById(R.id.id_guide_add_image);
        id_guide_add_ll = (LinearLayout) findViewById(R.id.id_guide_add_ll);
        id_guide_add_start_title_rl = (RelativeLayout) findViewById(R.id.id_guide_add_start_title_rl);
        id_guide_add_start_search_rl = (RelativeLayout) findViewById(R.id.id_guide_add_start_search_rl);
        searchStarGv = (GridView) findViewById(R.id.search_star_gv);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchListView = (ListView) findViewById(R.id.id_search_star_result_list);
        findViewById(R.id.icon_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher's empty branch, which restores the
                // recommended grid without a request.
                searchEdit.setText("");
            }
        });

        findViewById(R.id.id_home_guide_add_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String url = "http://papi.musicapp.example/picture/sub/create.json";
                RequestParams params = new RequestParams();
                String startTemp = "";
                // Joins the chosen ids with commas and no trailing comma: ids 3, 7 and 12 give
                // "3,7,12"; an empty strip sends an empty string.
                for (int i = 0; i < infosTest.size(); i++) {
                    StarInfo mStarInfo = infosTest.get(i);
                    if (i == infosTest.size() - 1) {
                        startTemp = startTemp + mStarInfo.getId();
                    } else {
                        startTemp = startTemp + mStarInfo.getId() + ",";
                    }
                }

                params.put("artistId", startTemp);
                // Both callbacks open StarpicActivity and finish this screen, so a failed request
                // never keeps the user on the guide.
                HttpClients.post(GuideAddStarActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        startActivity(new Intent(GuideAddStarActivity.this, StarpicActivity.class));
                        finish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        JSONObject.parseObject(responseString);
                        StarpicApp.getInstance().showLongToast("成功关注");
                        startActivity(new Intent(GuideAddStarActivity.this, StarpicActivity.class));
                        finish();
                    }
                });
            }
        });
        // The dialog is built once here and reused for every filter tap.
        if (mWheelViewDialog == null) {
            mWheelViewDialog = new WheelViewTwoDialog(this, R.style.Dialog_Fullscreen);
        }
        findViewById(R.id.id_guide_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id_guide_add_start_title_rl.setVisibility(View.GONE);
                id_guide_add_start_search_rl.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.close_guide_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id_guide_add_start_title_rl.setVisibility(View.VISIBLE);
                id_guide_add_start_search_rl.setVisibility(View.GONE);
                searchEdit.setText("");
                StarpicApp.hideInput(GuideAddStarActivity.this);
            }
        });
        findViewById(R.id.id_guide_filter_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country and singer-type arrays are reloaded into the dialog on each tap; the
                // isShowing check keeps a second tap from showing it again.
                String[] countrylist = getResources().getStringArray(R.array.country);
                String[] singerTypelist = getResources().getStringArray(R.array.singertype);
                mWheelViewDialog.updateDatas(countrylist, singerTypelist);
                if (!mWheelViewDialog.isShowing()) {
                    mWheelViewDialog.show();
                }
            }
        });
        mWheelViewDialog.setOnItemSelLsn(new WheelViewTwoDialog.OnItemSelectLsn() {

            @Override
            public void onItemSel(String text, String value) {
                // The first wheel's text goes in as the area label and the second as the type
                // label, asking for up to 99 matches that replace the grid contents.
                onFilterData(text, value, 99,
                        new AbstractJsonResponseRequest(true, GuideAddStarActivity.this) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                super.onSuccess(statusCode, headers, responseString);
                                gvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
                            }
                        });
            }
        });
    }

    void initAdapter() {
        // Strip cells show the artist's round head image and a delete tag that sends deleteStar
        // for that cell's item.
        guideAddStartAdapter = new CommonAdapter<StarInfo>(this, R.layout.item_guide_start_add_tag) {
            @Override
            public void convert(ViewHolder helper, final StarInfo item) {
                helper.setRoundImageByUrl(R.id.id_item_guide_start_add_imageview, item.getHeadImg());
                helper.setOnClickListener(R.id.item_guide_start_del_tag, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteStar(item.getId(), item);
                    }
                });
            }
        };
        guideAddStartListView.setAdapter(guideAddStartAdapter);
        //显示grid

        gvAdapter = new CommonAdapter<StarInfo>(this, R.layout.item_like_hate) {
            // Grid cells are reused, so both branches below must set label, background and text
            // colour, or a recycled cell would keep the previous artist's button state.
            @Override
            public void convert(final ViewHolder helper, final StarInfo item) {
                helper.setText(R.id.star_name, item.getName());
                helper.setRoundImageByUrl(R.id.star_icon, item.getHeadImg());
                helper.setViewVisablity(R.id.star_count, View.VISIBLE);
                helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
                helper.setText(R.id.star_count, "粉丝:" + item.getSubNum());
                if (!item.isSubStatus()) {
                    helper.setText(R.id.star_btn, "喜欢");
                    helper.setBackGround(R.id.star_btn, R.drawable.yellow_selecter);
                    helper.setTextColor(R.id.star_btn, R.color.c4f242b);
                } else {
                    helper.setText(R.id.star_btn, "取消喜欢");
                    helper.setBackGround(R.id.star_btn, R.drawable.gray_selecter);
                    helper.setTextColor(R.id.star_btn, R.color.ffffff);
                }
                helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With fewer than 9 liked, any tap goes through. At 9 or more only
                        // unliking passes: a tap on an unliked artist shows the limit toast, a tap
                        // on a liked one sends the delete request.
                        if (infosTest.size() < 9) {
                            addOrDeleteStar(item.getId(), helper, item);
                        } else {
                            if (!item.isSubStatus()) {
                                StarpicApp.getInstance().showLongToast("你喜爱的艺人已绕地球两圈");
                            } else {
                                addOrDeleteStar(item.getId(), helper, item);
                            }
                        }
                    }
                });
                // The layout's delete icon is hidden in this grid; removal happens through the
                // strip instead.
                helper.setViewVisablity(R.id.del_star, View.GONE);
            }
        };
        // Suggestion rows show only the artist name.
        lvAdapter = new CommonAdapter<StarInfo>(this, R.layout.item_add_star_search) {

            @Override
            public void convert(ViewHolder helper, StarInfo item) {
                helper.setText(R.id.item_topic_text, item.getName());
            }
        };
        searchListView.setAdapter(lvAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String starName = ((StarInfo) lvAdapter.getItem(position)).getName();
                // setText notifies text watchers synchronously, so raising the flag just around it
                // is enough to make afterTextChanged return early for this change only.
                pickingSuggestion = true;
                searchEdit.setText(starName);
                pickingSuggestion = false;
                // Runs the full 20-result search for the chosen name; on success the grid replaces
                // the suggestion list and the soft keyboard is hidden.
                searchStar(starName, 20, new AbstractJsonResponseRequest(true, GuideAddStarActivity.this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        gvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
                        searchListView.setVisibility(View.GONE);
                        searchStarGv.setVisibility(View.VISIBLE);
                        StarpicApp.hideInput(GuideAddStarActivity.this);

                    }
                });

            }
        });
        searchEdit.addTextChangedListener(new TextWatcherUtil() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Skips changes made by a suggestion pick, which runs its own full search instead.
                if (pickingSuggestion) {
                    return;
                }
                // Non-empty typed text queries suggestions on every change. Empty text restores the
                // recommended grid without a request.
                if (s.toString().length() > 0) {
                    final String keyWord = s.toString();
                    // Each non-empty change starts a new request, so replies may arrive out of
                    // order.
                    searchStar(s.toString(), 20,
                            new AbstractJsonResponseRequest(false, GuideAddStarActivity.this) {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    super.onSuccess(statusCode, headers, responseString);
                                    // Drops stale replies: if the user typed "ab" then "abc", the
                                    // reply for "ab" no longer matches the field and is ignored,
                                    // so the list always matches the current text.
                                    if (!keyWord.equals(searchEdit.getText().toString())) {
                                        return;
                                    }
                                    lvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
                                    searchListView.setVisibility(View.VISIBLE);
                                    searchStarGv.setVisibility(View.GONE);
                                }
                            });
                } else {
                    // Puts back the recommended list; this is null if the recommend request has
                    // not yet answered with data.
                    gvAdapter.setmDatas(mAlbumItemData);
                    searchListView.setVisibility(View.GONE);
                    searchStarGv.setVisibility(View.VISIBLE);
                }
            }
        });
        //显示grid
        searchStarGv.setAdapter(gvAdapter);
        // The flag starts true, so the placeholder is visible until the first like.
        if (fristInsertFlag) {
            addInsertDefaultImage();
        }
    }

    /**
     * Fetches the recommended artists; ResponseHandler fills the grid and binds the strip to
     * infosTest.
     */
    private void initData(boolean isShow) {
        RequestParams params = new RequestParams();
        String url = "http://papi.musicapp.example/picture/sub/list/recommend.json";
        HttpClients.get(this, url, params, new ResponseHandler(isShow));
    }

    //add 取消喜欢
    public void addOrDeleteStar(long startTemp, final ViewHolder helper, final StarInfo item) {
        String url = "";
        // The endpoint follows the artist's current state: an unliked artist goes to create, a
        // liked one to delete.
        if (!item.isSubStatus()) {
            url = "http://papi.musicapp.example/picture/sub/create.json";
        } else {
            url = "http://papi.musicapp.example/picture/sub/delete.json";
        }
        RequestParams params = new RequestParams();
        params.put("artistId", startTemp);
        HttpClients.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A JSON error body has its display_message toasted; a body that fails to parse
                // throws JSONException, which is caught, so no toast appears.
                JSONObject object;
                try {
                    object = JSONObject.parseObject(responseString);
                } catch (JSONException e) {
                    object = null;
                }
                if (object != null) {
                    StarpicApp.getInstance().showLongToast(object.getString("display_message"));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);
                // Only an rs of "200" counts as success; any other parsed answer shows the
                // over-limit toast and leaves the artist unchanged.
                if (object != null && "200".equals(object.getString("rs"))) {
                    if (!item.isSubStatus()) {
                        // State and count are changed on the shared StarInfo, so the grid and
                        // strip read the new values from the same object.
                        item.setSubStatus(true);
                        // The fan count moves by one locally rather than being reloaded: a count
                        // of 15 becomes 16 here, and unliking turns it back to 15.
                        item.setSubNum(item.getSubNum() + 1);
                        helper.setText(R.id.star_btn, "取消喜欢");
                        helper.setBackGround(R.id.star_btn, R.drawable.gray_selecter);
                        helper.setTextColor(R.id.star_btn, R.color.ffffff);
                        // Rebinding the grid redraws the count and button of whichever cell now
                        // shows this item.
                        gvAdapter.notifyDataSetChanged();
                        // Appends the artist to the strip once the server has accepted the like.
                        addXiHuan(item);
                    } else {
                        item.setSubStatus(false);
                        item.setSubNum(item.getSubNum() - 1);
                        helper.setText(R.id.star_btn, "喜欢");
                        helper.setBackGround(R.id.star_btn, R.drawable.yellow_selecter);
                        helper.setTextColor(R.id.star_btn, R.color.c4f242b);
                        gvAdapter.notifyDataSetChanged();
                        // Removes the artist from the strip once the server has accepted the
                        // unlike.
                        deleteXiHuan(item);
                    }
                } else {
                    StarpicApp.getInstance().showLongToast("喜欢的明星已经超过100个了，不能再多了！");
                }
            }
        });
    }

    /**
     * Removes an artist from the strip's delete tag; a failure is ignored and a reply with rs
     * other than "200" changes nothing.
     */
    public void deleteStar(long startTemp, final StarInfo item) {
        String url = "http://papi.musicapp.example/picture/sub/delete.json";
        RequestParams params = new RequestParams();
        params.put("artistId", startTemp);
        HttpClients.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);
                if (object == null || !"200".equals(object.getString("rs"))) {
                    return;
                }
                infosTest.remove(item);
                item.setSubStatus(false);
                item.setSubNum(item.getSubNum() - 1);
                // Removing the last artist resets the flag and shows the placeholder again, so the
                // next like starts a fresh strip.
                if (infosTest.size() == 0) {
                    fristInsertFlag = true;
                    addInsertDefaultImage();
                }
                // The grid is notified too, so if this artist is on screen there its button
                // redraws as unliked with the lowered count.
                gvAdapter.notifyDataSetChanged();
                guideAddStartAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Handles the recommended-list reply; the flag is passed straight to
     * AbstractJsonResponseRequest.
     */
    class ResponseHandler extends AbstractJsonResponseRequest {

        public ResponseHandler(boolean flag) {
            super(flag, GuideAddStarActivity.this);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The dialog is dismissed on failure as well, leaving the grid as it was.
            dismissDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body keeps the previous grid data and mAlbumItemData.
            if (!TextUtils.isEmpty(responseString)) {
                mAlbumItemData = JSONArray.parseArray(responseString, StarInfo.class);
                gvAdapter.setmDatas(mAlbumItemData);
            }
            // The strip is bound on every reply, even an empty one.
            guideAddStartAdapter.setmDatas(infosTest);
            dismissDialog();
        }
    }

    public void addXiHuan(StarInfo starInfo) {
        // On the first like infosTest is cleared before adding, so the strip starts from this
        // artist alone.
        if (fristInsertFlag) {
            infosTest.clear();
        }
        infosTest.add(starInfo);
        // Hides the placeholder and shows the strip, then scrolls toward the newest entry before
        // rebinding.
        id_guide_add_ll.setVisibility(View.GONE);
        id_guide_add_image.setVisibility(View.GONE);
        guideAddStartListView.setVisibility(View.VISIBLE);
        guideAddStartListView.setSelection(infosTest.size());
        guideAddStartAdapter.setmDatas(infosTest);
        fristInsertFlag = false;
    }

    public void deleteXiHuan(final StarInfo starInfo) {
        // Removal is by object, so it only matches the exact StarInfo that was added.
        infosTest.remove(starInfo);
        if (infosTest.size() == 0) {
            fristInsertFlag = true;
            addInsertDefaultImage();
        }
        guideAddStartAdapter.notifyDataSetChanged();
    }

    /**
     * key is the search text; size is the number of results requested.
     */
    private void searchStar(String key, int size, TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Sends the typed text as given; the search endpoint is also used by onFilterData, which
        // sends area and property instead of key.
        params.put("key", key);
        // Offset is always 0; size only sets the page size, 20 for name search and 99 for
        // filters.
        params.put("offset", 0);
        params.put("size", size);
        String url = "http://papi.musicapp.example/picture/sub/list/search.json";
        HttpClients.get(this, url, params, responseHandler);
    }

    /**
     * 筛选明星
     */
    private void onFilterData(String area, String property, int size, TextHttpResponseHandler filterResponseHandler) {
        RequestParams params = new RequestParams();
        // Labels are turned into server codes first; the same search endpoint is used with no key
        // parameter.
        params.put("area", onArea(area));
        params.put("property", onProperty(property));
        params.put("offset", 0);
        params.put("size", size);
        String url = "http://papi.musicapp.example/picture/sub/list/search.json";
        HttpClients.get(this, url, params, filterResponseHandler);
    }

    /**
     * Three type labels map to Boy, Girl and Combo; any other label returns the code stored by an
     * earlier call.
     */
    private String onProperty(String property) {
        if ("男歌手".equals(property)) {
            this.property = "Boy";
        } else if ("女歌手".equals(property)) {
            this.property = "Girl";
        } else if ("乐队组合".equals(property)) {
            this.property = "Combo";
        }
        return this.property;
    }

    /**
     * Five area labels map to ML, HT, US, KR and JP; any other label returns the previously stored
     * code.
     */
    private String onArea(String area) {
        if ("内地".equals(area)) {
            this.area = "ML";
        } else if ("港台".equals(area)) {
            this.area = "HT";
        } else if ("欧美".equals(area)) {
            this.area = "US";
        } else if ("韩语".equals(area)) {
            this.area = "KR";
        } else if ("日语".equals(area)) {
            this.area = "JP";
        }
        return this.area;
    }

    /**
     * Shows the placeholder and hides the strip; callers decide when the list is empty.
     */
    private void addInsertDefaultImage() {
        id_guide_add_ll.setVisibility(View.VISIBLE);
        id_guide_add_image.setVisibility(View.VISIBLE);
        guideAddStartListView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always toasts and records the time. A second
        // press within 2000 ms opens FirstActivity with action "finish" and CLEAR_TOP; with a
        // first press at 0 s, a press at 1.5 s exits, while one at 2.5 s only toasts again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            StarpicApp.getInstance().showLongToast(R.string.common_clickAgine_tips);
            exitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(GuideAddStarActivity.this, FirstActivity.class);
            intent.setAction("finish");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Time of the last back press that showed the toast, in milliseconds.
     */
    private long exitTime;

}
