/*
 * Shows the notification list in a RecyclerView with pull-to-refresh and load-more; a tap opens a
 * screen chosen by the item's source, and a long press asks to delete the item. The field nowPager
 * is the shared page index: refresh and the no-network retry reset it to 0, load-more increments
 * it, and getNoticeList turns it into an offset. The request handlers compare the page captured at
 * request time with nowPager to drop stale replies and to step the index back when a page fails or
 * comes back empty. delNotice posts the item's id and removes the entity from the adapter only
 * after the server reports success.
 */
package com.quaviro.starpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.activity.lick.recommend.ArtistActivity;
import com.quaviro.starpic.activity.lick.recommend.ExclusiveOriginalActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;
import com.quaviro.starpic.activity.lick.recommend.HotTopicActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;
import com.quaviro.starpic.activity.lick.recommend.VipBrocastActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.MessageEntity;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

import org.apache.http.Header;

public class NoticeFragment extends BaseFragment {
    private FragmentActivity mContext;
    private ExRecyclerView mRecyclerView;
    private DogRefreshLayout mRefreshLayout;
    View rootView;
    CommonRecyclerAdapter<MessageEntity> adapter;
    /**
     * Zero-based page index; 0 means the response replaces the list, above 0 means it is appended.
     */
    int nowPager;

