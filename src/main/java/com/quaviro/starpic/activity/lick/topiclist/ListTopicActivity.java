/*
 * Shows a ranked, paged list of topics with a favourite toggle on each row. The first page arrives
 * through onLoad, which parses it into mInfoList; createSuccessView then builds the list and fills
 * it, and scrolling to the end requests further pages that processLoadMoreResult appends. Tapping
 * the favourite icon posts to an add or delete endpoint and flips the item's flag only after the
 * server answers. A CommonEvents message carrying a topic id flips that topic's flag too, so the
 * activity stays subscribed to EventBus from onCreate until onDestroy.
 */
package com.quaviro.starpic.activity.lick.topiclist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.lick.ListTopicInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

import org.apache.http.Header;

/**
 * 话题列表
 */
public class ListTopicActivity extends ListBaseActivity<ListTopicInfo> {

    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter<ListTopicInfo> mAdapter;
    /**
     * Parsed first page; read by fillData once the success view is built.
     */
    private List<ListTopicInfo> mInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so the activity is already a subscriber
        // while the base class runs its own setup.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public LoadingPage.LoadResult onLoad(String response_info) {
        // The parsed list is kept in a field because the rows are bound later, in
        // createSuccessView, not here.
        mInfoList = Utils.parserListData(response_info, ListTopicInfo.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        // The order matters: configAdapter sets the adapter on mRecyclerView, so the view must be
        // configured first, and fillData needs mAdapter to exist.
        View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);
        configRecyclerView(view);
        configAdapter();
        fillData();
        return view;
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // The page number advances only when the first page brought rows, so an empty first page
        // leaves the next request at the same page.
        if (mInfoList != null && mInfoList.size() > 0) {
            mAdapter.setmDatas(mInfoList, "topicId");
            super.increasePageNum();
        }
    }

    /**
     * 话题列表的适配器
     */
    private void configAdapter() {
        mAdapter = new CommonRecyclerAdapter<ListTopicInfo>(R.layout.item_topic_list) {
            @Override
            public void convert(final RecyclerViewHolder helper, final ListTopicInfo item) {
                MySimpleDraweeView draweeView = helper.getView(R.id.iv_default);
                // The tag holds the cover URL last bound to this view. When a recycled view
                // already shows the same cover, only the image load is skipped; the texts, icon and
                // click listener are bound every time.
                if (draweeView.getTag() == null || !item.cover.equalsIgnoreCase(draweeView.getTag().toString())) {
                    draweeView.setTag(item.cover);
                    draweeView.setResizeOptions(options);
                    draweeView.setDraweeViewUrl(item.cover);
                }
                // Only ranks 1 to 3 show the rank label; a rank of 4, or 0, hides it, although its
                // text is still set below.
                if (item.rank == 1) {
                    helper.setViewVisablity(R.id.tv_rank, View.VISIBLE);
                } else if (item.rank == 2) {
                    helper.setViewVisablity(R.id.tv_rank, View.VISIBLE);
                } else if (item.rank == 3) {
                    helper.setViewVisablity(R.id.tv_rank, View.VISIBLE);
                } else {
                    helper.setViewVisablity(R.id.tv_rank, View.GONE);
                }
                helper.setText(R.id.tv_rank, UIUtils.getString(R.string.txt_topic_rank, item.rank));
                helper.setText(R.id.tv_title, item.title);
                helper.setText(R.id.tv_content, item.content);
                helper.setText(R.id.tv_hot_number, item.score + "");
                helper.setImageResource(R.id.iv_collect,
                        item.favorited ? R.drawable.shoucanged : R.drawable.shoucang);
                // The listener reads item.favorited at click time, so a row whose flag was flipped
                // by a success callback sends the opposite request on the next tap.
                helper.setOnClickListener(R.id.iv_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.favorited) {
                            collectOrCancelCollectTopic(helper, item, "https://api.picapp.example/topic/favorites/delete.json");
                        } else {
                            collectOrCancelCollectTopic(helper, item, "https://api.picapp.example/topic/favorites/add.json");
                        }
                    }
                });
            }

        };

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 配置列表布局
     */
    private void configRecyclerView(View view) {
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // URL and parameters are rebuilt on every load-more call, so the current
                // getOffset() value is used each time.
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // The holder position is one ahead of the data index, so position 1 opens the
                // topic at index 0.
                TopicListActivity.launch(ListTopicActivity.this, mAdapter.getmDatas().get(holder.getAdapterPosition() - 1).topicId);
            }
        });
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // Paging is expressed as offset and size, both taken from the base class.
        params.put("offset", getOffset());
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "https://api.picapp.example/rank/topic/list.json";
    }

    /**
     * 处理加载更多的数据
     */
    @Override
    protected void processLoadMoreResult(List<ListTopicInfo> infoList) {
        // A null or empty page means the end of the list: the user sees a toast and the page
        // number stays put.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.addmDatas(infoList, "topicId");
            super.increasePageNum();
        } else {
            ToastUtils.showToast("没有更多数据了!");
        }
        // Called on both branches, so the loading-more state ends even when no rows were added.
        mRecyclerView.finishLoadingMore();
    }

    /**
     * 收藏和取消收藏
     */
    private void collectOrCancelCollectTopic(final RecyclerViewHolder helper, final ListTopicInfo item, String url) {
        RequestParams params = new RequestParams();
        params.put("topicId", item.topicId);
        HttpClients.post(UIUtils.getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(UIUtils.getString(R.string.request_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The flag is flipped only on success, so a failed request leaves the icon
                // unchanged. The new value picks the toast: false becoming true shows the saved
                // message.
                item.favorited = !item.favorited;
                // The position is read when the response arrives, not when the tap happened.
                mAdapter.notifyItemChanged(helper.getAdapterPosition());
                ToastUtils.showToast(item.favorited ? "收藏成功" : "取消收藏");
            }
        });
    }

    public void onEventMainThread(CommonEvents event) {
        if ("TOPIC_LIST_COLLECT_OPERTE".equalsIgnoreCase(event.getEventsName())) {
            // The payload is expected to be a Long topic id; other payloads under this name would
            // fail the cast.
            Long tmp_topic_id = (Long) event.getEventsResult();
            List<ListTopicInfo> force_infos = mAdapter.getmDatas();
            int j = force_infos.size();
            // Only the first matching topic is flipped, then the method returns; if no row
            // matches, nothing changes.
            for (int i = 0; i < j; i++) {
                ListTopicInfo info = force_infos.get(i);

                if (info.topicId == tmp_topic_id) {
                    info.favorited = !info.favorited;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setTitleBar() {
        super.setTitleBar();
        mTitleBar.setTitleText(R.string.txt_topic_list);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListTopicActivity.this.finish();
            }
        });
    }
}
