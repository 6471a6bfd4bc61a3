/*
 * Shows "pic" search results for the current keyword as a two-column staggered grid, loaded page
 * by page from the search endpoint. Refresh, load-more, keyword resets and onResume all call
 * getData. getData sends offset pageCount * pageSize with a size of 10, and initRequestPageDatas
 * either fills or extends WaterFallNewAdapter or shows the empty page. pageCount is shared state:
 * load-more raises it before the request, and the failure paths lower it again. requestSerial tags
 * each request so that only the newest reply's data is applied. initView and initEmptyView must
 * run before initData, because initData starts the first request and its callbacks use those
 * views.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.entity.search.SearchSinglePicModel;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

import org.apache.http.Header;

/**
 * 搜索-图片单图界面
 */

public class SearchPhotoSinglePicFragment extends BaseFragment {

    private Context                 mContext;
    private View                    mRootView;
    public ExRecyclerView           mSearchSinglePicExRecylerView;
    public DogRefreshLayout         mRefreshLayout;
    private WaterFallNewAdapter     mSearchWaterFlowAdapter;
    private EmptyPage               mEmptyPageView;
    /**
     * Holds only the items of the last parsed page, not the whole list on screen; it is passed to
     * the adapter to replace or extend its data.
     */
    private List                    mSinglePics;
    /**
     * Zero-based page index used to build the request offset as pageCount * pageSize, so page 2
     * with size 10 asks for items 20 to 29.
     */
    private int                     pageCount = 0;
    private int                     pageSize  = 10;
    /**
     * Raised once per request in getData; a callback whose captured serial no longer matches this
     * value belongs to a request that a newer one has replaced.
     */
    private int                     requestSerial = 0;

    public void setKeyword(String mKey) {
        keyword = mKey;
    }

    /**
     * Starts as an empty string, so before any search the check in onResume compares the
     * activity's input against an empty string.
     */
    String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Loger.d("search-Singlepic", "oncreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_photo_singlepic, null);
        initView(mRootView);
        initEmptyView();
        initData();//加载数据 
        Loger.d("search-Singlepic", "oncreateView");
        return mRootView;
    }

