package com.quaviro.starpic.activity.lick.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.FavoritesMyTopicInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

/**
 * 我的话题列表
 */
public class MyCreateTopicsActivity extends MyBaseActivity<FavoritesMyTopicInfo> {

    private List<FavoritesMyTopicInfo> mInfoList;//话题集合信息
    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter<FavoritesMyTopicInfo> mAdapter;
    private YytStarpicTitle mTitleBar;
    /**
     * Cursor for paging: 0 asks for the first page, and before each load-more it is set to the id
     * of the last loaded topic.
     */
    private long maxId = 0L;
    /**
     * Thumbnails are decoded at the dp71_5 size in both directions rather than at full image size.
     */
    private ResizeOptions options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp71_5), UIUtils.getDimens(R.dimen.dp71_5));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus only delivers events while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void modifyLoadingPageInfo() {
        super.modifyLoadingPageInfo();
        // Shown when check() in onLoad reports no topics.
        mLayout.getTvEmpty().setText("您还没有创建话题呢~");
    }

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        mInfoList = Utils.parserListData(responseString, FavoritesMyTopicInfo.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        final View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);
        configRecyclerView(view);
        configAdapter();
        if (mInfoList != null && mInfoList.size() > 0) {
            mAdapter.setmDatas(mInfoList, "id");
        }
        return view;
    }

    private void configAdapter() {
        // The adapter is built and attached once; later calls only redraw the existing rows.
        if (mAdapter == null) {
            mAdapter = new CommonRecyclerAdapter<FavoritesMyTopicInfo>(R.layout.item_my_topic_item) {
                @Override
                public void convert(RecyclerViewHolder helper, FavoritesMyTopicInfo item) {
                    // The count in brackets comes from StarpicApp.unReadCount for this topic id
                    // and its post count.
                    helper.setText(R.id.tv_title, item.title + "(" + StarpicApp.unReadCount(item.id, item.postCount) + ")");
                    helper.setText(R.id.tv_description, item.description + " ");
                    helper.setText(R.id.tv_invitation_number, UIUtils.getString(R.string.txt_invitation_number, item.postCount));
                    helper.setText(R.id.tv_collect_number, UIUtils.getString(R.string.txt_collect_number, item.favoritesCount));
                    MySimpleDraweeView draweeView = helper.getView(R.id.iv_default);
                    draweeView.setResizeOptions(options);
                    draweeView.setDraweeViewUrl(PicFormat.replace0x0Or640X0To320x0(item.image));
                }

            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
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
                // An empty adapter list resets the cursor to 0, so the request starts from the
                // first page again.
                if (mAdapter.getmDatas().size() - 1 < 0) {
                    maxId = 0L;
                } else {
                    maxId = mAdapter.getmDatas().get(mAdapter.getmDatas().size() - 1).id;
                }
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Kept so the row can be redrawn when the topic screen returns.
                mPreNotifyItemPosition = holder.getAdapterPosition();
                // Row positions are one ahead of the data list, so row p maps to getmDatas().get(p
                // - 1). Request code 1000 must match the check in onActivityResult.
                TopicListActivity.launch(MyCreateTopicsActivity.this, mAdapter.getmDatas().get(holder.getAdapterPosition() - 1).id, 1000);
            }
        });
    }

    /**
     * -1 means no row has been opened yet, and onActivityResult then skips the redraw.
     */
    private int mPreNotifyItemPosition = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 1000 redraws the opened row, which recomputes its
        // title and unread count.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (mRecyclerView != null && mPreNotifyItemPosition != -1) {
                mRecyclerView.getAdapter().notifyItemChanged(mPreNotifyItemPosition);
            }
        }
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("maxId", maxId);
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "http://api.music.example/topic/my.json";
    }

    @Override
    protected void processLoadMoreResult(List<FavoritesMyTopicInfo> infoList) {
        super.processLoadMoreResult(infoList);
        if (infoList != null && infoList.size() > 0) {
            // An empty or null page adds nothing and only shows the toast.
            mAdapter.addmDatas(infoList, "id");
        } else {
            ToastUtils.showToast("没有更多数据了!");
        }
        // Runs in both branches so the list leaves its loading-more state.
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText(R.string.txt_my_create_topic);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onEventMainThread(CommonEvents event) {
        if ("DELETE_MY_TOPIC".equalsIgnoreCase(event.getEventsName())) {
            // The delete event carries the topic id as a Long, and the matching row is removed
            // without reloading.
            Long resultTopicId = (Long) event.getEventsResult();
            mAdapter.remove(resultTopicId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
