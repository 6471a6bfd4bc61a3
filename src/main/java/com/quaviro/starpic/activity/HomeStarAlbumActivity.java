/*
 * Shows a two-column staggered grid of pictures in one of two modes, chosen by the intent's TYPE
 * extra. Mode 0 fetches a single list by sid. Any other mode fetches an album by album id and
 * pages through it with a maxid cursor. onCreate reads the extras and builds the title bar and
 * views, then initData creates the adapter and sends the first request through getData. The
 * response handler replaces or appends adapter data and switches the empty and no-network pages,
 * and a matching CommonEvents broadcast resets the cursor and reloads from the start.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.AlbumWaterFallAdapter;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页图集列表
 */
public class HomeStarAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every non-zero value takes the album branch in getData and onSuccess and shows the featured
     * title, but only 1 turns on load-more paging.
     */
    int pageType;//1表示精选图集列表，0表示图集列表
    /**
     * Intent extra keys read in onCreate; launch sets neither, so callers that want album mode
     * must put both themselves.
     */
    public static final String TYPE = "type";
    public static final String ALBUM_ID = "album_id";
    public ExRecyclerView mExRecyclerView;
    public AlbumWaterFallAdapter mAlbumWaterFallAdapter;
    public DogRefreshLayout mRefreshLayout;
    public EmptyPage mEmptyView;
    public NoNetPage mNoNetView;
    private ImageView mAttentionImg;
    private TextView mAttentionCount;
    /**
     * Sent as the sid parameter only in list mode; it is 0 when the extra is absent.
     */
    private long sid;
    /**
     * While this is 0, onSuccess replaces the adapter data and an empty result shows the empty
     * page; any other value makes results append.
     */
    private long maxid = 0L;//最大id
    private YytStarpicTitle mTitleBar;
    private TextView mContentDescTv;
    long mAlbumId;//精选图集的图集id


    /**
     * Puts the id only under the "sid" key, so the opened activity reads pageType 0 and mAlbumId 0
     * and loads in list mode with that id.
     */
    public static void launch(Activity from, long albumId) {
        Intent intent;
        intent = new Intent(UIUtils.getContext(), HomeStarAlbumActivity.class);
        intent.putExtra("sid", albumId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_album_activity);
        // Registered before any request and unregistered in onDestroy; while registered,
        // onEventMainThread receives each posted CommonEvents on the main thread.
        EventBus.getDefault().register(this);
        // The extras must be read before initTopBar and initData, because both branch on pageType.
        sid = getIntent().getLongExtra("sid", 0L);
        pageType = getIntent().getIntExtra(TYPE, 0);
        mAlbumId = getIntent().getLongExtra(ALBUM_ID, 0L);
        //加载标题栏
        initTopBar();
        //初始化刷新控件和recyclerview
        initView();
        //初始化没有网络页面
        initNoNetView();
        // 初始化空页面
        initEmptyView();
        //初始化数据adapter
        initData();
    }

    private void initView() {
        mRefreshLayout = (DogRefreshLayout) findViewById(R.id.refresh_layout);
        mExRecyclerView = (ExRecyclerView) findViewById(R.id.public_album_recylerview);

        // Two vertical columns give the waterfall layout that the adapter fills.
        mExRecyclerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, ExStaggeredGridLayoutManager.VERTICAL));

        // Pull-to-refresh is switched off, and the listener below only ends any refresh at once
        // without fetching data.
        mRefreshLayout.setIsCanRefresh(false);

        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {

                mRefreshLayout.finishRefreshing();
            }
        });

        mExRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initNoNetView() {
        mNoNetView = (NoNetPage) findViewById(R.id.public_album_nonet);
        mNoNetView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the network is available; otherwise the tap does nothing and
                // this page stays visible. The retry goes through initData, which builds a new
                // adapter before requesting again.
                if(Utils.isNetValid(UIUtils.getContext())) {
                    mNoNetView.setVisibility(View.GONE);
                    initData();
                }
            }
        });
    }

    private void initEmptyView() {
        mEmptyView = (EmptyPage) findViewById(R.id.public_album_empty);
        mEmptyView.setTipImage(R.drawable.ic_empty_page_two);
        mEmptyView.setmTipText("空空如也");
        // Stays hidden until a request fails while the network is up, or returns no items.
        mEmptyView.setVisibility(View.GONE);

    }

    /**
     * 数据处理
     */
    private void initData() {
        // Each call replaces the adapter and rebinds the click and load-more listeners, so a retry
        // starts from an empty grid.
        mAlbumWaterFallAdapter = new AlbumWaterFallAdapter(this, false);
        mExRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder vh) {
                // Subtracts one from the holder's adapter position to get the data index, then
                // opens PicContentActivity with that item's id.
                PicContentActivity.launch(HomeStarAlbumActivity.this, mAlbumWaterFallAdapter.getItem(vh.getAdapterPosition() - 1).getId());
            }
        });
        mExRecyclerView.setAdapter(mAlbumWaterFallAdapter);
        // Paging is set up only when pageType is 1; list mode makes one request with no load-more.
        if(pageType == 1) {
            mExRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
                @Override
                public void loadingMoreData() {
                    // For example, if the last loaded item has id 57, the next request sends maxId
                    // 57 and its results are appended; with no items loaded, the cursor drops to 0
                    // and the response replaces the list.
                    if(mAlbumWaterFallAdapter.getCount() > 0) {
                        // maxid is sent as the paging cursor, and tells onSuccess whether to append
                        // (non-zero) or replace (0).
                        HomeStarAlbumActivity.this.maxid = mAlbumWaterFallAdapter.getLastData().getId();
                    } else {
                        HomeStarAlbumActivity.this.maxid = 0;
                    }
                    getData();
                }
            });
        }
        getData();
    }

    @Override
    public void onClick(View v) {

        // The switch has only a default branch, so clicks routed here have no effect.
        switch(v.getId()) {
            default:
                break;
        }
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        mTitleBar = getTitleBar(R.id.m_title_bar);
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(pageType == 0) {
            mTitleBar.setTitleText("图集列表");
        } else {
            mTitleBar.setTitleText("精选图集");
        }
    }

    /**
     * 获取图集列表数据
     */
    private void getData() {
        RequestParams rp = new RequestParams();
        String url;
        // List mode sends only sid. Album mode sends albumId and the current cursor as maxId, the
        // same field that onSuccess later reads to choose between replacing and appending.
        if(pageType == 0) {
            rp.put("sid", sid);
            url = "http://papi.starpic.example/picture/list/status.json";
        } else {
            rp.put("albumId", mAlbumId);
            rp.put("maxId", maxid);
            url = "http://papi.starpic.example/operate/album/detail.json";
        }
        HttpClients.get(this, url, rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With the network up, a failure shows the empty page; without it, the no-network
                // page is shown, and its retry button calls initData.
                if(Utils.isNetValid(UIUtils.getContext())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mNoNetView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mNoNetView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ArrayList<SquareListEntity> mSquareListData = new ArrayList<>();
                if(pageType == 0) {
                    // List mode expects a bare JSON array. A non-empty result replaces the adapter
                    // data; a null or empty one shows the empty page but leaves any items already
                    // loaded.
                    mSquareListData = (ArrayList<SquareListEntity>) JSONArray.parseArray(responseString,
                            SquareListEntity.class);
                    if(mSquareListData != null && mSquareListData.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        mAlbumWaterFallAdapter.setmDatas(mSquareListData);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Album mode expects an object with a pics array. A missing key falls back
                        // to an empty array, and malformed JSON is only logged, leaving the result
                        // empty.
                        String pics = jsonObject.optString("pics", "[]");
                        mSquareListData = (ArrayList<SquareListEntity>) JSONArray.parseArray(pics,
                                SquareListEntity.class);

                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    if(mSquareListData != null && mSquareListData.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        // The first page replaces the data and later pages add to it.
                        if(maxid == 0) {
                            mAlbumWaterFallAdapter.setmDatas(mSquareListData);
                        } else {
                            mAlbumWaterFallAdapter.addmDatas(mSquareListData);

                        }
                    } else if(mSquareListData == null || maxid == 0 && mSquareListData.size() <= 0) {
                        // Reached when the result is null, or when it is empty on the first page;
                        // an empty later page keeps the items already shown.
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }


    public void onEventMainThread(CommonEvents event) {
        // Compares the event result's string form with the flag text, ignoring case; the
        // concatenation turns a null result into the text null instead of throwing.
        if("ALBUM_PAGE_REFRESH_FLAG".equalsIgnoreCase("" + event.getEventsResult())) {
            // Resetting the cursor makes the next response replace the grid instead of appending
            // to it.
            maxid = 0;
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
