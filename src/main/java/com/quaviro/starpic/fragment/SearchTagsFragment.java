/*
 * Lists the tags that match the search keyword in a vertical list, loading pages of
 * AppConstants.DATA_LOAD_SIZE items from the search endpoint with soType tag. Keyword resets,
 * load-more and the refresh listener all call refreshPageDatas, and the shared pageCount sets each
 * request's offset. SearchJsonParseUtil parses each reply into SearchTagsInfo items, which replace
 * the adapter's data on the first page and are appended on later pages. Load-more raises pageCount
 * before it requests, and onFailure or a parse error lowers it again. Tapping a row opens
 * TagListActivity with that tag's id and name.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.TagListActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchTagsInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 搜索-标签界面
 */

public class SearchTagsFragment extends BaseFragment {
    private final String  TAG     = SearchTagsFragment.class.getName();
    private Context       mContext;
    private View          mRootView;
    /**
     * Typed as the base CommonRecyclerAdapter, so the click handler casts each getItem result to
     * SearchTagsInfo.
     */
    private CommonRecyclerAdapter mTagAdapter;
    private EmptyPage     mEmptyView;
    /**
     * Holds only the most recently parsed page, not everything the adapter shows.
     */
    private List<SearchTagsInfo> mTags;
    private ExRecyclerView    mExRecycleTagsLv;
    private DogRefreshLayout mRefreshLayout;

    private int pageCount = 0;
    private int pageSize  = AppConstants.DATA_LOAD_SIZE;

    public void setKeyword(String mKey) {
        keyword = mKey;
    }

    String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_tags, null);
        initView(mRootView);
        initEmptyView();
        initData();
        return mRootView;
    }

    private void initEmptyView() {
        mEmptyView = (EmptyPage) mRootView.findViewById(R.id.search_tags_empty);
        mEmptyView.setTipImage(R.drawable.ic_empty_page_two);
        mEmptyView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    public void initData() {
        // MyAdapter binds each SearchTagsInfo item to the item_search_tags_lv row layout.
        mTagAdapter = new MyAdapter(R.layout.item_search_tags_lv);
        mExRecycleTagsLv.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                Intent intent = new Intent(mContext, TagListActivity.class);
                // Both extras read the same item at the adapter position minus one, so the row at
                // position 1 sends the id and tag of item 0.
                intent.putExtra("taglist_artist_id", ((SearchTagsInfo) mTagAdapter.getItem(holder.getAdapterPosition() - 1)).getId());
                intent.putExtra("taglist_artist_tag", ((SearchTagsInfo) mTagAdapter.getItem(holder.getAdapterPosition() - 1)).getTag());
                UIUtils.startActivity(intent);
            }
        });
        mExRecycleTagsLv.setAdapter(mTagAdapter);
        // Called after the adapter is attached, so the first reply has somewhere to go; isShow is
        // true only for this first load.
        resetSearchKey(keyword, true);
    }


    public void initView(View mRootView) {
        mExRecycleTagsLv = (ExRecyclerView) mRootView.findViewById(R.id.search_tags_lv);
        /**刷新组件*/
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        /**设置刷新*/
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void refreshing() {
                pageCount = 0;
                refreshPageDatas(keyword, false);
            }

            @Override
            public void completeRefresh() {

            }
        });
        mExRecycleTagsLv.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // Advanced before the request; onFailure and a parse error step it back, but an
                // empty later page leaves it advanced.
                pageCount++;
                refreshPageDatas(keyword, false);
            }
        });
        mExRecycleTagsLv.setLayoutManager(new LinearLayoutManager(mContext));
        mExRecycleTagsLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 动态刷新搜索的Key
     */
    public void resetSearchKey(String keyword, boolean isShow) {
        // The adapter is not cleared here. The first page of the new keyword replaces its
        // contents; a "null" body only covers them with the empty page.
        pageCount = 0;
        setKeyword(keyword);
        refreshPageDatas(keyword, isShow);
    }


    class MyAdapter extends CommonRecyclerAdapter<SearchTagsInfo> {

        public MyAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        public void convert(RecyclerViewHolder helper, final SearchTagsInfo item) {
            // The count text comes from the hot_search_placeholder_tag format string, filled with
            // the item's picture count.
            helper.setText(R.id.amount_tv, mContext.getResources().getString(R.string.hot_search_placeholder_tag, item.getPicCount()));
            helper.setText(R.id.name, item.getTag());
        }

    }


    private void refreshPageDatas(String keyword, boolean isShow) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("soType", "tag");
        // The offset counts items, not pages: with a page size of 20, pageCount 2 gives offset 40.
        params.put("offset", pageCount * pageSize);
        params.put("size", pageSize);
        // Each reply is applied as it arrives; nothing here ties it to the keyword or page that
        // sent it.
        HttpClients.get(mContext, "http://search-api.example/search/so.json", params, new AbstractJsonResponseRequest(isShow, mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                        // The empty view is hidden when the body is non-empty. It shows again if
                        // the first page parses to no tags.
                        mEmptyView.setVisibility(View.GONE);
                        mTags = SearchJsonParseUtil.getSearchByList(responseString, SearchTagsInfo.class.getName());
                        if (mTags != null && mTags.size() > 0) {
                            // pageCount of zero or less counts as the first page, so the parsed
                            // tags replace the adapter data.
                            if (pageCount <= 0) {
                                mTagAdapter.setmDatas(mTags);
                            } else {
                                mTagAdapter.addmDatas(mTags);
                            }
                        } else {
                            if (pageCount > 0) {
                                ToastUtils.showToast(R.string.prompt_error_nomore);
                            } else {
                                // An empty first page also empties the adapter, so rows from an
                                // earlier keyword are not left under the empty view.
                                mTagAdapter.setmDatas(new ArrayList<SearchTagsInfo>());
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A blank or literal null body leaves the adapter as it is: on the first
                        // page the empty view covers it, and on later pages pageCount stays
                        // advanced.
                        if (pageCount <= 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast(R.string.prompt_error_nomore);
                        }
                    }
                } catch (Exception e) {
                    // A parse error gives back the page taken by load-more, or shows the empty page
                    // on the first page. The finally block still closes the dialog and the loading
                    // indicators.
                    e.printStackTrace();
                    if (pageCount > 0) {
                        pageCount--;
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } finally {
                    // Runs after success or a caught error alike; onFailure closes the loading
                    // indicators on its own.
                    dismissDialog();
                    mExRecycleTagsLv.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Gives back the page taken by load-more: pageCount 3 becomes 2, so the next
                // scroll requests page 3 again.
                if (pageCount > 0) {
                    pageCount--;
                }
                mExRecycleTagsLv.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
            }
        });
    }
}
