/*
 * Shows a paged list of the topics the user follows, under a header row with the count of the
 * user's own topics. onLoad parses the first response into mInfoList, and createSuccessView later
 * builds the list, adapter and header, fills in that first page and requests the count on its own.
 * Reaching the end of the list loads the next page with getUrl and getRequestParams, and
 * processLoadMoreResult appends it. The header count is kept in topicNum: the count request sets
 * it, and EventBus events move it up or down while the activity is registered between onCreate and
 * onDestroy.
 */
package com.quaviro.starpic.activity.lick.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的话题列表
 */
public class MyTopicAndCollectActivity extends MyBaseActivity<FavoritesMyTopicInfo> {

    private List<FavoritesMyTopicInfo> mInfoList;//话题集合信息
    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter<FavoritesMyTopicInfo> mAdapter;
    private YytStarpicTitle mTitleBar;
    private TextView mIvTopicNum;
    private int topicNum;
    /**
     * Both sides use the same dimension, so each cover is decoded at a square size before it is
     * center-cropped.
     */
    private ResizeOptions options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp71_5), UIUtils.getDimens(R.dimen.dp71_5));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy, so events stop reaching this
        // screen once it is gone.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        // The result is success even when parsing yields null or an empty list; createSuccessView
        // handles those by leaving the adapter empty.
        mInfoList = Utils.parserListData(responseString, FavoritesMyTopicInfo.class, null);
        return LoadingPage.LoadResult.success;
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_my_topic_collect);
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        configCreateTopicView(view);
        configHeaderView();
        configRecyclerView();
        configAdapter();
        // The page counter only advances when the first page had rows, so after an empty first
        // response the next load-more asks for the first page again.
        if (mInfoList != null && mInfoList.size() > 0) {
            mAdapter.setmDatas(mInfoList, "id");
            increasePageNum();
        }
        // The count request runs separately from the list data, so the header number can appear
        // after the rows do.
        getMyTopicCount();
        return view;
    }

    private void configHeaderView() {
        View mHeadView = UIUtils.inflate(R.layout.item_my_topic_header);
        mIvTopicNum = (TextView) mHeadView.findViewById(R.id.item_topic_num);
        // The header takes adapter position 0, which is why the item click handler subtracts one
        // to find the data row.
        mRecyclerView.addHeaderView(mHeadView);
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTopicAndCollectActivity.this, MyCreateTopicsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void configCreateTopicView(View view) {
        view.findViewById(R.id.ll_create_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyTopicAndCollectActivity.this, CreateTopicActivity.class));
            }
        });
    }

    private void configAdapter() {
        mAdapter = new CommonRecyclerAdapter<FavoritesMyTopicInfo>(R.layout.item_my_topic_collect) {
            @Override
            public void convert(RecyclerViewHolder helper, FavoritesMyTopicInfo item) {
                MySimpleDraweeView draweeView = helper.getView(R.id.iv_default);
                draweeView.setResizeOptions(options);
                draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                draweeView.setDraweeViewUrl(PicFormat.replace0x0Or640X0To320x0(item.image));
                MySimpleDraweeView avatarView = helper.getView(R.id.iv_user_pic);
                avatarView.setRoundDraweeViewUrl(item.user.bigAvatar);
                helper.setText(R.id.tv_content, item.description);
                helper.setText(R.id.tv_name, item.user.nickName);
                // The title is followed by the value from StarpicApp.unReadCount in parentheses,
                // e.g. "Jazz(3)" when it returns 3 for that topic.
                helper.setText(R.id.tv_title, item.title + "(" + StarpicApp.unReadCount(item.id, item.postCount) + ")");
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void configRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // This is the adapter position, which counts the header, so tapping the first
                // topic stores 1 while reading data index 0. The same position is later passed to
                // notifyItemChanged.
                mPreNotifyItemPosition = holder.getAdapterPosition();
                TopicListActivity.launch(MyTopicAndCollectActivity.this, mAdapter.getmDatas().get(holder.getAdapterPosition() - 1).id, 1000);
            }
        });
    }

    private int mPreNotifyItemPosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request redraws the stored row, so its unread count is rebound
        // whether or not the topic screen changed anything. The null check covers a result
        // arriving before the adapter was built.
        if (requestCode == 1000) {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(mPreNotifyItemPosition);
            }
        }
    }

    @Override
    protected void processLoadMoreResult(List<FavoritesMyTopicInfo> infoList) {
        super.processLoadMoreResult(infoList);
        // A null or empty page shows a toast and leaves the page counter alone. finishLoadingMore
        // runs in both branches, so the loading state ends either way.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.addmDatas(infoList, "id");
            increasePageNum();//增加页码
        } else {
            ToastUtils.showToast("没有更多数据了!");
        }
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText(UIUtils.getString(R.string.attention_my_topic_txt));
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // offset and size come from the base class's paging state, which increasePageNum advances
        // after each non-empty page.
        params.put("offset", getOffset());
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "http://api.music.example/topic/favorites/list.json";
    }

    private void getMyTopicCount() {
        RequestParams params = new RequestParams();
        HttpClients.get(UIUtils.getContext(), "http://api.music.example/topic/my/count.json", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only the text shows 0; topicNum keeps its value, so later events
                // count from that value, not from zero.
                mIvTopicNum.setText("0");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // optInt gives 0 when "count" is missing. Malformed JSON goes to the catch,
                    // and the header keeps its earlier text.
                    topicNum = new JSONObject(responseString).optInt("count");
                    mIvTopicNum.setText("" + topicNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onEventMainThread(CommonEvents event) {
        // Creation is matched on the event result and deletion on the event name. Prefixing ""
        // makes a null result compare as the text "null" instead of throwing. For example, a count
        // of 4 shows 5 after a creation event and 3 after a deletion.
        if ("CREATE_TOPIC_SUCCESS".equalsIgnoreCase("" + event.getEventsResult())) {
            mIvTopicNum.setText("" + (++topicNum));
        } else if ("DELETE_MY_TOPIC".equalsIgnoreCase(event.getEventsName())) {
            mIvTopicNum.setText("" + (--topicNum));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops onEventMainThread from updating the header of a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
