/*
 * Shows a user's topic timeline in a vertical list, paged by cursor: maxId holds the id of the
 * last loaded entry, and -1 means the first page. onCreateView builds the list and loads the first
 * page. Reaching the end copies the last adapter item's id into maxId and loads again, and
 * setMaxId lets callers move or reset the cursor before calling initData. ResponseHandler replaces
 * the adapter data for the first page and appends for later ones. It shows the empty-state layout
 * only when the first page is empty.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyTalkFragmentAdapter;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import java.util.List;

import org.apache.http.Header;

public class MyTalkFragment extends BaseFragment {
    private View mRootView;
    private ExRecyclerView mRecyclerView;
    private MyTalkFragmentAdapter myTalkFragmentAdapter;
    private Context mContext;
    private TextView id_no_picture_tv;
    private long uid;
    /**
     * Paging cursor, with -1 meaning the first page. While it is -1, requests omit maxId and
     * replies replace the list contents.
     */
    private long maxId = -1;

    /**
     * Puts uid in the arguments Bundle and the field. onCreate restores it from the Bundle with
     * the field as fallback.
     */
    public static MyTalkFragment getInstance(long uid) {
        MyTalkFragment f = new MyTalkFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        f.setArguments(args);
        f.uid = uid;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            uid = getArguments().getLong("uid", uid);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_talk, container, false);
        initView();
        // maxId is still -1 on a new instance, so this loads the newest entries and replaces
        // whatever the adapter holds.
        initData(false);
        return mRootView;
    }

    public void initView() {
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        id_no_picture_tv = (TextView) mRootView.findViewById(R.id.id_no_picture_tv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消滑到顶尽的阴影
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // If the adapter has no items, maxId keeps its current value. An empty list
                // therefore re-requests the same cursor, which is the first page when it is still
                // -1.
                if (myTalkFragmentAdapter.getLastData() != null) {
                    maxId = myTalkFragmentAdapter.getLastData().getId();
                }
                initData(false);
            }
        });
        // Reuses an existing adapter when the view is rebuilt on the same instance, so entries
        // loaded earlier show on the new list without a refetch.
        if (myTalkFragmentAdapter == null) {
            myTalkFragmentAdapter = new MyTalkFragmentAdapter(getActivity());
        } else {
            myTalkFragmentAdapter.notifyDataSetChanged();
        }
        mRecyclerView.setAdapter(myTalkFragmentAdapter);
    }

    /**
     * No page size is sent, so the server decides how many entries come back. The isShow flag is
     * passed to the handler's base class.
     */
    public void initData(final boolean isShow) {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");
            // initData is public and can be called before initView has assigned the list.
            if (null != mRecyclerView) {
                mRecyclerView.finishLoadingMore();
            }
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            if (maxId != -1) {
                params.put("maxId", maxId);
            }
            String url = "http://api.picshare.example/topic/timeline.json";
            HttpClients.get(mContext, url, params, new ResponseHandler(isShow));
        }
    }

    /**
     * Setting -1 and then calling initData makes the next reply replace the list. Any other id
     * makes it append entries after that cursor.
     */
    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class ResponseHandler extends AbstractJsonResponseRequest {
        public ResponseHandler(boolean flag) {
            super(flag, mContext);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mRecyclerView.finishLoadingMore();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (null != responseString && responseString.length() > 0) {
                // The body is parsed as a bare JSON array of TimeLineEntity. A null or empty body
                // skips straight to releasing the load-more state.
                List<TimeLineEntity> mTimeLineEntity = JSONArray.parseArray(responseString, TimeLineEntity.class);
                if (mTimeLineEntity == null || mTimeLineEntity.size() == 0) {
                    // An empty first page shows the empty state, with text chosen by whether uid
                    // is the logged-in user. An empty later page only reports that there is no
                    // more data.
                    if (maxId == -1) {
                        if (mRecyclerView != null) {
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        if (!LoginUtils.getInstance().isMyFlag(uid)) {
                            id_no_picture_tv.setText("这只汪的脑洞可能是弱吧");
                        } else {
                            id_no_picture_tv.setText("不给我们看看你的脑洞吗?");
                        }
                        if (null != mRootView)
                            mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showToast("没有更多数据了");
                    }
                } else {
                    if (mRecyclerView != null)
                        mRecyclerView.setVisibility(View.VISIBLE);
                    if (null != mRootView)
                        mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                    // Later pages append to the current entries, while the first page replaces the
                    // adapter contents.
                    if (maxId != -1) {
                        if (mTimeLineEntity.size() != 0) {
                            myTalkFragmentAdapter.addmDatas(mTimeLineEntity);
                        } else {
                            ToastUtils.showToast("没有更多数据了");
                        }
                    } else {
                        if (myTalkFragmentAdapter != null) {
                            myTalkFragmentAdapter.setmDatas(mTimeLineEntity);
                        }
                    }
                }
            }
            // Runs for every successful reply, including an empty body, so the next scroll to the
            // end can load again.
            if (null != mRecyclerView) {
                mRecyclerView.finishLoadingMore();
            }
            // Closes whatever dialog the base class manages, after the list has been updated.
            dismissDialog();

        }
    }
}
