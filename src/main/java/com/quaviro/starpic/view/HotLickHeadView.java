/*
 * Builds the header of the hot section: a banner image with a caption, an editor recommendation
 * pager, a grid of ranking lists, a grid of hot topics and a link to the user's own topics. The
 * constructor that takes info inflates the layout, initView finds the views and attaches click
 * handlers, and initData fills the four data sections from info. The handlers read the info field
 * at tap time, so calling setInfo and then initData updates both what is shown and where taps
 * lead. initData appends entries with id -2 to the recs and topics lists of info, which changes
 * the caller's object.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.activity.lick.recommend.ArtistActivity;
import com.quaviro.starpic.activity.lick.recommend.ExclusiveOriginalActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;
import com.quaviro.starpic.activity.lick.recommend.HotTopicActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;
import com.quaviro.starpic.activity.lick.recommend.VipBrocastActivity;
import com.quaviro.starpic.activity.lick.topic.MoreTopicsActivity;
import com.quaviro.starpic.activity.lick.topic.MyTopicAndCollectActivity;
import com.quaviro.starpic.activity.lick.topiclist.ListLickForceActivity;
import com.quaviro.starpic.activity.lick.topiclist.ListLickGodActivity;
import com.quaviro.starpic.activity.lick.topiclist.ListStarActivity;
import com.quaviro.starpic.activity.lick.topiclist.ListTopicActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.lick.HotLickHeadInfo;
import com.quaviro.starpic.entity.lick.Rank;
import com.quaviro.starpic.entity.lick.Recommend;
import com.quaviro.starpic.entity.lick.Topic;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

public class HotLickHeadView extends RelativeLayout {

    /**
     * Same value as the literal -2 used below as the id of the appended review and more entries.
     */
    private static final int MORE = -2;

    private static final String TAG = "YytAttentionHeaderView";
    private EditorRecommendView editorRecommendView;
    private MySimpleDraweeView headImageView;
    private TextView mTvHeadDesc;
    private HotLickHeadInfo info;
    /**
     * The banner object drawn last; initBannerData compares it by reference to decide whether to
     * reload the image.
     */
    private Object shownBanner;
    private GridView mGridView;
    private GridView mGridViewTopic;
    private LinearLayout mLlMyTopic;

    /**
     * Both adapters are created on the first initData and only receive new lists after that.
     */
    private CommonAdapter<Topic> hotTopicAdapter;
    private CommonAdapter<Rank> listAdapter;

    public HotLickHeadView(Context context, AttributeSet attrs, HotLickHeadInfo info) {
        super(context, attrs);
        this.info = info;
        UIUtils.inflate(R.layout.hot_lick_head_view, this, true);
        initView();
        initData();
    }

    public HotLickHeadView(Context context) {
        super(context);
    }

    public void setInfo(HotLickHeadInfo info) {
        this.info = info;
    }


    /**
     * 初始化视图
     */
    private void initView() {
        headImageView = (MySimpleDraweeView) findViewById(R.id.img_head);
        // The cast requires the header image's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (LayoutParams) headImageView.getLayoutParams();
        params.width = Utils.getScreenWidth();
        // Height is 0.414 of the screen width, so on a screen 1080 pixels wide the banner is 1080
        // by 447 pixels once the int cast drops the fraction.
        params.height = (int) ((Utils.getScreenWidth()) * 0.414f);
        headImageView.setLayoutParams(params);

        mTvHeadDesc = (TextView) findViewById(R.id.tv_head_desc);

        editorRecommendView = (EditorRecommendView) findViewById(R.id.editor_rec);

        mGridView = (GridView) findViewById(R.id.gv_list);
        mGridViewTopic = (GridView) findViewById(R.id.gv_hot_topic);
        mLlMyTopic = (LinearLayout) findViewById(R.id.ll_my_topic);

        MySimpleDraweeView iv_user_pic = (MySimpleDraweeView) findViewById(R.id.iv_user_pic);
        iv_user_pic.setImageURI(UIUtils.getUriFromResId(R.drawable.my_topic_default));
        // The picture is a fixed default image, and making it non-clickable keeps it from
        // consuming taps itself.
        iv_user_pic.setClickable(false);

        // Opens the user's topics and collections screen; it needs no data from info.
        mLlMyTopic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtils.startActivity(new Intent(UIUtils.getContext(), MyTopicAndCollectActivity.class));
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes info.ranks, the same list initListData hands to the grid
                // adapter, so the tapped cell and the rank agree.
                Rank rank = info.ranks.get(position);
                Class clazz = null;
                if (rank.type.equals("power")) {
                    clazz = ListLickForceActivity.class;
                } else if (rank.type.equals("god")) {
                    clazz = ListLickGodActivity.class;
                } else if (rank.type.equals("star")) {
                    clazz = ListStarActivity.class;
                } else if (rank.type.equals("topic")) {
                    clazz = ListTopicActivity.class;
                }
                // 未知的榜单类型不跳转
                if (clazz != null) {
                    UIUtils.startActivity(new Intent(UIUtils.getContext(), clazz));
                }
            }
        });

        headImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Unknown banner types open nothing. Every known type receives the banner link
                // under the "id" extra; the topic screen reads its id as "flag_topid_id". The web
                // page also gets the title.
                if (info.banner.type.equals("series")) {
                    intent = new Intent(UIUtils.getContext(), SeriesContentActivity.class);
                } else if (info.banner.type.equals("sole")) {
                    intent = new Intent(UIUtils.getContext(), ExclusiveOriginalActivity.class);
                } else if (info.banner.type.equals("artist")) {
                    intent = new Intent(UIUtils.getContext(), ArtistActivity.class);
                } else if (info.banner.type.equals("hotevent")) {
                    intent = new Intent(UIUtils.getContext(), HotEventActivity.class);
                } else if (info.banner.type.equals("hottopicset")) {
                    intent = new Intent(UIUtils.getContext(), HotTopicActivity.class);
                } else if (info.banner.type.equals("vuser")) {
                    intent = new Intent(UIUtils.getContext(), VipBrocastActivity.class);
                } else if (info.banner.type.equals("hottopic")) {
                    intent = new Intent(UIUtils.getContext(), TopicListActivity.class);
                    // For hottopic the link must parse as a decimal long, otherwise parseLong
                    // throws and no screen opens; the same link is still added below as the string
                    // "id" extra.
                    intent.putExtra("flag_topid_id", Long.parseLong(info.banner.link));
                } else if (info.banner.type.equals("webview")) {
                    intent = new Intent(UIUtils.getContext(), WebActivity.class);
                    intent.putExtra("title", info.banner.title);
                }
                if (intent != null) {
                    intent.putExtra("id", info.banner.link);
                    UIUtils.startActivity(intent);
                }

            }
        });
    }

    /**
     * Each step reads the current info. Repeated calls add no second sentinel entry and reload the
     * banner only when it has changed.
     */
    public void initData() {

        initBannerData();
        initRecommendData();
        initListData();
        initHotTopicData();
    }

    private void initRecommendData() {
        // An empty recs list also gets the review entry. The id check stops repeated calls from
        // appending a second review entry.
        if (info.recs.isEmpty() || info.recs.get(info.recs.size() - 1).id != -2) {
            // The id -2 is what the check above looks for on the next call.
            Recommend recommend = new Recommend();
            recommend.id = -2;
            recommend.type = "old_timey";
            recommend.title = "往期回顾";
            recommend.cover = "";
            info.recs.add(recommend);
        }
        editorRecommendView.setViewPagerData(info.recs);
    }

    private void initHotTopicData() {
        // 末尾追加“更多”项
        if (info.topics.size() >= 1) {
            if (info.topics.get(info.topics.size() - 1).id != -2) {
                Topic topic = new Topic();
                topic.id = -2;
                topic.title = "更多";
                info.topics.add(topic);
            }
        }
        if (hotTopicAdapter == null) {
            hotTopicAdapter = new CommonAdapter<Topic>(UIUtils.getContext(), R.layout.item_hot_topic) {

                @Override
                public void convert(ViewHolder helper, final Topic item) {
                    // Every cell, the more entry included, formats its title into the
                    // hot_search_placeholder_topic string.
                    helper.setText(R.id.item_topic_text, mContext.getResources()
                            .getString(R.string.hot_search_placeholder_topic, item.title));
                    // 查看更多
                    if (item.id == -2) {
                        helper.setOnClickListener(R.id.item_topic_text, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UIUtils.startActivity(new Intent(UIUtils.getContext(), MoreTopicsActivity.class));
                            }
                        });
                    } else {
                        // Ordinary topics open the topic list with their id under the same
                        // flag_topid_id key that the hottopic banner uses.
                        helper.setOnClickListener(R.id.item_topic_text, new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(UIUtils.getContext(), TopicListActivity.class);
                                intent.putExtra("flag_topid_id", item.id);
                                UIUtils.startActivity(intent);
                            }
                        });
                    }
                }
            };
            mGridViewTopic.setAdapter(hotTopicAdapter);
            hotTopicAdapter.setmDatas(info.topics);
        } else {
            hotTopicAdapter.setmDatas(info.topics);
        }
    }

    private void initBannerData() {

        // 加载图片
        if (TextUtils.isEmpty(mTvHeadDesc.getText().toString().trim()) || shownBanner != info.banner) {
            headImageView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            headImageView.setDraweeViewUrl(info.banner.cover);
            mTvHeadDesc.setText(info.banner.title);
            shownBanner = info.banner;
        }
    }

    private void initListData() {
        if (listAdapter == null) {
            listAdapter = new CommonAdapter<Rank>(UIUtils.getContext(), R.layout.item_hot_lick_list) {

                @Override
                public void convert(ViewHolder helper, Rank item) {
                    // -1 marks an unknown rank type, which shows an empty name but still loads the
                    // rank's head image.
                    int id = -1;
                    if (item.type.equals("power")) {
                        id = R.string.txt_lick_force_list;
                    } else if (item.type.equals("god")) {
                        id = R.string.txt_lick_god_list;
                    } else if (item.type.equals("star")) {
                        id = R.string.txt_star_list;
                    } else if (item.type.equals("topic")) {
                        id = R.string.txt_topic_list;
                    }
                    helper.setText(R.id.item_name, id != -1 ? UIUtils.getString(id) : "");
                    helper.setRoundImageByUrl(R.id.item_user_pic, item.headImg);
                }
            };
            mGridView.setAdapter(listAdapter);
            listAdapter.setmDatas(info.ranks);
        } else {
            // Replacing the data on the existing adapter keeps grid positions tied to the current
            // info.ranks, which the item click handler indexes.
            listAdapter.setmDatas(info.ranks);
        }
    }
}
