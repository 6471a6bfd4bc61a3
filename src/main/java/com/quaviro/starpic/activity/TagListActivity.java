/*
 * Shows pictures for one tag in a two-column staggered grid, loading more pages as the user
 * scrolls. The tag comes from the launch extras and serves both as the title and as the query
 * value. getData sends the tag and a maxId cursor: 0 asks for the first page and replaces the
 * list, while any other value appends the results. The cursor is taken from the last loaded item
 * whenever more is needed. An empty first page shows the empty view, and every reply ends the
 * loading-more and refresh indicators.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class TagListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the tag text; TAGLIST_PARAM_ID is not read in this class.
     */
    public static final String TAGLIST_PARAM_TAG = "taglist_artist_tag";
    public static final String TAGLIST_PARAM_ID = "taglist_artist_id";
    private YytStarpicTitle mTitleBar;
    private ExRecyclerView mTagListExRecView;
    private WaterFallNewAdapter mAdapter;
    /**
     * Paging cursor: 0 means first page, otherwise the id of the last item already shown.
     */
    private long maxId = 0;
    DogRefreshLayout mRefreshLayout;
    private String mPageTitle = "";
    EmptyPage mEmptyPageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_list);
        // Without the extra, the title and the query tag stay as an empty string.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            String mtitle = (String) mBundle.get(TAGLIST_PARAM_TAG);
            if (!TextUtils.isEmpty(mtitle)) {
                mPageTitle = mtitle;

            }
        }
        initView();
        initEmptyView();
        // The first load passes true, while refresh and paging pass false.
        getData(true);
    }

    private void initEmptyView() {
        mEmptyPageView = (EmptyPage) findViewById(R.id.tag_list_empty);
        mEmptyPageView.setTipImage(R.drawable.ic_empty_page_fourth);
        mEmptyPageView.setmTipText("还没有相关图片！");
    }

    private void initView() {
        mTitleBar = (YytStarpicTitle) findViewById(R.id.tag_list_title);
        mTitleBar.setTitleText(mPageTitle);
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, this);
        mTitleBar.setTitleText(TextUtils.isEmpty(mPageTitle) ? "" : mPageTitle);
        mTagListExRecView = (ExRecyclerView) findViewById(R.id.id_tag_list_xlistview);
        mRefreshLayout = (DogRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off, so the refreshing callback (which resets the cursor and
        // reloads the first page) can only run if something turns it back on.
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {
                maxId = 0;
                getData(false);
            }
        });
        // Two columns, laid out vertically.
        mTagListExRecView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mTagListExRecView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new WaterFallNewAdapter(this, false, true);
        mTagListExRecView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                Intent intent = new Intent(TagListActivity.this, PicContentActivity.class);
                // Subtracts one from the adapter position to index the data list, then opens the
                // single picture view with that item's id.
                intent.putExtra("single_pic_id", ((SquareListEntity) mAdapter.getmDatas().get(holder.getAdapterPosition() - 1)).getId());
                UIUtils.startActivityWithAnimation(TagListActivity.this, intent, 0);
            }
        });
        mTagListExRecView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // Paging continues only when the adapter has a last item; its id becomes the
                // cursor for the next request.
                if (mAdapter.getLastDatas() != null) {
                    maxId = mAdapter.getLastDatas().getId();
                    getData(false);
                }
            }
        });
        mTagListExRecView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yyt_title_left_image:
                this.finish();
                break;
        }
    }

    /**
     * Requests one page for the current tag and cursor; the reply handler uses the cursor value to
     * decide whether to replace or append.
     */
    private void getData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.put("tag", mPageTitle);
        // maxId is read when the request is built, so the cursor must be set before this call.
        params.put("maxId", maxId);
        String url = "http://papi.musicvideo.example/picture/list/tag.json";
        HttpClients.get(this, url, params, new AbstractJsonResponseRequest(isShow, this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mTagListExRecView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
                // A failed page lowers a non-zero cursor by one, and the next loadingMoreData call
                // resets it from the last item anyway.
                if (maxId > 0) {
                    --maxId;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    mEmptyPageView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(responseString)) {
                        ArrayList<SquareListEntity> mSquareListData = (ArrayList<SquareListEntity>) JSONArray.parseArray(responseString, SquareListEntity.class);
                        if (mSquareListData.size() > 0) {
                            // Cursor 0 replaces the list, so a first-page reload drops older
                            // items; any other value appends.
                            if (maxId == 0) {
                                mAdapter.setmDatas(mSquareListData);
                            } else {
                                mAdapter.addmDatas(mSquareListData);
                            }
                        } else {
                            // An empty result shows the empty page only on the first page; an
                            // empty later page just stops adding.
                            if (maxId == 0) {
                                mEmptyPageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The indicators are stopped in finally, so a parse error still ends loading
                    // and closes the dialog.
                    mTagListExRecView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                    dismissDialog();
                }

            }
        });
    }


}
