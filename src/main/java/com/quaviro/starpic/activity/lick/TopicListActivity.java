/*
 * Shows one topic: a header with the cover image, the starter's avatar and nickname, view, post
 * and favorite counts and up to five favoriting users, above a paged list of the topic's posts.
 * onLoad parses the header into mHeadInfo. createSuccessView then finds the views, wires the
 * listeners, fills the header and asks for the first page of posts. maxId is the paging cursor
 * shared by the load, refresh and result methods: 0 means the first page, anything else is the id
 * of the last post shown. Title-bar and per-post menus call the topic and post endpoints to
 * favorite, delete, pin, report or change the background, and patch mHeadInfo and the adapter list
 * in place on success. EventBus events from other screens trigger reloads or drop a deleted post.
 */
package com.quaviro.starpic.activity.lick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicBigPicActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.lick.topic.PublishTopicActivity;
import com.quaviro.starpic.adapter.TopicListCommonAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.BaseOptionDialog;
import com.quaviro.starpic.dialog.ConsumerOptionDialog;
import com.quaviro.starpic.dialog.PublisherOptionDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.entity.lick.TopicListHeadInfo;
import com.quaviro.starpic.entity.lick.TopicListPostListInfo;
import com.quaviro.starpic.entity.lick.User;
import com.quaviro.starpic.entity.lick.UserType;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.NotificationUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.hackyview.Image;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @类描述：话题 详情页
 */
public class TopicListActivity extends MyBaseActivity<TopicListPostListInfo> {
    public static final String TAG = TopicListActivity.class.getSimpleName();

    /**
     * Intent extra key under which mHeadInfo is handed to the settings and detail screens opened
     * from topicListSetting.
     */
    public static final String HEAD_INFO = "head_info";

    private DogRefreshLayout mRefreshLayout;
    private ExRecyclerView mRecyclerView;

    private View mHeaderView;

    private RelativeLayout mRlRoot;
    private TextView mTvUserName;
    private TextView mTvBrowseNumber;
    private TextView mTvTalkNumber;
    private TextView mTvCollectNumber;
    private TextView mTvMessages;
    private MySimpleDraweeView mIvHeadImg;
    /**
     * Five avatar slots in the header, filled in list order by addFavoriteUsers; the array length
     * is also the threshold at which refreshHeadFavorites shows the total favorite count.
     */
    private MySimpleDraweeView[] mIvs = new MySimpleDraweeView[5];
    private MySimpleDraweeView mIvUserIcon;
    private TextView mTvTopicDesc;
    private ImageView mIvHeadVipIcon;
    private ImageView mIvCollect;
    private LinearLayout mLlPublishTopic;
    private YytStarpicTitle mTitleBar;

    private TopicListCommonAdapter mAdapter;

    private TopicListHeadInfo mHeadInfo;

    /**
     * Paging cursor: 0 requests the first page and makes processLoadMoreResult replace the list; a
     * nonzero value is the id of the last loaded post and makes results append.
     */
    private long maxId = 0;

    /**
     * Topic id read from the launch intent, or -1 when the extra is absent; it is sent as "id" for
     * the header query and as "topicId" for every other request.
     */
    private long topicId;

    /**
     * Edge length in pixels for the cropped background, converted from 119dp; used for both
     * outputX and outputY.
     */
    private int crop = UIUtils.dip2px(119);
    /**
     * File the system cropper writes into and the background upload reads from; its name is fixed
     * once in receiveExtraData.
     */
    private File headImgTempFile;

    /**
     * Request codes for the two-step background change: 1 for the gallery pick, 2 for the crop
     * result, both handled in onActivityResult.
     */
    public static final int SET_BG_SETUP_1 = 1;
    public static final int SET_BG_SETUP_2 = 2;

    /**
     * Both launch variants store the id under "flag_topid_id", the same key receiveExtraData
     * reads; this one does not expect a result, the next one passes requestCode so the caller gets
     * one.
     */
    public static void launch(Activity from, long topicId) {
        Intent intent = new Intent(from, TopicListActivity.class);
        intent.putExtra("flag_topid_id", topicId);
        from.startActivity(intent);
    }

    public static void launch(Activity from, long topicId, int requestCode) {
        Intent intent = new Intent(from, TopicListActivity.class);
        intent.putExtra("flag_topid_id", topicId);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and is undone in onDestroy; while registered,
        // events on the default bus reach onEventMainThread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        // The current time in milliseconds goes into the name, giving each instance its own path
        // such as tmp_pic_<millis>.jpg under FileUtil.TEMP_IMG_PATH.
        headImgTempFile = new File(FileUtil.TEMP_IMG_PATH + File.separator + "tmp_pic_" + System.currentTimeMillis()
                + ".jpg");
        topicId = getIntent().getLongExtra("flag_topid_id", -1);
    }

