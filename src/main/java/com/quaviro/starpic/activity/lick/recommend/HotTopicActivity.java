/*
 * Shows a hot topic set. The id from the intent is sent to the server, and the reply is parsed
 * into a TopicsetModel. Its first topic fills a header view: title, description, up to three
 * images, like and view counts, and up to five liker avatars. The remaining topics fill a recycler
 * list. Scrolling to the end requests further pages by id, offset and size, and
 * processLoadMoreResult appends them. headInfo and basicInfo are assigned only in
 * createSuccessView, so the share and header click handlers check headInfo first. Tapping a list
 * row or the header images opens TopicListActivity for that topic.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.HotEventBasicInfo;
import com.quaviro.starpic.entity.lick.HotTopicSet;
import com.quaviro.starpic.entity.lick.TopicsetModel;
import com.quaviro.starpic.entity.lick.User;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HotTopicActivity extends MyBaseActivity<HotTopicSet> {
    private YytStarpicTitle mTitleBar;
    /**
     * Set to empty in receiveExtraData and passed to setTitleText in setTitleBar;
     * createSuccessView replaces it with the topic set title.
     */
    private String mPageTitle;//初始化时不能为null

    private View mRlParise;
    /**
     * Five liker avatar slots; when there are more users than slots, mTotalPraiseNum shows the
     * total.
     */
    private MySimpleDraweeView[] mIvParises = new MySimpleDraweeView[5];
    private TextView mLikeTv;
    private TextView mLikeTvTip;
    /**
     * Three header image slots; slots without an image get a placeholder drawable.
     */
    private MySimpleDraweeView[] mIvHeadImgs = new MySimpleDraweeView[3];
    private LinearLayout mLlHeadImgs;
    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter mAdapter;

    private TextView mDescTv;
    private long id;
    private TopicsetModel mTopicSetInfo;
    private TextView mTopTopicTv;
    private TextView mTotalPraiseNum;//当上面5个头像显示不够时
    private TextView mVisiteNumTv;
    private HotTopicSet headInfo;//头部视图信息
    /**
     * Basic block of the topic set; its id builds the share link and share key.
     */
    private HotEventBasicInfo basicInfo;

    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        mPageTitle = "";
        id = Long.parseLong(getIntent().getStringExtra("id"));
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }


    @Override
    public String getUrl() {
        return "http://papi.videoportal.example/operate/show/hottopicset.json";
    }

    @Override
    public LoadingPage.LoadResult onLoad(String result) {
        // A failed parse stores null here, and check then sees that null.
        mTopicSetInfo = Utils.parserData(result,TopicsetModel.class,null);
        return check(mTopicSetInfo);
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitleText(mPageTitle);
        mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideSoftKe(HotTopicActivity.this);
                if (headInfo != null) {
                    String  mBigCover;
                    // Uses the first header image as the share picture, or a fixed default image
                    // when the list is empty.
                    if (headInfo.images.size()>0){
                        mBigCover = headInfo.images.get(0);
                    }else {
                        mBigCover = "http://img2.imagecdn.example/img/artistApp/150710/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg";//写死默认logo
                    }
                    MenuUtils menuUtils = MenuUtils.getinstenes();
                    // Rewrites the size marker before the PicFormat conversion, e.g. a URL ending
                    // in _0x0.jpg becomes _320x0.jpg.
                    if (mBigCover.contains("_0x0")){
                        mBigCover = mBigCover.replace("_0x0", "_320x0");
                    }

                    // basicInfo is non-null here, because createSuccessView assigns it before
                    // refreshHeadContentView sets headInfo.
                    menuUtils.initPopuWindows(HotTopicActivity.this, mPageTitle, "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！", "http://m.videoportal.example/tian/topicSharePC?id=" + basicInfo.getId(),
                            PicFormat.replace0x0To640x0(mBigCover), findViewById(R.id.new_content_hot_topic), new Handler(getMainLooper()), "" + basicInfo.getId(), "tian-topic_hot");

                }
            }
        });
    }

    @Override
    public boolean checkInnerInfo() {
        // Reports missing data when there is no model, no basic block or no topics, since
        // createSuccessView reads topics.get(0).
        if(mTopicSetInfo==null||mTopicSetInfo.basic==null||mTopicSetInfo.topics==null||mTopicSetInfo.topics.size()==0){
            return true;
        }
        return false;
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_hot_topic);

        // configRecyclerView must run first, because configHeaderView adds the header to
        // mRecyclerView and configAdapter attaches the adapter to it.
        configRecyclerView(view);
        configHeaderView();

        configListener();

        configAdapter();

        //填充基本数据
        basicInfo = mTopicSetInfo.basic;
        mPageTitle = basicInfo.getTitle();
        mTitleBar.setTitleText(mPageTitle);

        refreshHeadContentView(mTopicSetInfo.topics);
        refreshFavoritesView();


        // The first topic goes to the header and the list gets the rest, e.g. with 4 topics, items
        // 1 to 3 go to the adapter; with one topic the list stays empty and increasePageNum is not
        // called.
        if(mTopicSetInfo.topics.size()>1){
            mAdapter.setmDatas(mTopicSetInfo.topics.subList(1,mTopicSetInfo.topics.size()));
            increasePageNum();
        }

        return view;
    }

    private void configAdapter() {
        // Only the first call builds and attaches the adapter; later calls just refresh the
        // existing one.
        if(mAdapter==null){
            mAdapter = new CommonRecyclerAdapter<HotTopicSet>(R.layout.item_hot_topic_public) {
                @Override
                public void convert(RecyclerViewHolder helper, HotTopicSet item) {

                    MySimpleDraweeView mSdvDefault = helper.getView(R.id.iv_default);

                    // Each row is bound from item.topic, whose user must be non-null for the nick
                    // name and avatar.
                    mSdvDefault.setDraweeViewUrl(item.topic.image);
                    helper.setText(R.id.tv_content, item.topic.description);
                    helper.setText(R.id.id_visit_num, item.topic.viewCount + "");
                    helper.setText(R.id.tv_title,item.topic.title);
                    helper.setText(R.id.user_name, item.topic.user.nickName);
                    helper.setRoundImageByUrl(R.id.head_img, item.topic.user.bigAvatar);
                }

            };
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void configListener() {
        mLikeTvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLikeTvTip.setBackgroundResource(R.drawable.like_click_action);
            }
        });

        mLlHeadImgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // headInfo is set only when the header is filled, so taps before that do nothing.
                if(headInfo!=null){
                    Intent intent = new Intent(HotTopicActivity.this, TopicListActivity.class);
                    long i = headInfo.topic.id;
                    // Passes the first topic's id as a long extra.
                    intent.putExtra("flag_topid_id", i);
                    UIUtils.startActivity(intent);
                }
            }
        });

    }

    private void configRecyclerView(View view) {
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                RequestParams params = new RequestParams();
                // Reads mTopicSetInfo.basic, so it relies on the first load having succeeded.
                params.put("id", mTopicSetInfo.basic.getId());
                params.put("offset", getOffset());
                params.put("size", getSize());
                onLoadMoreData("http://papi.videoportal.example/operate/show/topic.json", params);
            }});
        //设置条目的点击事件,位置减去头部视图
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Adapter position 1 is the first row below the header, so it maps to data index
                // 0, which is topics[1] from the first load.
                TopicListActivity.launch(HotTopicActivity.this, ((HotTopicSet) mAdapter.getmDatas().get(holder.getAdapterPosition()-1)).topic.id);
            }
        });
    }

    /**
     * 头部视图
     */
    private void configHeaderView() {
        // Inflated with a null root, so the XML root's layout params are not applied to the
        // header.
        View headView = LayoutInflater.from(this).inflate(R.layout.headerview_hot_topic, null,true);

        mTopTopicTv = (TextView) headView.findViewById(R.id.id_topic_text);
        mDescTv = (TextView) headView.findViewById(R.id.id_desc_tv);

        mIvHeadImgs[0] = (MySimpleDraweeView) headView.findViewById(R.id.id_icon_1);
        mIvHeadImgs[1] = (MySimpleDraweeView) headView.findViewById(R.id.id_icon_2);
        mIvHeadImgs[2] = (MySimpleDraweeView) headView.findViewById(R.id.id_icon_3);

        mIvParises[0] = (MySimpleDraweeView) headView.findViewById(R.id.iv_1);
        mIvParises[1] = (MySimpleDraweeView) headView.findViewById(R.id.iv_2);
        mIvParises[2] = (MySimpleDraweeView) headView.findViewById(R.id.iv_3);
        mIvParises[3] = (MySimpleDraweeView) headView.findViewById(R.id.iv_4);
        mIvParises[4] = (MySimpleDraweeView) headView.findViewById(R.id.iv_5);

        mRlParise = headView.findViewById(R.id.rl_parise);
        mLlHeadImgs = (LinearLayout) headView.findViewById(R.id.ll_head_imgs);

        mLikeTv = (TextView) headView.findViewById(R.id.id_like_num);
        mTotalPraiseNum = (TextView) headView.findViewById(R.id.id_total_praise_num);

        mLikeTvTip = (TextView) headView.findViewById(R.id.id_like_num_tip);
        mVisiteNumTv = (TextView) headView.findViewById(R.id.id_visit_num);

        mRecyclerView.addHeaderView(headView);
    }

    @Override
    protected void processLoadMoreResult(List<HotTopicSet> infoList) {
        super.processLoadMoreResult(infoList);

        // A null or empty page shows a toast and adds nothing; a non-empty page is appended and
        // advances the page counter.
        if(infoList!=null&&infoList.size()>0){
            mAdapter.addmDatas(infoList);
            increasePageNum();
        }else{
            ToastUtils.showToast("没有更多数据了!");
        }
        // Ends the loading-more state in both branches.
        mRecyclerView.finishLoadingMore();
    }


    private void refreshHeadContentView(ArrayList<HotTopicSet> topics) {
        // topics is non-empty here, since checkInnerInfo rejects an empty list.
        headInfo = topics.get(0);
        //填充第一个加载头视图信息
        mDescTv.setText(headInfo.topic.description);
        mTopTopicTv.setText(headInfo.topic.title);
        mLikeTv.setText(""+headInfo.topic.favoritesCount);
        mVisiteNumTv.setText("" + headInfo.topic.viewCount);

        // With 2 images, slots 0 and 1 show them and slot 2 shows the placeholder drawable.
        for(int i=0;i<mIvHeadImgs.length;i++){
            if(i>=(headInfo.images.size())){
                mIvHeadImgs[i].setDraweeViewResId(R.drawable.exclamatory_big);
            }else {
                //是否是gif动图
                mIvHeadImgs[i].setAutoPlayAnimations(false);
                // Animations are disabled and a GIF marker is shown only when the URL ends in
                // .gif.
                mIvHeadImgs[i].setIsShowGifIdentify(headInfo.images.get(i).endsWith(".gif"));
                //根据屏幕的密度进行自适应
                mIvHeadImgs[i].setmTargetImageSize(UIUtils.dip2px(100));
                //这个属于 下载下来的大图的质量太大,解码的时候太耗时,对图片进行压缩,所以必须在解码之前设置
                mIvHeadImgs[i].setResizeOptions(new ResizeOptions(UIUtils.dip2px(100), UIUtils.dip2px(100)));
                mIvHeadImgs[i].setDraweeViewUrl(headInfo.images.get(i));
            }
        }
    }

    private void refreshFavoritesView() {
        //填充喜欢的数据
        if(headInfo.users==null||headInfo.users.size()==0){
            mRlParise.setVisibility(View.GONE);
            return;
        }
        // The count appears only when users outnumber the five slots: 7 users shows 7 and fills
        // all slots, while 3 users hides the count and slots 3 and 4.
        if(headInfo.users.size()>mIvParises.length){
            mTotalPraiseNum.setText(""+headInfo.users.size());
            mTotalPraiseNum.setVisibility(View.VISIBLE);
        }else{
            mTotalPraiseNum.setVisibility(View.GONE);
        }
        for (int i = 0, count = mIvParises.length; i < count; i++) {
            if (i >= headInfo.users.size()) {
                mIvParises[i].setVisibility(View.GONE);
            } else {
                User user = headInfo.users.get(i);
                mIvParises[i].setVisibility(View.VISIBLE);
                mIvParises[i].setRoundDraweeViewUrl(user.bigAvatar);
            }
        }
    }

}