    public static NoticeFragment newInstance() {

        Bundle args = new Bundle();
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from the first onCreate, so later calls do not replace the stored activity.
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notice_layout, null);
        mRecyclerView = (ExRecyclerView) rootView.findViewById(R.id.notice_list);
        mRefreshLayout = (DogRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {
                mRefreshLayout.finishRefreshing();
            }

            @Override
            public void refreshing() {
                // Resetting to 0 makes the next successful reply replace the adapter data rather
                // than append to it.
                nowPager = 0;
                getNoticeList();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // Incremented before the request; getNoticeList steps it back if the page fails or
                // returns no items, so the same offset is requested next time.
                nowPager = nowPager + 1;
                getNoticeList();
            }
        });
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // The adapter position is shifted down by one before indexing the data list; the
                // long-press handler applies the same shift.
                MessageEntity item = adapter.getItem(holder.getAdapterPosition() - 1);
                Intent intent = null;
                // Source codes are compared ignoring case; album, topic and link each build their
                // own intent with their own extra keys, and the remaining codes share one intent
                // that gets the id as a string extra.
                if (item.getSource().equalsIgnoreCase("album")) {
                    Intent intent1 = new Intent(getActivity(), PublicAlbumActivity.class);
                    intent1.putExtra("albumid", Long.valueOf(item.getData().getId()));
                    intent1.putExtra("uid", LoginUtils.getInstance().getUID());
                    UIUtils.startActivity(intent1);
                } else if (item.getSource().equalsIgnoreCase("topic")) {
                    Intent intent1 = new Intent(UIUtils.getContext(), TopicListActivity.class);
                    intent1.putExtra("flag_topid_id", Long.valueOf(item.getData().getId()));
                    UIUtils.startActivity(intent1);
                } else if (item.getSource().equalsIgnoreCase("link")) {
                    Intent intent1 = new Intent(getActivity(), WebActivity.class);
                    intent1.putExtra("id", item.getData().getId().startsWith("http") ? item.getData().getId() : "http://" + item.getData().getId());
                    UIUtils.startActivity(intent1);
                } else {
                    if (item.getSource().equalsIgnoreCase("xlnr")) {
                        intent = new Intent(UIUtils.getContext(), SeriesContentActivity.class);
                    } else if (item.getSource().equalsIgnoreCase("djyc")) {
                        intent = new Intent(UIUtils.getContext(), ExclusiveOriginalActivity.class);
                    } else if (item.getSource().equalsIgnoreCase("zsyr")) {
                        intent = new Intent(UIUtils.getContext(), ArtistActivity.class);
                    } else if (item.getSource().equalsIgnoreCase("rdsj")) {
                        intent = new Intent(UIUtils.getContext(), HotEventActivity.class);
                    } else if (item.getSource().equalsIgnoreCase("rmht")) {
                        intent = new Intent(UIUtils.getContext(), HotTopicActivity.class);
                    } else if (item.getSource().equalsIgnoreCase("dvxc")) {
                        intent = new Intent(UIUtils.getContext(), VipBrocastActivity.class);
                    }
                    // The id extra is added only when one of the listed codes matched an activity.
                    if (intent != null) {
                        intent.putExtra("id", item.getData().getId());
                    }
                    UIUtils.startActivity(intent);
                }

            }
        });
        mRecyclerView.setmComRecOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final RecyclerViewHolder holder) {
                // The dialog is shown first and then configured, so the texts set below overwrite
                // the title passed to the constructor.
                final BaseDialog mTipDlg = new TipDialog(getActivity(), R.style.my_tip_dialog,
                        null, getResources().getString(R.string.setting_login_quit_title));
                mTipDlg.show();
                mTipDlg.setSingleBtn(false);
                mTipDlg.setRightTv("确定");
                mTipDlg.setBtnLeftTv("取消");
                mTipDlg.setContent("是否删除该通知?");
                mTipDlg.setTitle("提醒");
                mTipDlg.setCancelable(true);
                // This listener only closes the dialog with cancel, leaving the notice in place.
                mTipDlg.setOnCustomClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDlg.cancel();
                    }
                });
                mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's position is read when the confirm button is pressed, not
                        // when the long press began; delNotice dismisses the dialog when its
                        // request ends.
                        delNotice(adapter.getItem(holder.getAdapterPosition()-1),mTipDlg);
                    }
                });
            }
        });
        // Each row shows the content and the creation time formatted by Utils.getOverTime.
        adapter = new CommonRecyclerAdapter<MessageEntity>(R.layout.item_noticy) {
            @Override
            public void convert(RecyclerViewHolder helper, MessageEntity item) {
                helper.setText(R.id.notice_content, item.getContent());
                helper.setText(R.id.notice_time, Utils.getOverTime(item.getCreatedAt()));
            }
        };
        mRecyclerView.setAdapter(adapter);
        // First load runs with nowPager at its default of 0, so the response replaces the empty
        // list.
        getNoticeList();
        rootView.findViewById(R.id.no_net_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nowPager = 0;
                        getNoticeList();
                    }
                }
        );
        return rootView;
    }
    /**
     * Either result dismisses the dialog. Only success changes the list: the entity is removed
     * from the adapter's data by List.remove(Object), then the whole list is redrawn.
     */
    void delNotice(final MessageEntity entity, final BaseDialog dialog){
        RequestParams params = new RequestParams();
        params.put("id",entity.getId());
        HttpClients.post(getActivity(), "http://papi.app.example/notifies/delete.json", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                ToastUtils.showToast("删除失败！");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                ToastUtils.showToast("删除成功！");
                adapter.getmDatas().remove(entity);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Without a network connection no request is sent; the no-network layout is shown and both
     * loading indicators are stopped so they do not keep spinning.
     */
    void getNoticeList() {
        if (Utils.isNetValid(UIUtils.getContext())) {
            rootView.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            // The offset is the page times the page size; for example, if DATA_LOAD_SIZE were 20,
            // page 2 asks for items starting at 40.
            params.put("offset", nowPager * AppConstants.DATA_LOAD_SIZE.intValue());
            params.put("size", AppConstants.DATA_LOAD_SIZE);
            // Captured so the callbacks can tell whether a refresh or another load-more changed
            // nowPager while this request was running.
            final int pagerCount = nowPager;

            HttpClients.get(getActivity(), "http://papi.app.example/notifies/notify.json", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure, a load-more page that is still current is rolled back so the next
                    // attempt requests the same offset. Page 0 never goes below zero.
                    if (pagerCount > 0 && pagerCount == nowPager) {
                        nowPager = pagerCount - 1;
                    }
                    mRecyclerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // A reply for a page that is no longer current (e.g. before a refresh) is dropped.
                    if (pagerCount != nowPager) {
                        return;
                    }
                    JSONObject response = JSONObject.parseObject(responseString);
                    // Parses the "notifications" array of the reply into MessageEntity objects
                    // through fastjson.
                    List<MessageEntity> entities = JSONArray.parseArray(response.getJSONArray("notifications").toJSONString(), MessageEntity.class);
                    DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) rootView.findViewById(R.id.data_null_layout);
                    // A non-empty page hides the empty view and appends when past page 0, replaces
                    // on page 0. An empty page past 0 steps nowPager back so the next load-more
                    // retries that offset; an empty page 0 clears the list and shows the empty
                    // view with its text and no button.
                    if (entities.size() > 0) {
                        dataNullLayoutBian.setVisibility(View.GONE);
                        if (nowPager > 0) {
                            adapter.addmDatas(entities);
                        } else {
                            adapter.setmDatas(entities);
                        }
                    } else {
                        if (nowPager > 0) {
                            nowPager = nowPager - 1;
                        } else {
                            adapter.setmDatas(entities);
                            dataNullLayoutBian.setVisibility(View.VISIBLE);
                            dataNullLayoutBian.setDataNullTextString("社区喇叭君…睡你**，起来嗨！");
                            dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
                        }
                    }
                    // Both indicators are stopped on every completed reply, whichever one started
                    // the request.
                    mRecyclerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            });
        } else {
            // Tapping this layout resets to page 0 and calls getNoticeList again.
            rootView.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
            mRecyclerView.finishLoadingMore();
            mRefreshLayout.finishRefreshing();
        }

    }

    @Override
    public void scrollToTop() {
        // The view may not exist yet when this is called, so the scroll is skipped until
        // onCreateView has run.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0, true);
        }
    }
}
