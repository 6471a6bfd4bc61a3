/*
 * Shows a two-column staggered list of hot posts under a header view, with pull-to-refresh and
 * load-more. The header data is fetched from getUrl through the base class, parsed in onLoad and
 * checked against the LoadingPage. List pages come from a separate endpoint through
 * getListDataFromNet and onLoadMoreData, and arrive parsed in processLoadMoreResult.
 * Pull-to-refresh resets the page counter before asking the LoadingPage to reload, so refreshView
 * sees offset 0, rebinds the header and fetches the first list page again.
 */
package com.quaviro.starpic.fragment.lick;

import android.os.Build;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.HotLickRecAdapter;
import com.quaviro.starpic.entity.lick.HotLickHeadInfo;
import com.quaviro.starpic.entity.lick.HotLickInfo;
import com.quaviro.starpic.exception.OnParserDataExceptionListener;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HotLickHeadView;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.util.List;

public class HotLickFragment extends LoadingPageBaseFragment<HotLickInfo>
{
    private DogRefreshLayout      mRefreshLayout;
    private ExRecyclerView        mRecyclerView;
    private HotLickHeadView       mHeadView;
    private HotLickRecAdapter     mAdapter;
    /**
     * Last usable header data: onLoad keeps it when a new parse fails, and onDestroyView clears
     * it.
     */
    private HotLickHeadInfo       mHeadinfo;
    private ExStaggeredGridLayoutManager mExStaggeredGridLayoutManager;

    @Override
    public View createSuccessView()
    {
        View mSuccessView = UIUtils.inflate(R.layout.hot_lick_fragment);
        mRecyclerView = (ExRecyclerView) mSuccessView.findViewById(R.id.recycler_view);

        mRefreshLayout = (DogRefreshLayout) mSuccessView.findViewById(R.id.refresh_layout);
        // refreshing resets paging and reloads the page; completeRefresh only closes the refresh
        // header.
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener()
        {
            @Override
            public void refreshing()
            {
                setRefreshViewAndDataArgument();
            }

            @Override
            public void completeRefresh()
            {
                mRefreshLayout.finishRefreshing();
            }
        });

        // The header is built with whatever header data is cached now; refreshView later passes
        // fresh data through setInfo and initData.
        mHeadView = new HotLickHeadView(mContext, null, mHeadinfo);

        mRecyclerView.addHeaderView(mHeadView);
        mRecyclerView.setHasFixedSize(true);

        mExStaggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mExStaggeredGridLayoutManager);
        mRecyclerView.setOverScrollMode(ExRecyclerView.OVER_SCROLL_NEVER);

        // Load-more asks for the page at the current offset, which moves on only after a non-empty
        // page arrives in processLoadMoreResult.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener()
        {
            @Override
            public void loadingMoreData()
            {
                getListDataFromNet();
            }
        });

        mAdapter = new HotLickRecAdapter(getActivity(), R.layout.item_hot_lick);
        mRecyclerView.setAdapter(mAdapter);

        // The first list request is sent as soon as the view exists, at whatever offset pageNum
        // gives.
        getListDataFromNet();

        return mSuccessView;
    }

    /** 设置请求参数等 */
    private void setRefreshViewAndDataArgument()
    {
        // The offset must be reset before the reload, so that refreshView passes its offset check
        // and the next list result replaces the adapter data instead of being appended.
        initOffset();

        mLayout.baseLoadResultToChangeStatusAndPage();
    }

    /** 首页时刷新头部并请求列表数据 */
    @Override
    public void refreshView()
    {
        // This runs only while no page has been counted yet, such as just after a reset; once
        // pageNum is above 0 the call leaves the header and the list alone.
        if (getOffset() == 0)
        {

            mHeadView.setInfo(mHeadinfo);
            mHeadView.initData();
            getListDataFromNet();
        }

    }

    /** 解析头部数据 */
    @Override
    public LoadingPage.LoadResult onLoad(String result)
    {
        // On a parse error the listener also closes the pull-to-refresh header, if the view
        // exists.
        HotLickHeadInfo info = Utils.parserData(result, HotLickHeadInfo.class, new OnParserDataExceptionListener()
        {
            @Override
            public void onParserDataException(String msg)
            {
                super.onParserDataException(msg);
                if (mRefreshLayout != null)
                {
                    mRefreshLayout.finishRefreshing();
                }
            }
        });
        // A null parse result replaces the cache only when nothing is cached yet. If the first
        // load parsed and a second one fails, info is null and the old header stays, so check
        // reports on the old data.
        if (info != null || mHeadinfo == null)
        {
            mHeadinfo = info;
        }
        return check(mHeadinfo);
    }

    @Override
    public boolean checkInnerInfo()
    {
        // Returns true when the header object or any of its five sections is null, and false only
        // when all are present.
        if (mHeadinfo == null || mHeadinfo.banner == null || mHeadinfo.recs == null || mHeadinfo.hots == null
                || mHeadinfo.ranks == null || mHeadinfo.topics == null)
        {
            return true;
        }

        return false;
    }

    @Override
    protected String getUrl()
    {
        return "http://api.musicapp.example/operate/page.json";
    }

    public void getListDataFromNet()
    {
        RequestParams mParams = new RequestParams();
        // The offset is pageNum times the size, so the third request (pageNum 2) with a size of 20
        // would send offset 40.
        mParams.put("offset", getOffset());
        mParams.put("size", getSize());

        onLoadMoreData("http://api.musicapp.example/topic/posts/hot.json", mParams);
    }

    @Override
    protected void processLoadMoreResult(List<HotLickInfo> infoList)
    {
        super.processLoadMoreResult(infoList);
        if (infoList != null && infoList.size() > 0)
        {
            if (getOffset() == 0)
            {
                // Offset 0 replaces the adapter's items and later offsets append them; both calls
                // pass the "id" argument to the adapter.
                mAdapter.setmDatas(infoList, "id");
            }
            else
            {
                mAdapter.addmDatas(infoList, "id");
            }

            /** 页数加一 */
            increasePageNum();

        }
        else
        {
            // A null or empty list at any offset, including the empty text the base class passes
            // on failure, ends in this toast.
            ToastUtils.showToast("没有更多数据了!");
        }
        // Both indicators are stopped whatever the result, so neither stays spinning after an
        // empty or failed page.
        mRefreshLayout.finishRefreshing();
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mHeadinfo = null;
        mHeadView = null;
        // Cancels the requests tied to mContext after the cached header and header view are
        // dropped.
        HttpClients.cancelCurrentRequest(mContext);
    }

    @Override
    public void scrollToTop()
    {
        if (mRecyclerView != null && mRefreshLayout != null)
        {
            // Scrolling and refreshing start only when no refresh is already running.
            if (!mRefreshLayout.IsRefreshing())
            {
                // setBottom exists from API 11 on. Below that, the mBottom field is set by
                // reflection on the class three superclass levels above the header's class; if the
                // lookup fails, the trace is printed and scrolling goes on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    /** 将头部的mBottom设为RecyclerView的底部 */
                    mHeadView.setBottom(mRecyclerView.getBottom());
                }
                else
                {
                    Field fie;
                    try
                    {
                        fie = mHeadView.getClass().getSuperclass().getSuperclass().getSuperclass()
                                .getDeclaredField("mBottom");
                        fie.setAccessible(true);
                        fie.set(mHeadView, mRecyclerView.getBottom());
                    } catch (NoSuchFieldException e)
                    {
                        e.printStackTrace();
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }

                }
                // After a 300 ms delay for the smooth scroll, the refresh header is forced open
                // and the data reloaded.
                mRecyclerView.smoothScrollToPosition(0, true);
                mRecyclerView.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mRefreshLayout.forceShowDogHeadAndRefreshData();
                    }
                }, 300);
            }
        }
    }

}
