/*
 * Shows album search results in a two-column staggered grid and pages through them from the search
 * endpoint. A keyword change calls resetSearchKey, which clears the list, sets pageCount to 0 and
 * requests the first page. Scrolling to the end raises pageCount and fetches the next page. Each
 * request gets a ResponseHandler that records the keyword and page it was made for and drops the
 * reply if either has since changed. initRequestDatas replaces or extends the adapter's list and
 * rolls the page back when a page comes back empty.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.search.SearchAlbumInfo;
import com.quaviro.starpic.entity.search.SearchAlbumModel;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import org.apache.http.Header;

/**
 * 搜索图册
 */
public class SearchPhotoAlbumFragment extends BaseFragment {
    /**
     * The search term for every request; onResume compares it with the term held by the host
     * activity.
     */
    String keyword = "";
    private View mRootView;
    private CommonRecyclerAdapter mAdapter;
    private ExRecyclerView mExRecycleGridView;
    /**
     * Zero-based index of the last requested page; it rises before a load-more request and is
     * rolled back when that page fails or is empty.
     */
    private int pageCount = 0;
    private int pageSize = 10;
    /**
     * Set in onCreate and used by the click listener, the HTTP call and the response handler.
     */
    private Context mContext;
    private EmptyPage mEmptyPageView;
    private DogRefreshLayout mRefreshLayout;

    public void setKeyword(String mKey) {
        this.keyword = mKey;
    }