    /**
     * Tells refreshView whether to refetch the post list after a header reload: pull-to-refresh
     * and the publish event set it true, while the background change and the settings-update event
     * set it false so only the header redraws.
     */
    private boolean isLoadListData;

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        // Parses the header response into mHeadInfo; check decides the load result from it.
        mHeadInfo = Utils.parserData(responseString, TopicListHeadInfo.class, null);

        LoadingPage.LoadResult result = check(mHeadInfo);

        // On any result other than success or refreshview, the settings icon is hidden on the UI
        // thread, because topicListSetting relies on isInitiator, which throws when mHeadInfo or
        // its user is missing.
        if (result.getValue() != LoadingPage.LoadResult.success.getValue()
                && result.getValue() != LoadingPage.LoadResult.refreshview.getValue()) {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (getTitleBar() != null)
                        getTitleBar().getRightImage().setVisibility(View.GONE);
                }
            });
        }

        return result;
    }

    @Override
    public boolean checkInnerInfo() {
        // True when the header or its starting user is null; initView, refreshHeadView and
        // isInitiator all dereference both.
        return mHeadInfo == null || mHeadInfo.user == null;
    }

    /**
     * On a reload the header is always redrawn; the post list is requested again only when
     * isLoadListData is set, so a background change does not reset the list.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        refreshHeadView();
        if (isLoadListData)
            getListDataFromNet();

    }

    @Override
    public View createSuccessView() {
        // The order matters: initView finds the views and builds the header before initListener
        // attaches to them and refreshHeadView fills them, and the final getListDataFromNet runs
        // with maxId 0 to fetch the first page.
        View mRootView = UIUtils.inflate(R.layout.activity_topic_list);
        initView(mRootView);
        initListener();
        refreshHeadView();
        getListDataFromNet();
        return mRootView;
    }

    @Override
    public String getUrl() {
        // Endpoint for the topic header, queried with the parameters from getRequestParams.
        return "http://papi.musicapp.example/topic/show.json";
    }

    @Override
    public void setTitleBar() {
        // The title starts empty and receives the topic title in refreshHeadView.
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText("");

        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right icon opens topicListSetting, which shows the publisher or the consumer dialog
        // depending on who is logged in.
        mTitleBar.setRightImageAndClick(R.drawable.setting_black_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicListSetting();
            }
        });
    }

    public void initView(View mRootView) {

        mLlPublishTopic = (LinearLayout) mRootView.findViewById(R.id.ll_publish_topic);

        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.recycler_view);

        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);

        initHeaderView();

        // Records the topic id with its current post count; mHeadInfo must already be parsed,
        // which holds because createSuccessView runs after onLoad.
        StarpicApp.recordReadCount(mHeadInfo.id, mHeadInfo.postCount);
    }

    private void initHeaderView() {
        mHeaderView = UIUtils.inflate(R.layout.list_topic_list_head);

        mRlRoot = (RelativeLayout) mHeaderView.findViewById(R.id.rl_root);

        mIvHeadImg = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_zoom_head);
        // The cover fills the screen width at 70% of it in height, for example 1080 px wide gives
        // 756 px tall; accordingDescHeightResetRootHeight uses the same factor.
        mIvHeadImg.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getScreenWidth(),
                (int) (Utils.getScreenWidth() * 0.7f)));

        mTvUserName = (TextView) mHeaderView.findViewById(R.id.tv_user_name);
        mTvBrowseNumber = (TextView) mHeaderView.findViewById(R.id.tv_browse_number);
        mTvTalkNumber = (TextView) mHeaderView.findViewById(R.id.tv_talk_number);
        mTvCollectNumber = (TextView) mHeaderView.findViewById(R.id.tv_collect_number);
        mTvMessages = (TextView) mHeaderView.findViewById(R.id.tv_messages);
        mTvTopicDesc = (TextView) mHeaderView.findViewById(R.id.tv_topic_desc);

        // iv_1 to iv_5 map to indices 0 to 4, the order addFavoriteUsers fills them in.
        mIvs[0] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_1);
        mIvs[1] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_2);
        mIvs[2] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_3);
        mIvs[3] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_4);
        mIvs[4] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_5);

        mIvUserIcon = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_user_icon);

        mIvHeadVipIcon = (ImageView) mHeaderView.findViewById(R.id.iv_head_vip_icon);
        mIvCollect = (ImageView) mHeaderView.findViewById(R.id.iv_collect);
    }

    private void refreshHeadView() {
        // Redraws the whole header: title, cover and starter avatar, then the body, the favorite
        // slots, and a one-time height adjustment after the next layout.
        mTitleBar.setTitleText(mHeadInfo.title);

        mIvHeadImg.setProgressBar(null);
        mIvHeadImg.setDraweeViewUrl(mHeadInfo.image);

        mIvUserIcon.setRoundDraweeViewUrl(mHeadInfo.user.bigAvatar);

        refreshHeadBody();
        refreshHeadFavorites();
        accordingDescHeightResetRootHeight();
    }

    /**
     * @方法描述：刷新表头的消息
     * @return void
     */
    private void refreshHeadBody() {

        // The collect icon mirrors mHeadInfo.favorited; an empty or null description is replaced
        // by a placeholder sentence, since TextUtils.isEmpty accepts null.
        mIvCollect.setImageResource(mHeadInfo.favorited ? R.drawable.collect_down : R.drawable.collect_up);
        mTvTopicDesc.setText((TextUtils.isEmpty(mHeadInfo.description) ? "他(她)还没有说点什么..."
                : mHeadInfo.description));
        mIvHeadVipIcon.setVisibility(mHeadInfo.user.type == UserType.VIP_USER ? View.VISIBLE : View.GONE);

        mTvBrowseNumber.setText("" + mHeadInfo.viewCount);
        mTvTalkNumber.setText("" + mHeadInfo.postCount);

        mTvCollectNumber.setText("" + mHeadInfo.favoritesCount);

        // 昵称长度最长为8个汉字
        String nickName;
        // Nicknames longer than 8 UTF-16 characters are cut to the first 8 plus "..."; a
        // 10-character name shows 8 characters and the ellipsis, one of 8 or fewer is shown
        // unchanged.
        if (mHeadInfo.user.nickName.length() > 8) {
            nickName = mHeadInfo.user.nickName.substring(0, 8) + "...";
        } else {
            nickName = mHeadInfo.user.nickName;
        }

        mTvUserName.setText(nickName);
    }

    /**
     * @方法描述：刷新表头的粉丝量
     * @return void
     */
    private void refreshHeadFavorites() {
        // With no favorite-user list the slots and the count label keep whatever they showed
        // before.
        if (mHeadInfo.favoriteUsers == null)
            return;

        // The total count label appears only when at least five users are listed, that is when
        // every slot is filled; for example 5 users with favoritesCount 37 shows "37". Otherwise
        // it becomes INVISIBLE, keeping its space in the layout.
        if (mHeadInfo.favoriteUsers.size() >= mIvs.length) {
            mTvMessages.setText("" + mHeadInfo.favoritesCount);
            mTvMessages.setVisibility(View.VISIBLE);
        } else
            mTvMessages.setVisibility(View.INVISIBLE);

        addFavoriteUsers(mIvs, mHeadInfo);
    }

    /**
     * @方法描述：根据描述文字的高度和头图的高度重新设置布局的高度
     * @return void
     */
    private void accordingDescHeightResetRootHeight() {
        // The description's measured height is known only after layout, so the work waits for the
        // next global layout and removes the listener first so it runs once per call; the root
        // height becomes description height plus 0.7 of screen width, for example 120 + 756 = 876
        // px on a 1080 px screen.
        mRlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRlRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = mRlRoot.getLayoutParams();
                params.height = mTvTopicDesc.getMeasuredHeight() + (int) (Utils.getScreenWidth() * 0.7f);
                mRlRoot.setLayoutParams(params);
            }
        });
    }

    /**
     * @方法描述：用收藏用户的头像填充控件，多余的控件隐藏
     * @param draweeViews
     * @param headInfo
     */
    private void addFavoriteUsers(MySimpleDraweeView[] draweeViews, TopicListHeadInfo headInfo) {
        // Slots beyond the number of users are set GONE and users past the fifth are not shown;
        // with 3 users, indices 0 to 2 show avatars and 3 and 4 disappear.
        int widgets = draweeViews.length;
        int users = headInfo.favoriteUsers.size();

        for (int i = 0; i < widgets; i++) {
            if (i >= users) {
                draweeViews[i].setVisibility(View.GONE);
            } else {
                // Declared final so each slot's click listener keeps the user of that slot.
                final User user = headInfo.favoriteUsers.get(i);
                draweeViews[i].setVisibility(View.VISIBLE);
                draweeViews[i].setRoundDraweeViewUrl(user.bigAvatar);
                draweeViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processFavoriteUserClickEvent(user);
                    }
                });
            }
        }
    }

    /**
     * @方法描述：处理收藏（关注了）的用户点击事件，进入到主页
     * @return void
     */
    private void processFavoriteUserClickEvent(User user) {
        // Tapping your own avatar does nothing; any other user's home page opens with 1 for a
        // regular user and 2 for a VIP.
        if (user.uid != LoginUtils.getInstance().getUID()) {
            int i = !isVip(user) ? 1 : 2;
            HomeOtherActivity.launch(this, user.uid, i);
        }
    }

    public void initListener() {

        // Same rule for the starter's avatar: ignored when the logged-in user started the topic,
        // otherwise opens their home page with 1 or 2 by VIP status.
        mIvUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInitiator()) {
                    int i = !isVip(mHeadInfo.user) ? 1 : 2;
                    HomeOtherActivity.launch(TopicListActivity.this, mHeadInfo.user.uid, i);
                }
            }
        });

        mLlPublishTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishTopicActivity.launch(TopicListActivity.this, topicId, mHeadInfo.title);
            }
        });

        // The current favorited flag picks the delete or add endpoint; collectTopic flips the flag
        // and counts only after the request succeeds.
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadInfo.favorited)
                    collectTopic("http://papi.musicapp.example/topic/favorites/delete.json");
                else
                    collectTopic("http://papi.musicapp.example/topic/favorites/add.json");
            }
        });

        // Pull-to-refresh resets the cursor to the first page and sets isLoadListData, so
        // refreshView fetches the post list again once the header reloads.
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void refreshing() {
                maxId = 0;
                isLoadListData = true;
                mLayout.baseLoadResultToChangeStatusAndPage();
            }

            @Override
            public void completeRefresh() {
            }
        });

        // The header occupies recycler position 0, so every adapter position is one more than its
        // index in mAdapter's list; this is why click handlers subtract 1 and removals notify
        // index + 1.
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addHeaderView(mHeaderView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {

            @Override
            public void loadingMoreData() {
                // The next page is keyed on the id of the last post held; an empty list falls back
                // to 0 and so requests the first page.
                if (mAdapter.getmDatas().size() == 0) {
                    maxId = 0;
                } else {
                    maxId = mAdapter.getmDatas().get(mAdapter.getmDatas().size() - 1).id;
                }

                getListDataFromNet();
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerViewHolder holder) {

                // Subtracting 1 skips the header row to reach the post's list index.
                TopicListPostListInfo data = mAdapter.getmDatas().get(holder.getAdapterPosition() - 1);

                PostDetailActivity.launch(TopicListActivity.this, data.id, mHeadInfo.user.uid, topicId, mHeadInfo.title);
            }
        });

        mAdapter = new TopicListCommonAdapter(UIUtils.getContext(), R.layout.item_topic_list_ninegridlayout);
        mAdapter.setOnTopicItemListener(new TopicListCommonAdapter.OnTopicItemListener() {
            @Override
            public void onImageClick(List<Image> urls, int position) {
                // The viewer receives the post's whole image list and the tapped index; the cast
                // to Serializable throws ClassCastException unless the list implementation is
                // serializable.
                Intent intent = new Intent(UIUtils.getContext(), PicBigPicActivity.class);
                intent.putExtra("images", (Serializable) urls);
                intent.putExtra("position", position);
                UIUtils.startActivity(intent);
            }

            @Override
            public void onMoreClick(RecyclerViewHolder helper) {
                // Converts the adapter position to the list index, as in the item click handler.
                itemMoreSetting(helper.getAdapterPosition() - 1);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * @方法描述：首页数据替换列表，加载更多数据追加到列表
     * @return void
     */
    @Override
    protected void processLoadMoreResult(List<TopicListPostListInfo> infoList) {
        // A non-empty page replaces the list when maxId is 0 and is appended otherwise. An empty
        // page shows the no-more-data toast only for later pages, so an empty first page stays
        // silent. Both the load-more footer and the pull-to-refresh indicator are stopped in every
        // case.
        if (infoList != null && infoList.size() > 0) {
            if (maxId == 0) {
                mAdapter.setmDatas(infoList);
            } else {
                mAdapter.addmDatas(infoList);
            }
        } else {
            if (maxId != 0) {
                ToastUtils.showToast("没有更多数据了!");
            }
        }
        mRecyclerView.finishLoadingMore();
        mRefreshLayout.finishRefreshing();
    }

    @Override
    public RequestParams getRequestParams() {
        // The header query sends only the topic id.
        RequestParams params = new RequestParams();
        params.put("id", topicId);

        return params;
    }

    private void getListDataFromNet() {
        // Post page request: topic id, the maxId cursor and page size AppConstants.DATA_LOAD_SIZE;
        // processLoadMoreResult reads the same maxId to decide between replacing and appending.
        RequestParams params = new RequestParams();
        params.put("topicId", topicId);
        params.put("maxId", maxId);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        onLoadMoreData("http://papi.musicapp.example/topic/posts/list.json", params);
    }

    private void itemMoreSetting(final int position) {

        final MenuUtils menuUtils = MenuUtils.getinstenes();

        // The share popup gets a title, the post's description, a share link carrying the post id,
        // the first image's URL passed through PicFormat.replace0x0To640x0, an anchor view and a
        // main-looper Handler; images.get(0) requires the post to have at least one image.
        menuUtils.initPopuWindows(this, "分享话题", mAdapter.getmDatas().get(position).description,
                "http://beta.musicapp.example:8108/tian/topicDetails?id=" + mAdapter.getmDatas().get(position).id,
                PicFormat.replace0x0To640x0(mAdapter.getmDatas().get(position).images.get(0).url),
                findViewById(R.id.new_content_TopicList), new Handler(getMainLooper()), mAdapter.getmDatas().get(position).id + "",
                "tian-topic_detail");

        // The topic starter gets pin and delete actions on each post; anyone else gets report.
        if (isInitiator()) {
            menuUtils.addDigest();
            menuUtils.addDelete();
        } else {
            menuUtils.addInform();
        }

        // 弹出菜单上的点击事件
        menuUtils.setOnExtraBtnClickListener(new MenuUtils.DefaultOnExtraBtnClickListener() {
            @Override
            public void onDeleteClickListener() {
                super.onDeleteClickListener();
                menuUtils.dismissPopup();
                // The list index captured when the menu opened is the one deleted or pinned, so
                // the list must not shift while the popup is open.
                sendDeleteRequest(position);
            }

            @Override
            public void onDegistClickListener() {
                super.onDegistClickListener();
                menuUtils.dismissPopup();
                sendTopRequest(position);
            }

            @Override
            public void onInformClickListener() {
                super.onInformClickListener();
                menuUtils.dismissPopup();

                // Reporting a post sends only its id to the post complaint endpoint.
                RequestParams params = new RequestParams();
                params.put("postId", mAdapter.getmDatas().get(position).id);
                sendInformRequest(params, "http://papi.musicapp.example/topic/posts/complaint.json");
            }
        });
    }

    private void sendDeleteRequest(final int dataPosition) {
        RequestParams params = new RequestParams();
        params.put("postId", mAdapter.getmDatas().get(dataPosition).id);

        HttpClients.post(UIUtils.getContext(), "http://papi.musicapp.example/topic/posts/delete.json", params,
                new AbstractJsonResponseRequest(false, TopicListActivity.this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        JSONObject response = JSONObject.parseObject(responseString);

                        // Because && binds tighter than ||, success means "success" is present and
                        // true, or "rs" equals 200; getIntValue yields 0 for a missing key.
                        // {"rs":200} passes, {"success":false,"rs":500} does not, and other
                        // replies are ignored.
                        if (response.getBoolean("success") != null && response.getBoolean("success")
                                || response.getIntValue("rs") == 200) {
                            ToastUtils.showToast("删除成功");
                            // The row is removed from the list at its index and notified at index
                            // + 1 for the header; postCount is then lowered and the header redrawn
                            // so the post count matches.
                            mAdapter.getmDatas().remove(dataPosition);

                            mAdapter.notifyItemRemoved(dataPosition + 1);
                            mHeadInfo.postCount--;
                            refreshHeadView();
                        }
                    }
                });
    }

    /**
     * @方法描述：置顶网络请求
     * @return void
     */
    private void sendTopRequest(final int position) {
        RequestParams params = new RequestParams();

        params.put("topicId", topicId);
        params.put("postId", mAdapter.getmDatas().get(position).id);

        HttpClients.post(UIUtils.getContext(), "http://papi.musicapp.example/topic/posts/top.json", params, new AbstractJsonResponseRequest(false, this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JSONObject object = JSONObject.parseObject(responseString);

                if (object.getBoolean("success") != null && object.getBoolean("success")
                        || object.getIntValue("rs") == 200) {
                    ToastUtils.showToast("置顶成功");

                    // A pinned post is marked top and moved to the front; pinning index 3 shifts
                    // items 0 to 2 down to 1 to 3, so the whole list is redrawn rather than a
                    // single row.
                    TopicListPostListInfo info = mAdapter.getmDatas().get(position);
                    info.top = true;
                    mAdapter.getmDatas().remove(position);
                    mAdapter.getmDatas().add(0, info);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast("置顶失败");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The pick result passes its Uri to the cropper, and the crop
        // result's image is read from headImgTempFile rather than from data, which is only checked
        // for null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SET_BG_SETUP_1:
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());// 开始对图片进行裁剪处理
                }
                break;
            case SET_BG_SETUP_2:
                if (data != null) {

                    // The upload list holds one FileItem whose file and true paths both point at
                    // the cropped temp file.
                    final ArrayList<FileItem> listItem = new ArrayList<FileItem>();
                    FileItem fileItem = new FileItem();
                    fileItem.setFilePath(headImgTempFile.getAbsolutePath());
                    fileItem.setTruePath(headImgTempFile.getAbsolutePath());
                    listItem.add(fileItem);

                    // Kept for the completion callback, which deletes the temp file after the
                    // background request.
                    final File tempFile = new File(headImgTempFile.getAbsolutePath());
                    // 没有其他上传任务时才开始上传
                    if (UploadManager.getInstance().setUploadFileItems(listItem)) {

                        // Each finished file is stored in the manager's upload list under its
                        // index and the notification shows files done against the total; an error
                        // clears the list and jobs. When every file completes,
                        // processSetBgUploadCompleteEvent sets the background. If another upload
                        // is running, a tip dialog is shown instead.
                        UploadManager.getInstance().setOneListener(new UploadManager.UploadOneCompleteListener() {

                            @Override
                            public void onUploadComplete(Object object, int index) {
                                UploadManager.getInstance().getUploadList().put(index, (UploadItem) object);
                                NotificationUtil.getInstance().sendMessage(listItem.size(),
                                        UploadManager.getInstance().getUploadList().size());
                            }

                            @Override
                            public void onUploadError(UploadManager uploadManager) {
                                uploadManager.getUploadList().clear();
                                uploadManager.deleteAllJob();
                                NotificationUtil.getInstance().showNomalNotification("上传失败");
                                StarpicApp.getInstance().showShortToast("上传失败");
                            }
                        }).setListener(new UploadManager.UploadCompleteListener() {
                            @Override
                            public void onUploadComplete(UploadManager object) {
                                processSetBgUploadCompleteEvent(object, tempFile);
                            }
                        }).uploadStarted();
                    } else {
                        processUploadingDialog();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * @方法描述：背景图上传完成后，把图片设置为话题背景
     * @return void
     */
    private void processSetBgUploadCompleteEvent(final UploadManager object, final File tempFile) {
        RequestParams params = new RequestParams();

        params.put("id", topicId);

        // An empty upload list means nothing was stored, so the request is abandoned with a
        // failure toast.
        if (UploadManager.getInstance().getUploadList().size() == 0) {
            ToastUtils.showToast("上传失败");
            return;
        }

        // The uploaded path stored at index 0, the only file queued, becomes the new background
        // image.
        params.put("image", UploadManager.getInstance().getUploadList().get(0).path);

        // Both outcomes delete the temp file and clear the manager's list and jobs so later
        // uploads can start. Success reloads only the header, with isLoadListData false, to show
        // the new cover.
        HttpClients.post(this, "http://papi.musicapp.example/topic/bg/set.json", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                NotificationUtil.getInstance().showNomalNotification("上传失败");
                if (tempFile.delete()) {
                    Loger.d("tempFile被删除");
                }

                object.getUploadList().clear();
                object.deleteAllJob();

                ToastUtils.showToast("设置失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                NotificationUtil.getInstance().showNomalNotification("上传成功");
                if (tempFile.delete()) {
                    Loger.d("tempFile被删除");
                }

                object.getUploadList().clear();
                object.deleteAllJob();

                ToastUtils.showToast("设置成功");

                isLoadListData = false;
                mLayout.baseLoadResultToChangeStatusAndPage();
            }
        });
    }

    private void processUploadingDialog() {
        // Single-button notice telling the user another upload is running; its confirm button only
        // dismisses it.
        final BaseDialog mTipDlg = new TipDialog(TopicListActivity.this, R.style.my_tip_dialog, null, "还有其他上传任务，请稍后在设置背景哦！");
        mTipDlg.show();
        mTipDlg.setCancelable(true);
        mTipDlg.setSingleBtn(true);
        mTipDlg.setSingleTv("确定");
        mTipDlg.setTitle("注意");
        mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTipDlg.dismiss();
            }
        });
    }

    public void startPhotoZoom(Uri uri) {
        // 调用系统的裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // Asks for a square 1:1 crop of crop by crop pixels, written to headImgTempFile through
        // the output extra; the result comes back as SET_BG_SETUP_2.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("output", Uri.fromFile(headImgTempFile));// 裁剪后保存到文件中
        intent.putExtra("return-data", true);

        // If starting the crop fails, for example when no app handles the action, a failure toast
        // is shown instead.
        try {
            startActivityForResult(intent, SET_BG_SETUP_2);
        } catch (Exception e) {
            ToastUtils.showToast("设置失败");
        }
    }

    /**
     * @方法描述：话题编辑设置
     * @return void
     */
    private void topicListSetting() {
        final BaseOptionDialog mDialog;

        // The starter gets the publisher dialog with settings, background and delete-topic
        // options; anyone else gets the consumer dialog with detail and report.
        if (isInitiator()) {
            mDialog = new PublisherOptionDialog(TopicListActivity.this, R.style.my_tip_dialog, true,
                    R.layout.dialog_publisher, 1, Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.setmOnOptionClickListener(new BaseOptionDialog.OnOptionClickListener() {
                @Override
                public void clickView(int id) {
                    switch (id) {

                    case R.id.btn_setting: {
                        Intent intent = new Intent(TopicListActivity.this, TopicListSettingActivity.class);
                        intent.putExtra(TopicListActivity.HEAD_INFO, mHeadInfo);
                        UIUtils.startActivity(intent);

                        break;
                    }
                    case R.id.btn_set_bg: {
                        // Opens the gallery picker for images; the picked Uri arrives in
                        // onActivityResult as SET_BG_SETUP_1.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, SET_BG_SETUP_1);

                        break;
                    }
                    case R.id.btn_delete: {
                        RequestParams params = new RequestParams();
                        // Topic delete sends the id as a string through params.add, unlike the
                        // other requests, which use put.
                        params.add("id", String.valueOf(topicId));
                        HttpClients.post(UIUtils.getContext(), "http://papi.musicapp.example/topic/delete.json", params,
                                new TextHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        JSONObject object = JSONObject.parseObject(responseString);

                                        if (object.getBoolean("success") != null && object.getBoolean("success")
                                                || object.getIntValue("rs") == 200) {
                                            ToastUtils.showToast("删除成功");

                                            // After a confirmed delete the screen closes and
                                            // DELETE_MY_TOPIC is posted with the topic id so
                                            // subscribers can drop the topic.
                                            finish();

                                            EventBus.getDefault().post(
                                                    new CommonEvents<Long>("DELETE_MY_TOPIC", topicId));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                            Throwable throwable) {
                                        ToastUtils.showToast("删除失败");
                                    }
                                });

                        break;
                    }
                    }
                    // The dialog is dismissed after any option, including ids no case handles.
                    mDialog.dismiss();
                }
            });
        } else {
            mDialog = new ConsumerOptionDialog(TopicListActivity.this, R.style.my_tip_dialog, true,
                    R.layout.dialog_consumer, 1, Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.setmOnOptionClickListener(new BaseOptionDialog.OnOptionClickListener() {

                @Override
                public void clickView(int id) {
                    switch (id) {

                    case R.id.btn_see_detail: {

                        Intent intent = new Intent(TopicListActivity.this, TopicListDetailActivity.class);
                        intent.putExtra(TopicListActivity.HEAD_INFO, mHeadInfo);
                        UIUtils.startActivity(intent);

                        break;
                    }
                    case R.id.btn_inform: {
                        RequestParams params = new RequestParams();
                        // Reporting the topic sends its id to the topic complaint endpoint.
                        params.put("topicId", topicId);
                        sendInformRequest(params, "http://papi.musicapp.example/topic/complaint.json");
                        break;
                    }
                    }
                    mDialog.dismiss();
                }
            });
        }

        mDialog.show();
    }

    /**
     * @方法描述：收藏或取消收藏话题
     * @return void
     */
    private void collectTopic(String url) {
        RequestParams params = new RequestParams();

        params.put("topicId", topicId);

        HttpClients.post(UIUtils.getContext(), url, params, new AbstractJsonResponseRequest(false, TopicListActivity.this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                // The list is created on demand so the add path below can insert into it.
                if (mHeadInfo.favoriteUsers == null)
                    mHeadInfo.favoriteUsers = new ArrayList<User>();

                // The branch follows the state before the toggle. Adding flips the flag, raises
                // the count and puts the current user's avatar first so slot 0 shows them.
                // Removing flips the flag, lowers the count and removes the entry with the user's
                // uid, the last match if there are several. TOPIC_LIST_COLLECT_OPERTE is then
                // posted and the header body and slots redrawn.
                if (!mHeadInfo.favorited) {
                    mIvCollect.setImageResource(R.drawable.collect_down);
                    ToastUtils.showToast("收藏成功");

                    mHeadInfo.favorited = !mHeadInfo.favorited;
                    mHeadInfo.favoritesCount++;

                    User newFavorite = new User();
                    newFavorite.uid = LoginUtils.getInstance().getUID();
                    newFavorite.bigAvatar = LoginUtils.getInstance().getUSpic();

                    mHeadInfo.favoriteUsers.add(0, newFavorite);
                } else {
                    mIvCollect.setImageResource(R.drawable.collect_up);
                    ToastUtils.showToast("取消收藏!");

                    mHeadInfo.favorited = !mHeadInfo.favorited;
                    mHeadInfo.favoritesCount--;

                    User removeUser = null;
                    for (User user : mHeadInfo.favoriteUsers) {
                        if (user.uid == LoginUtils.getInstance().getUID()) {
                            removeUser = user;
                        }
                    }

                    if (removeUser != null) {
                        mHeadInfo.favoriteUsers.remove(removeUser);
                    }
                }
                EventBus.getDefault().post(new CommonEvents<Long>("TOPIC_LIST_COLLECT_OPERTE", topicId));

                refreshHeadBody();
                refreshHeadFavorites();
            }
        });
    }

    /**
     * @方法描述：发送举报请求
     * @return void
     */
    private void sendInformRequest(RequestParams params, String url) {
        // Report result: the success check is the same as for delete; on failure, the server's
        // display_message is shown when the body parses to a JSON object.
        HttpClients.post(UIUtils.getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);

                if (object.getBoolean("success") != null && object.getBoolean("success")
                        || object.getIntValue("rs") == 200) {
                    ToastUtils.showToast("举报成功");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                JSONObject object = JSONObject.parseObject(responseString);
                if (object != null) {
                    String msg = object.getString("display_message");

                    ToastUtils.showToast(msg);
                }
            }
        });

    }

    /**
     * The first two events are matched, ignoring case, on the string form of the event result, and
     * DELETE_POST on the event name. A publish waits 300 ms, resets the cursor, raises postCount
     * and reloads header then list. A settings update reloads only the header. Both reloads are
     * skipped while mLayout is null.
     */
    public void onEventMainThread(CommonEvents event) {
        if ("PUBLISH_TOPIC_SUCCESS".equalsIgnoreCase(event.getEventsResult() + "")) {
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maxId = 0;
                    mHeadInfo.postCount++;
                    if (mLayout != null) {
                        isLoadListData = true;
                        mLayout.baseLoadResultToChangeStatusAndPage();
                    }
                }
            }, 300);
        } else if ("UPDATE_TOPIC_SETTING".equalsIgnoreCase(event.getEventsResult() + "")) {
            maxId = 0;

            if (mLayout != null) {
                isLoadListData = false;
                mLayout.baseLoadResultToChangeStatusAndPage();
            }
        } else if ("DELETE_POST".equalsIgnoreCase(event.getEventsName())) {

            // The event result must be a Long post id; the first matching post is removed and
            // notified at index + 1 for the header.
            long postId = (Long) event.getEventsResult();

            if (mAdapter != null) {
                int index = -1;

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    TopicListPostListInfo postInfo = mAdapter.getmDatas().get(i);

                    if (postInfo.id == postId) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    mAdapter.getmDatas().remove(index);
                    mAdapter.notifyItemRemoved(index + 1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @方法描述：当前登录用户是否是话题发起人
     */
    private boolean isInitiator() {
        // Throws unless the header and its user are loaded, so menus and clicks using it work only
        // after a successful load; otherwise it compares the starter's uid with the logged-in uid.
        if (mHeadInfo == null || mHeadInfo.user == null)
            throw new RuntimeException("数据还未初始化，不能调用");

        return mHeadInfo.user.uid == LoginUtils.getInstance().getUID();
    }

    /**
     * @方法描述：用户是否是VIP
     */
    private boolean isVip(User user) {
        // Throws on a null user; otherwise VIP means the user's type equals UserType.VIP_USER.
        if (user == null)
            throw new RuntimeException("数据还未初始化，不能调用");

        return user.type == UserType.VIP_USER;
    }
}
