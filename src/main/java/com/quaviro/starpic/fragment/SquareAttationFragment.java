/*
 * Shows a timeline of posts from followed users in a recycler list with pull-to-refresh and
 * load-more at the bottom. initData is the single loader. A pull, a tap on the no-network layout
 * and the first view creation call it with (-1, 0), which fetches the newest page and replaces the
 * list. Reaching the bottom calls it with the last shown id as maxid and -1, which fetches older
 * posts and appends them. The adapter is kept in a field across view recreations, and the success,
 * failure and no-network paths all end the refresh and load-more indicators.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyTalkFragmentAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import java.util.List;

import org.apache.http.Header;

public class SquareAttationFragment extends BaseFragment {

    private Context mContext;
    private View mRootView;
    private ExRecyclerView mRecyclerView;
    private DogRefreshLayout mRefreshLayout;

    public static SquareAttationFragment newInstance() {
        return new SquareAttationFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only while unset, so a later onCreate on the same instance keeps the first activity
        // reference.
        if (mContext == null) {
            mContext = this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_square_attation, container, false);
        initView();
        // Loads the newest page as soon as the view exists.
        initData(-1,0);
        return mRootView;
    }

    public void initView() {

        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {
                initData(-1,0);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // When the adapter has no last item there is no id to page from, so no older page
                // is requested.
                if(myTalkFragmentAdapter.getLastData()!=null) {
                    initData(myTalkFragmentAdapter.getLastData().getId(), -1);
                }
            }
        });
        // The adapter field is created only once. Later calls attach it to the new view and notify it of changes.
        if (myTalkFragmentAdapter == null) {
            myTalkFragmentAdapter = new MyTalkFragmentAdapter(getActivity());
            mRecyclerView.setAdapter(myTalkFragmentAdapter);
        }else{
            mRecyclerView.setAdapter(myTalkFragmentAdapter);
            myTalkFragmentAdapter.notifyDataSetChanged();
        }
        mRootView.findViewById(R.id.no_net_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network layout retries a fresh load.
                initData(-1, 0);
            }
        });
    }

    /**
     * Held on the fragment rather than the view, so its rows survive onCreateView running again on
     * the same instance.
     */
    MyTalkFragmentAdapter myTalkFragmentAdapter;

    /**
     * A value of -1 leaves that parameter out of the request. For example, initData(-1, 0) sends
     * sinceId=0 and size, while initData(987, -1) sends maxId=987 and size. sinceid also decides
     * below whether the result replaces or extends the list.
     */
    public void initData(long maxid, long sinceid) {
        // Without a usable network no request is made; the no-network layout is shown and both
        // indicators are stopped so the list does not stay in a loading state.
        if (Utils.isNetValid(UIUtils.getContext())) {
            mRootView.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            if (maxid != -1) {
                params.put("maxId", maxid);
            }
            if (sinceid != -1) {
                params.put("sinceId", sinceid);
            }
            params.put("size", AppConstants.DATA_LOAD_SIZE);
            HttpClients.get(getActivity(), "http://api.example/statuses/timeline/friends2.json", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mRecyclerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The body is parsed as a JSON array of TimeLineEntity objects.
                    List<TimeLineEntity> entities = JSONArray.parseArray(responseString, TimeLineEntity.class);
                    DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) mRootView.findViewById(R.id.data_null_layout);
                    if (entities.size() > 0) {
                        dataNullLayoutBian.setVisibility(View.GONE);
                        // A sinceId request is a refresh, so its rows replace the list, while a
                        // maxId request appends older rows.
                        if (sinceid != -1) {
                            myTalkFragmentAdapter.setmDatas(entities);
                        } else {
                            myTalkFragmentAdapter.addmDatas(entities);
                        }
                    } else {
                        // An empty refresh shows the no-data layout with its button hidden, while
                        // an empty load-more only shows a no-more toast and keeps the existing
                        // rows.
                        if (sinceid != -1) {
                            dataNullLayoutBian.setVisibility(View.VISIBLE);
                            dataNullLayoutBian.setDataNullTextString("还木有发现美味儿的基友…");
                            dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
                        }else{
                            ToastUtils.showToast(R.string.prompt_error_nomore);
                        }
                    }
                    mRecyclerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            });
        } else {
            mRootView.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
            mRecyclerView.finishLoadingMore();
            mRefreshLayout.finishRefreshing();
        }
    }

    @Override
    public void scrollToTop() {
        // Skipped while a refresh is running so a second one is not started on top of it.
        if (mRecyclerView != null && mRefreshLayout != null && !mRefreshLayout.IsRefreshing()) {
            mRecyclerView.smoothScrollToPosition(0,true);
            // The header is forced open and a refresh requested 300 ms after the smooth scroll to
            // the first item begins.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.forceShowDogHeadAndRefreshData();
                }
            }, 300);
        }
    }
}