    public void initData() {
        mAdapter = new MyAdapter(R.layout.item_search_photo_album_item_biedong_donottouch);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off, so refreshing() only runs if something else starts a
        // refresh.
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {
                // A refresh restarts from page 0 without the loading dialog.
                pageCount = 0;
                getData(keyword, false);
            }
        });

        // This needs the grid view found in initView, so initView must run before initData.
        mExRecycleGridView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mExRecycleGridView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mExRecycleGridView.setAdapter(mAdapter);

        // The first load shows the loading dialog; reloads from onResume do not.
        resetSearchKey(keyword, true);
    }

    private void initEmptyView() {
        mEmptyPageView = (EmptyPage) mRootView.findViewById(R.id.search_album_empty);
        mEmptyPageView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    public void initView(View mRootView) {
        mExRecycleGridView = (ExRecyclerView) mRootView.findViewById(R.id.search_photo_album_innerscrollview);
        mExRecycleGridView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                Intent intent = new Intent(mContext, PublicAlbumActivity.class);
                // The list index is the holder's adapter position minus one.
                intent.putExtra("albumid", ((SearchAlbumInfo) mAdapter.getItem(holder.getAdapterPosition() - 1)).getId());
                intent.putExtra("uid", ((SearchAlbumInfo) mAdapter.getItem(holder.getAdapterPosition() - 1)).getUser().getId());
                startActivity(intent);
            }
        });
        mExRecycleGridView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                onLoadMore();
            }
        });

    }

    public void onLoadMore() {
        // The page is raised before the request, so the new handler records the new page; failure
        // or an empty page lowers it again.
        pageCount++;
        getData(keyword, false);
    }

    class MyAdapter extends CommonRecyclerAdapter<SearchAlbumInfo> {

        public MyAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        public void convert(RecyclerViewHolder helper, SearchAlbumInfo item) {
            WindowManager windowManager = getActivity().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int wh = display.getWidth();
            // Two square covers share the screen width minus 16dp on each side; for example a 1080
            // px screen with dip2px(16) returning 48 gives (1080 - 96) / 2 = 492 px per side.
            int itemW = (wh - UIUtils.dip2px(16) * 2) / 2;
            ViewGroup.LayoutParams param = helper.getView(R.id.search_photo_album_mainphoto_layout).getLayoutParams();
            param.width = itemW;
            param.height = itemW;
            helper.getView(R.id.search_photo_album_mainphoto_layout).setLayoutParams(param);

            helper.setImageByUrl(R.id.search_photo_album_mainphoto, item.getCover());
            helper.setRoundImageByUrl(R.id.item_search_photo_album_r_icon, item.getUser().getHeadImg());
            helper.setText(R.id.user_name, item.getUser().getName());
            helper.setText(R.id.tv_ablum_content, item.getTitle());
            helper.setText(R.id.content_num, getResources().getString(R.string.hot_search_placeholder_num, item.getPicCount()));

            // Four equal thumbnails with three 2dp gaps fill the strip, and the strip's height is
            // set to one thumbnail's size.
            int itemSize = (UIUtils.getHalfScreenWidthReduceDP16X3() - UIUtils.dip2px(2) * 3) / 4;
            LinearLayout iconListLayout = helper.getView(R.id.icon_list_layout);
            ViewGroup.LayoutParams params = iconListLayout.getLayoutParams();
            params.height = itemSize;
            iconListLayout.setLayoutParams(params);

            int[] imgIds = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};
            for (int j = 0; j < imgIds.length; j++) {
                // Slots with no picture become INVISIBLE rather than GONE, so the row keeps its
                // four-slot spacing.
                helper.getView(imgIds[j]).setVisibility(j < item.getPics().size() ? View.VISIBLE : View.INVISIBLE);
            }
            // Only indices 0 to 3 match a case, so pictures after the fourth are never shown.
            for (int i = 0; i < item.getPics().size(); i++) {
                String tempUrl = ((SquareListEntity) item.getPics().get(i)).getPicUrl();
                switch (i) {
                    case 0:
                        ((MySimpleDraweeView) helper.getView(R.id.img_1)).setDraweeViewUri(tempUrl, false);
                        break;
                    case 1:
                        ((MySimpleDraweeView) helper.getView(R.id.img_2)).setDraweeViewUri(tempUrl, false);
                        break;
                    case 2:
                        ((MySimpleDraweeView) helper.getView(R.id.img_3)).setDraweeViewUri(tempUrl, false);
                        break;
                    case 3:
                        ((MySimpleDraweeView) helper.getView(R.id.img_4)).setDraweeViewUri(tempUrl, false);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView, because every request and click handler needs it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = View.inflate(getActivity(), R.layout.fragment_search_photo_album, null);
        initView(mRootView);
        // The empty view must be found before initData, because initData starts a request whose
        // handler shows or hides it.
        initEmptyView();
        initData();
        return mRootView;
    }


    private void initRequestDatas(SearchAlbumModel model) {
        try {
            // A null model is skipped here, but a null data list throws and is caught below.
            if (model != null && model.getData().size() > 0) {
                if (pageCount == 0) {
                    mAdapter.setmDatas(model.getData());
                } else {
                    // A later page appends its items, passing "id" to addmDatas.
                    mAdapter.addmDatas(model.getData(), "id");
                }
            } else {
                if (pageCount > 0) {
                    // An empty later page undoes the increment, so the next scroll asks for the
                    // same page again.
                    pageCount -= 1;
                } else {
                    mEmptyPageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSearchKey(String keyword, boolean isShow) {
        pageCount = 0;
        // The old results are cleared at once, so they are not shown while the new term loads.
        mAdapter.getmDatas().clear();
        mAdapter.notifyDataSetChanged();
        setKeyword(keyword);
        getData(keyword, isShow);
    }


    private void getData(String keyword, boolean isShow) {

        RequestParams params = new RequestParams();
        // The app id must have at least five characters or substring throws.
        params.put("prefixAppid", DeviceInfoUtils.getAppId().substring(0, 5));
        params.put("keyword", keyword);
        params.put("soType", "album");
        // The offset is in items: pageCount 2 with pageSize 10 asks for items 20 to 29.
        params.put("offset", pageCount * pageSize);
        params.put("size", pageSize);
        HttpClients.get(mContext, "http://papi.example/search/so.json", params, new ResponseHandler(isShow));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casting assumes the host activity is a SearchActivity.
        Loger.d("search-people-album", "onResume:" + keyword + ":keyword,globalkey" + ((SearchActivity) getActivity()).getInputKeyWord());

        // The term may have changed in the activity while this page was hidden, so a mismatch
        // reloads from page 0.
        if (!keyword.equals(((SearchActivity) getActivity()).getInputKeyWord())) {
            setKeyword(((SearchActivity) getActivity()).getInputKeyWord());
            resetSearchKey(keyword, false);
        }
    }

    class ResponseHandler extends AbstractJsonResponseRequest {
        /**
         * These fields take their values when the handler is built in getData, recording the state
         * the request was made in.
         */
        private final String requestKey = keyword;
        private final int requestPage = pageCount;

        public ResponseHandler(boolean isShow) {
            super(isShow, mContext);
        }

        private boolean isStale() {
            // If a keyword reset (page back to 0) happens while page 1 is loading, requestPage 1
            // differs from pageCount 0 and the late reply is ignored.
            return !TextUtils.equals(requestKey, keyword) || requestPage != pageCount;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The superclass runs even for a stale reply; only this fragment's own updates are
            // skipped.
            super.onFailure(statusCode, headers, responseString, throwable);
            if (isStale()) {
                return;
            }
            // The failed page is undone so the next load-more retries it; page 0 stays at 0.
            if (pageCount > 0) {
                pageCount -= 1;
            }
            mExRecycleGridView.finishLoadingMore();
            mRefreshLayout.finishRefreshing();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            super.onSuccess(statusCode, headers, responseString);
            // This return comes before the try block, so a stale reply does not reach the finally
            // block either.
            if (isStale()) {
                return;
            }
            try {
                // Hidden first, then shown again below if this turns out to be an empty first
                // page.
                mEmptyPageView.setVisibility(View.GONE);

                // An empty body or the literal text "null" counts as no results.
                if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                    SearchAlbumModel model = JSON.parseObject(responseString, SearchAlbumModel.class);
                    initRequestDatas(model);
                } else {
                    if (pageCount <= 0) {
                        mEmptyPageView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showToast(R.string.prompt_error_nomore);
                    }

                }
            } catch (Exception e) {
                // A parse failure is handled like an empty reply: empty page on page 0, a no-more
                // toast on later pages.
                if (pageCount <= 0) {
                    mEmptyPageView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast(R.string.prompt_error_nomore);
                }
                e.printStackTrace();
            } finally {
                // Runs for every reply that is not stale, so the load-more footer, refresh state
                // and dialog are always cleared.
                mExRecycleGridView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
                dismissDialog();
            }
        }
    }
}