    /**
     * 设置单图列表的适配器和监听, 然后请求数据
     */
    public void initData() {
        try {
            mSearchWaterFlowAdapter = new WaterFallNewAdapter(mContext, false, true);
            mSearchSinglePicExRecylerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(RecyclerViewHolder holder) {
                    Intent intent = new Intent(getActivity(), PicContentActivity.class);
                    // The data index is the holder's adapter position minus one, so the row at
                    // adapter position 1 opens item 0.
                    intent.putExtra("single_pic_id", mSearchWaterFlowAdapter.getItem(holder.getAdapterPosition() - 1).getId());
                    UIUtils.startActivity(intent);
                }
            });
            mSearchSinglePicExRecylerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
                @Override
                public void loadingMoreData() {
                    // Advanced before the request; onFailure and an empty later page lower it
                    // again, so the next load-more retries the same offset.
                    pageCount++;
                    getData(keyword, false);
                }
            });
            mSearchSinglePicExRecylerView.setAdapter(mSearchWaterFlowAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Loger.d("search", "偶发异常");
        }

        // Runs even if the setup above threw, and starts the first page for the initial keyword
        // with isShow set to true.
        resetSearchKey(keyword, true);

    }

    public void initView(View mRootView) {
        mSearchSinglePicExRecylerView = (ExRecyclerView) mRootView.findViewById(R.id.search_photo_singlepic_innerscrollview);
        /**刷新组件*/
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        /**设置刷新*/
        mRefreshLayout.setIsCanRefresh(true);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void refreshing() {
                // Refresh restarts at offset 0, and the reply to that first page replaces the
                // adapter data through setmDatas instead of appending to it.
                pageCount = 0;
                getData(keyword, true);
            }

            @Override
            public void completeRefresh() {

            }
        });
        mSearchSinglePicExRecylerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mSearchSinglePicExRecylerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    private void initEmptyView() {
        mEmptyPageView = (EmptyPage) mRootView.findViewById(R.id.search_singlephoto_empty);
        mEmptyPageView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    /**
     * 对象填充
     */
    public void initRequestPageDatas(SearchSinglePicModel model) {
        try {
            if (null != model && null != model.getData()) {
                mSinglePics = model.getData();
                // An empty list past the first page means the results are used up: the toast is
                // shown here and pageCount is stepped back below.
                if (model.getData().size() < 1 && pageCount > 0) {
                    ToastUtils.showToast(R.string.prompt_error_nomore);
                }
                if (mSinglePics != null && mSinglePics.size() > 0) {
                    // Page zero replaces the adapter contents so that rows from an earlier keyword
                    // are not kept; later pages append to them.
                    if (pageCount == 0) {
                        mSearchWaterFlowAdapter.setmDatas(mSinglePics);
                    } else {
                        mSearchWaterFlowAdapter.addmDatas(mSinglePics);
                    }
                } else if (pageCount > 0) {
                    // Undoes the load-more increment; for example, pageCount 3 with no items
                    // becomes 2, so the next scroll asks for offset 30 again.
                    pageCount--;
                } else {
                    mEmptyPageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 动态刷新搜索的Key
     */
    public void resetSearchKey(String keyword, boolean isShow) {
        pageCount = 0;
        // The old results are cleared and redrawn at once, before the new keyword's first page
        // arrives; the adapter must already exist, and initData creates it first.
        mSearchWaterFlowAdapter.getmDatas().clear();
        mSearchWaterFlowAdapter.notifyDataSetChanged();
        setKeyword(keyword);
        getData(keyword, isShow);
    }

    private void getData(final String keyword, boolean isShow) {
        RequestParams params = new RequestParams();
        // Sends the first five characters of the app id; getAppId() must return at least five
        // characters, or substring throws before any request is sent.
        params.put("prefixAppid", DeviceInfoUtils.getAppId().substring(0, 5));
        params.put("keyword", keyword);
        params.put("soType", "pic");
        params.put("offset", pageCount * pageSize);
        params.put("size", pageSize);
        // The serial is captured for this request so that each callback can tell whether getData
        // has been called again since.
        final int serial = ++requestSerial;


        HttpClients.get(mContext, "http://search-api.example/search/so.json", params, new AbstractJsonResponseRequest(isShow, mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    // A reply to a request that a newer one has replaced is ignored.
                    if (serial != requestSerial) {
                        // The finally block below still runs on this return, so the dialog and the
                        // loading indicators are closed even for a reply that is ignored.
                        return;
                    }
                    // Any current successful response hides the empty page. It is shown again
                    // only on the first page below.
                    mEmptyPageView.setVisibility(View.GONE);
                    // A blank body or the literal text null counts as no results: it shows the
                    // empty page on the first page and a no-more toast otherwise, and pageCount is
                    // not changed.
                    if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                        SearchSinglePicModel model = JSON.parseObject(responseString, SearchSinglePicModel.class);
                        if (null != model && !"null".equals(model)) {
                            initRequestPageDatas(model);
                        }
                    } else {
                        if (pageCount <= 0) {
                            mEmptyPageView.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast(R.string.prompt_error_nomore);
                        }
                    }
                } catch (Exception e) {
                    // A parse or handling error shows the empty page only on the first page; on
                    // later pages pageCount stays advanced.
                    if (pageCount <= 0) {
                        mEmptyPageView.setVisibility(View.VISIBLE);
                    }
                } finally {
                    dismissDialog();
                    mSearchSinglePicExRecylerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }


            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only the current request gives its page back, so a failing request that has been
                // replaced cannot move back the page index of the newer one.
                if (serial == requestSerial && pageCount > 0) {
                    pageCount--;
                }
                mSearchSinglePicExRecylerView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
            }

        });
    }

    /**
     * 当前Fragment展示的时候需要判断关键字
     */
    @Override
    public void onResume() {
        super.onResume();
        Loger.d("search-people-singlepic", "onResume:" + keyword + ":keyword" + ",globalkey" + ((SearchActivity) getActivity()).getInputKeyWord());
        // The host activity must be a SearchActivity; when its input keyword differs from the last
        // one searched, the list is cleared and reloaded with isShow set to false.
        if (!keyword.equals(((SearchActivity) getActivity()).getInputKeyWord())) {
            setKeyword(((SearchActivity) getActivity()).getInputKeyWord());
            resetSearchKey(keyword, false);
        }
    }
}
