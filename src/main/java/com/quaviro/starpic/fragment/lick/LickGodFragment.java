/*
 * Shows a two-column grid of list entries that can carry a header built from exactly nine head
 * items. The head items come from getUrl with the fixed parameters of getRequestParams and are
 * parsed in onLoad. List pages come from a separate index endpoint, sent with the stored user id,
 * a fromId cursor and the offset. isLoadedData makes refreshView fetch once per refresh cycle.
 * setRefreshViewAndDataArgument resets the offset and cursor and clears that flag, and
 * processLoadMoreResult replaces or appends items, advances the page and records the cursor.
 */
package com.quaviro.starpic.fragment.lick;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.LickGodRecAdapter;
import com.quaviro.starpic.entity.lick.LickGodHead;
import com.quaviro.starpic.entity.lick.LickGodInfo;
import com.quaviro.starpic.exception.OnParserDataExceptionListener;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.GodLickHeadView;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;
import com.quaviro.starpic.view.recycler.listener.OnRecyclerViewScrollListener;

import java.util.List;

public class LickGodFragment extends LoadingPageBaseFragment<LickGodInfo>
{

    private ExRecyclerView                  mRecyclerView;
    private DogRefreshLayout                mRefreshLayout;
    /**
     * Cursor for the list request: the albumId of the adapter's last item, reset to 0 on
     * pull-to-refresh.
     */
    private long                            fromId;
    private CommonRecyclerAdapter<LickGodInfo> mAdapter;
    private List<LickGodHead>               mHeadInfo;
    private GodLickHeadView                 mHeadView;
    /** 表示是否已经加载了头部数据 */
    private boolean                         isLoadedData = false;

    @Override
    public View createSuccessView()
    {
        View mVIew = UIUtils.inflate(R.layout.fragment_refresh_recycler_view_padding_left16);
        mRecyclerView = (ExRecyclerView) mVIew.findViewById(R.id.recycler_view);

        mRefreshLayout = (DogRefreshLayout) mVIew.findViewById(R.id.refresh_layout);
        // completeRefresh does nothing here; the header is closed in processLoadMoreResult and on
        // a parse error.
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener()
        {

            @Override
            public void refreshing()
            {
                setRefreshViewAndDataArgument();
            }

            @Override
            public void completeRefresh()
            { }
        });

        // The header is added only when exactly nine head items are cached at view creation. In
        // that case isLoadedData is also set, so the next refreshView does nothing; without a
        // header mHeadView keeps its earlier value.
        if (mHeadInfo != null && mHeadInfo.size() == 9)
        {
            mHeadView = new GodLickHeadView(mContext, null, mHeadInfo);
            mRecyclerView.addHeaderView(mHeadView);
            isLoadedData = true;
        }

        StaggeredGridLayoutManager mLayoutManager = new ExStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(ExRecyclerView.OVER_SCROLL_NEVER);

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener()
        {

            @Override
            public void loadingMoreData()
            {
                getListDataFromNet();
            }
        });

        // The adapter is created once per fragment instance. Later view creations attach the
        // existing one to the new view and notify it.
        if (mAdapter == null)
        {
            mAdapter = new LickGodRecAdapter(getActivity(), R.layout.item_lick_god);
            mRecyclerView.setAdapter(mAdapter);
        }
        else
        {
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        // The list is requested on every view creation, whether or not a header was added.
        getListDataFromNet();

        return mVIew;
    }

    @Override
    public void refreshView()
    {
        // The flag is set before the work, so refreshView runs its body once until
        // setRefreshViewAndDataArgument clears it again.
        if (!isLoadedData)
        {
            isLoadedData = true;

            // The header view exists only if an earlier createSuccessView found nine head items.
            if (mHeadView != null)
            {
                mHeadView.setInfoList(mHeadInfo);
                mHeadView.refreshView();
            }
            getListDataFromNet();
        }
    }

    @Override
    protected RequestParams getRequestParams()
    {
        RequestParams mParams = new RequestParams();
        // Fixed at offset 0 and size 9, which matches the nine-item test for building the header;
        // the key is spelled "offSet".
        mParams.put("offSet", 0);
        mParams.put("size", 9);
        return mParams;
    }

    @Override
    protected String getUrl()
    {
        return "http://api.musicapp.example/picture/god/props.json";
    }

    @Override
    public LoadingPage.LoadResult onLoad(String result)
    {
        // Each parse result overwrites the cache, a null included, so after a failed parse a
        // recreated view gets no header.
        mHeadInfo = Utils.parserListData(result, LickGodHead.class, new OnParserDataExceptionListener()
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
        return check(mHeadInfo);
    }

    private void setRefreshViewAndDataArgument()
    {
        // Resetting the page and the cursor makes the next list request start over from the first
        // page with fromId 0.
        initOffset();
        fromId = 0;
        mLayout.baseLoadResultToChangeStatusAndPage();
        // Clearing the flag lets the next refreshView rebind the header and fetch the list again.
        isLoadedData = false;
    }

    private void getListDataFromNet()
    {
        RequestParams mParams = new RequestParams();
        // The user id is read from shared preferences, or -1 when none is stored.
        mParams.put("userId", SharedPreferencesHelper.getSharedPreferences().getLong("mStarpicUid", -1));
        mParams.put("fromId", fromId);
        mParams.put("offSet", getOffset());
        mParams.put("size", getSize());

        onLoadMoreData("http://api.musicapp.example/picture/god/index.json", mParams);
    }

    @Override
    protected void processLoadMoreResult(List<LickGodInfo> infoList)
    {
        super.processLoadMoreResult(infoList);
        if (infoList != null && infoList.size() > 0)
        {

            if (getOffset() == 0)
            {
                mAdapter.setmDatas(infoList);
            }
            else
            {
                mAdapter.addmDatas(infoList);
            }

            increasePageNum();
            /** 设置最后一条记录的id */
            fromId = mAdapter.getmDatas().get(mAdapter.getCount() - 1).albumId;
        }
        else if (getOffset() != 0)
        {
            ToastUtils.showToast("没有更多数据了!");
        }
        else if (mHeadView != null)
        {
            mHeadView.showEmptyPage(true);
        }
        mRefreshLayout.finishRefreshing();
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void scrollToTop()
    {
        if (mRecyclerView != null)
        {
            mRecyclerView.smoothScrollToPosition(0, true);
            // The listener fires the forced refresh once the list reports it is at the top, then
            // removes itself so it runs once for each time it was added.
            mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener()
            {
                @Override
                public void onTop()
                {
                    super.onTop();
                    mRefreshLayout.forceShowDogHeadAndRefreshData();
                    mRecyclerView.removeOnScrollListener(this);
                }
            });
        }
    }

}
