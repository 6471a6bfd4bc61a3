/*
 * Shows a user's pictures in a two-column staggered grid, paged by cursor: each load-more sends
 * the id of the last shown item as maxId. When maxid is -1, the request omits the cursor and the
 * handler replaces the adapter data, showing an empty state if nothing returns. Any other value
 * appends the results and only shows a toast when nothing more comes back. Data can also be pushed
 * in directly through setData, and getData(long) restarts from an explicit cursor. Pull-to-refresh
 * is switched off, so loading is driven by the end-of-list listener and these public methods.
 */
package com.quaviro.starpic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 图片模块
 */
public class MyPictureFragment extends BaseFragment {

    private ExRecyclerView mAdapterView = null;
    private DogRefreshLayout mRefreshLayout;
    private WaterFallNewAdapter mAdapter = null;  //adapterView adapter
    /**
     * Paging cursor, with -1 meaning the first page. The handler reads it to choose between
     * replacing and appending.
     */
    private long maxid = -1;
    private View mRootView;
    private long uid;
    private ArrayList<UserInfo> mUserInfoListData;
    /**
     * Decides how the adapter is built in initView. It is restored from the arguments in onCreate,
     * so a recreated fragment keeps it.
     */
    boolean showJing;
    private TextView id_no_picture_tv;

    /**
     * Puts both values in the arguments Bundle and the fields. onCreate reads them back with the
     * fields as defaults.
     */
    public static MyPictureFragment getInstance(boolean showJing, long uid) {
        MyPictureFragment myPictureFragment = new MyPictureFragment();
        myPictureFragment.showJing = showJing;
        myPictureFragment.uid = uid;
        Bundle args = new Bundle();
        args.putBoolean("showJing", showJing);
        args.putLong("uid", uid);
        myPictureFragment.setArguments(args);
        return myPictureFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showJing = getArguments().getBoolean("showJing", showJing);
            uid = getArguments().getLong("uid", uid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_album, container, false);
        initView();
        // maxid is still -1 here, so the request carries no cursor and the reply replaces any
        // existing data.
        getData();
        return mRootView;

    }

    public void initView() {
        mAdapterView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        id_no_picture_tv = (TextView) mRootView.findViewById(R.id.id_no_picture_tv);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        // Refreshing is disabled, so only the load-more listener and the public load methods fetch
        // data.
        mRefreshLayout.setIsCanRefresh(false);
        mAdapterView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapterView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消滑到顶尽的阴影
        mAdapterView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // With an empty adapter, the cursor becomes 0 rather than -1. The request then
                // carries maxId=0, and the reply is treated as an append, not a first page.
                SquareListEntity info = mAdapter.getLastData();
                if (info == null) {
                    maxid = 0;
                } else {
                    maxid = mAdapter.getLastData().getId();
                }
                getData();
            }
        });
        mAdapterView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Shifts the clicked holder's adapter position down by one before looking up the
                // item whose id opens the picture detail screen.
                PicContentActivity.launch(mContext, mAdapter.getItem(holder.getAdapterPosition() - 1).getId());
            }
        });

        // The listeners above read mAdapter only when they fire, so creating it after registering
        // them is fine.
        mAdapter = new WaterFallNewAdapter(getActivity(), showJing);
        mAdapterView.setAdapter(mAdapter);

    }

    /**
     * Uses only the first UserInfo's picture list. An empty list leaves the current content in
     * place, and a call made before initView has created mAdapter is ignored.
     */
    public void setData(ArrayList<UserInfo> mUserInfoData) {
        mUserInfoListData = mUserInfoData;
        if (mUserInfoListData != null && mUserInfoListData.size() != 0 && mUserInfoListData.get(0) != null) {
            ArrayList<SquareListEntity> mSquareListData = mUserInfoListData.get(0).getPicList();
            if (mAdapter != null && mSquareListData.size() > 0) {
                mAdapter.setmDatas(mSquareListData);
            }
        }

    }

    public void getData() {
        if (!Utils.isNetValid(getActivity())) {
            ToastUtils.showToast("网络未连接");
            mAdapterView.finishLoadingMore();
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            // -1 is never sent. Its absence tells the server to start from the newest item.
            if (maxid != -1) {
                params.put("maxId", maxid);
            }
            params.put("size", AppConstants.DATA_LOAD_SIZE);
            String url = "http://api.picshare.example/picture/list/user.json";
            HttpClients.get(getActivity(), url, params, new ResponseHandler());
        }
    }

    /**
     * Resets maxid to -1, so the reply is handled as a fresh first page and replaces the data,
     * even though pageCount is sent as the maxId cursor. A pageCount of -1 omits the cursor. The
     * reset happens only when the network is available.
     */
    public void getData(long pageCount) {
        if (!Utils.isNetValid(getActivity())) {
            ToastUtils.showToast("网络未连接");
        } else {
            maxid = -1;
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            if (pageCount != -1) {
                params.put("maxId", pageCount);
            }
            params.put("size", AppConstants.DATA_LOAD_SIZE);
            String url = "http://api.picshare.example/picture/list/user.json";
            HttpClients.get(getActivity(), url, params, new ResponseHandler());
        }
    }

    class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mAdapterView.finishLoadingMore();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The body is parsed as a bare JSON array of SquareListEntity, with no wrapping
            // object.
            List<SquareListEntity> mSquareListData = JSONArray.parseArray(responseString, SquareListEntity.class);
            if (mSquareListData.size() > 0) {
                // A non-empty reply hides the empty-state layout, in case an earlier empty first
                // page had shown it.
                mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                mAdapterView.setVisibility(View.VISIBLE);
                if (maxid != -1) {
                    mAdapter.addmDatas(mSquareListData);
                } else {
                    mAdapter.setmDatas(mSquareListData);
                }
            } else {
                // Only an empty first page shows the empty state, with text chosen by whether uid
                // is the logged-in user. An empty later page just reports that there is no more
                // data.
                if (maxid == -1) {
                    if (!LoginUtils.getInstance().isMyFlag(uid)) {
                        id_no_picture_tv.setText("这只汪可能是懒吧");
                    } else {
                        id_no_picture_tv.setText("饭盆空空，求喂（chuan）食（tu）");
                    }
                    mAdapterView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast("没有更多数据了!");
                }
            }
            // Runs on every successful reply so the list can trigger load-more again.
            mAdapterView.finishLoadingMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
