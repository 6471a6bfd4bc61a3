/*
 * Shows a paged three-column grid of users found by a keyword search, each with an avatar, a name
 * and a follow button. onCreate stores the context, then onCreateView inflates the layout, binds
 * the views (initView before initData, since initData uses the grid) and requests page 0 with a
 * loading dialog. The load-more listener, the refresh listener, resetSearchKey and onResume all
 * share the keyword and pageNum fields. Responses are checked against the keyword and page they
 * were requested for, so stale results are dropped and a failed later page is rolled back. The
 * inner adapter binds each user and toggles follow state through SearchUserInfo.changeFriendShip.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

import org.apache.http.Header;

public class SearchPeopleUserFragment extends BaseFragment {

    private View mRootView;
    private ExRecyclerView mUserExRecycleView;
    private EmptyPage mEmptyView;
    private DogRefreshLayout mRefreshLayout;
    /**
     * 用户
     */
    private CommonRecyclerAdapter mSearchPeopleUserAdapter;
    /**
     * Holds the most recently parsed page; it is only used inside onSuccess, to fill or extend the
     * adapter.
     */
    private List mUsers;

    /**
     * Zero-based page index; the request offset is pageSize * pageNum, so page 2 with a size of 20
     * sends offset 40.
     */
    int pageNum = 0;
    int pageSize = AppConstants.DATA_LOAD_SIZE;
    /**
     * Current search term; request callbacks compare their captured keyword against it to discard
     * responses for an older search.
     */
    String keyword = "";
    private Context mContext;

    /**
     * Only stores the term and starts no request; resetSearchKey does both.
     */
    public void setKeyword(String mKey) {
        keyword = mKey;
    }

    /**
     * Needs mRootView and mUserExRecycleView already set and mContext set by onCreate, so it must
     * run after initView.
     */
    public void initData() {
        mSearchPeopleUserAdapter = new MyCommonRecyclerAdapter(mContext, R.layout.item_search_people_user_gridview);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        // Pull refresh is turned off; if refreshing still fires, the listener restarts from page 0
        // without a dialog.
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {

            @Override
            public void refreshing() {
                pageNum = 0;
                refreshPageDatas(keyword, false);
            }

            @Override
            public void completeRefresh() {
            }
        });
        mUserExRecycleView.setLayoutManager(new ExStaggeredGridLayoutManager(3, 1));
        mUserExRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mUserExRecycleView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {

            @Override
            public void loadingMoreData() {
                // The page advances before the request is sent; onFailure steps it back if that
                // request fails.
                pageNum++;
                refreshPageDatas(keyword, false);
            }
        });
        mUserExRecycleView.setAdapter(mSearchPeopleUserAdapter);
    }

    /**
     * The parameter shadows the field of the same name; views are looked up on the view passed in.
     */
    public void initView(View mRootView) {
        mUserExRecycleView = (ExRecyclerView) mRootView.findViewById(R.id.search_people_user_gv);
    }

    /**
     * Uses the mRootView field, so it must run after onCreateView has assigned it.
     */
    private void initEmptyView() {
        // 没有内容
        mEmptyView = (EmptyPage) mRootView.findViewById(R.id.search_user_empty);
        mEmptyView.setTipImage(R.drawable.ic_empty_page_two);
        mEmptyView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against the container.
        mRootView =
                View.inflate(getActivity(), R.layout.fragment_search_people_user, null);
        initView(mRootView);
        initEmptyView();
        initData();
        // The first load shows the loading dialog, unlike load-more and the onResume reset.
        refreshPageDatas(keyword, true);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public void setFollowUserUI(boolean follow, View v) {
        if (!follow) {// 未关注
            ((Button) v).setText("关注");
            ((Button) v).setTextColor(mContext.getResources().getColor(
                    R.color.c4f242b));
            ((Button) v).setBackgroundResource(R.drawable.yellow_selecter);

        }

        else {
            ((Button) v).setText("取消关注");
            ((Button) v)
                    .setTextColor(mContext.getResources()
                            .getColor(R.color.ffffff));
            ((Button) v).setBackgroundResource(R.drawable.gray_selecter);
        }
    }

    /**
     * Clearing and notifying first empties the grid at once, before the new request returns;
     * resetting pageNum to 0 makes the response replace rows rather than append them.
     */
    public void resetSearchKey(String keyword,boolean isShow) {
        pageNum = 0;
        mSearchPeopleUserAdapter.getmDatas().clear();
        mSearchPeopleUserAdapter.notifyDataSetChanged();
        setKeyword(keyword);
        refreshPageDatas(keyword,isShow);
    }



    /**
     * @param keyword
     * @param isShow 是否展示loading框
     */
    private void refreshPageDatas(String keyword, boolean isShow) {
        final String protocolInfo =
                DeviceInfoUtils.generateJsonParamHeaders(0);
        RequestParams params = new RequestParams();
        params.put("deviceinfo", protocolInfo);
        params.put("keyword", keyword);
        params.put("soType", "user");
        params.put("offset", pageSize * pageNum);
        params.put("size", pageSize);
        // Keyword and page are captured when the request starts, because the fields may change
        // before the callback runs.
        final String requestKeyword = keyword;
        final int requestPage = pageNum;
        HttpClients.get(mContext, "http://api.example/search/so.json", params,
                new AbstractJsonResponseRequest(isShow, mContext) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Rolls back only if the search is unchanged, the page was past 0 and no newer
                // load has moved pageNum. For example, a failed page 3 while pageNum is still 3
                // returns it to 2, so the next load-more asks for page 3 again.
                if (requestKeyword.equals(SearchPeopleUserFragment.this.keyword)
                        && requestPage > 0 && pageNum == requestPage) {
                    pageNum--;
                }
                // Both loading indicators are stopped on failure so the user can scroll to retry.
                mUserExRecycleView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    // A response for an older keyword is ignored, but the finally block still runs
                    // and stops the indicators.
                    if (!requestKeyword.equals(SearchPeopleUserFragment.this.keyword)) {
                        return;
                    }
                    // An empty body or the literal text "null" shows the empty page and leaves the
                    // current rows untouched.
                    if (responseString == null || "".equals(responseString)
                            || "null".equals(responseString)) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    mEmptyView.setVisibility(View.GONE);
                    mUsers =
                            SearchJsonParseUtil.getSearchByList(responseString,
                                    SearchUserInfo.class.getName());
                    // A parsed but empty list on a later page changes nothing: the current rows
                    // stay and the empty page stays hidden, so the end of paging does not blank
                    // the grid.
                    if (mUsers != null && mUsers.size() > 0) {
                        // Page 0 replaces the adapter's data; later pages are appended through
                        // addmDatas with the key "id".
                        if (requestPage <= 0) {
                            mSearchPeopleUserAdapter.setmDatas(mUsers);
                        }
                        else {
                            mSearchPeopleUserAdapter.addmDatas(mUsers, "id");
                        }
                    }
                    else if (requestPage <= 0) {
                        // An empty first page both shows the empty page and clears any rows left
                        // from before.
                        mEmptyView.setVisibility(View.VISIBLE);
                        mSearchPeopleUserAdapter.getmDatas().clear();
                        mSearchPeopleUserAdapter.notifyDataSetChanged();
                    }

                }
                catch (Exception e) {
                    // A parse or binding exception shows the empty page over whatever rows are
                    // already present.
                    mEmptyView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    return;
                }
                finally {
                    // This block runs on every path through the try, including the early returns,
                    // so the dialog and both indicators are always ended.
                    dismissDialog();
                    mUserExRecycleView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Loger.d("search-people-user", "onResume:" + this.keyword + ":keyword,globalkey"
                + ((SearchActivity) getActivity()).getInputKeyWord());

        // Resyncs with the keyword typed in the host activity when this tab comes back; the cast
        // assumes the host is SearchActivity.
        if (!this.keyword.equals(((SearchActivity) getActivity()).getInputKeyWord())) {
            setKeyword(((SearchActivity) getActivity()).getInputKeyWord());
            resetSearchKey(keyword,false);
        }
    }

    /**
     * Binds a SearchUserInfo to each grid cell and handles the avatar and follow-button taps.
     */
    class MyCommonRecyclerAdapter extends CommonRecyclerAdapter<SearchUserInfo> {

        public MyCommonRecyclerAdapter(Context context, int layoutId) {
            super(layoutId);
        }

        @Override
        public void convert(RecyclerViewHolder helper, final SearchUserInfo item) {
            MySimpleDraweeView draweeView =
                    (MySimpleDraweeView) helper.getView(R.id.item_search_user_icon);
            // Loads the user's head image into the avatar view.
            draweeView.setRoundDraweeViewUrl(item.getHeadImg(), false);
            helper.setOnClickListener(R.id.item_search_user_icon, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar does nothing; any other user opens
                    // HomeOtherActivity with that user's id as "uid".
                    if (LoginUtils.getInstance().getUID() != item.getId()) {
                        Intent intent = new Intent(mContext, HomeOtherActivity.class);
                        intent.putExtra("uid", item.getId());
                        UIUtils.startActivity(intent);
                    }
                }
            });

            helper.setText(R.id.item_search_user_name, item.getName());
            // The button label, background and text color are derived from isFollow at bind time:
            // followed shows the gray "取消关注" style, not followed shows the yellow "关注" style.
            helper.setButton(R.id.item_search_user_attention_btn,
                    item.isFollow() ? "取消关注" : "关注",
                    item.isFollow() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
            helper.setButtonTextColor(R.id.item_search_user_attention_btn,
                    item.isFollow() ? R.color.ffffff : R.color.c4f242b);
            helper.setOnClickListener(R.id.item_search_user_attention_btn,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The signed-in user cannot follow or unfollow their own entry.
                            if (LoginUtils.getInstance().getUID() != item.getId()) {
                                SearchUserInfo.changeFriendShip(
                                        mContext,
                                        item,
                                        new AbstractJsonResponseRequest(true, mContext) {

                                            @Override
                                            public void onFailure(int statusCode,
                                                    Header[] headers, String responseString,
                                                    Throwable throwable) {
                                                // On failure the item and the button keep their old
                                                // state.
                                                super.onFailure(statusCode, headers, responseString,
                                                        throwable);
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers,
                                                    String responseString) {
                                                super.onSuccess(statusCode, headers, responseString);

                                                // The button is first redrawn with the negated old
                                                // value, then the item is flipped, so a later rebind
                                                // after scrolling shows the same state.
                                                setFollowUserUI(!item.isFollow(), v);
                                                item.setFollow(!item.isFollow());
                                            }

                                        });
                            }

                        }
                    });

        }

    }

}
