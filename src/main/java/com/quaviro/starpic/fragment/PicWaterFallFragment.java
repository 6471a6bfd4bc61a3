/*
 * Shows one of six paged, two-column picture lists, chosen by the flag a static factory stores
 * before the fragment is attached. onCreateView finds the views and builds the adapter for that
 * flag, then getData sends the one request that matches the flag. Pull-to-refresh resets the
 * paging markers and calls getData again, while load-more first moves pageCount or an id marker
 * forward. Each reply handler parses the JSON with fastjson, replaces the adapter's data on the
 * first page or appends later pages, shows an empty state for an empty first page, and ends both
 * loading indicators. Item clicks open either an album screen or a single-picture screen, based on
 * the flag and the item's image count.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddStarActivity;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.adapter.FavoriteAdapter;
import com.quaviro.starpic.adapter.FolderWaterFallAdapter;
import com.quaviro.starpic.adapter.MercentlyFallAdapter;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * A fragment whose list kind is fixed by nowFlag. Adapters, requests and click handling all branch
 * on that one field, so every flag value must be handled consistently in initView, getData and the
 * click listener.
 */
public class PicWaterFallFragment extends BaseFragment {

    /**
     * Values for nowFlag. A value outside 1 to 6 leaves the recycler without an adapter and makes
     * getData send nothing, because none of the switches has a default branch.
     */
    public static final int FLAG_SQUARE_LIST = 1;
    public static final int FLAG_MAIN_LIKE_LIST = 2;
    public static final int FLAG_MRECENTLY_LIST = 3;
    public static final int FLAG_MTWENTYFOUR_LIST = 4;
    public static final int FLAG_MGOD_LIST = 5;
    public static final int FLAG_FAVORITE_LIST = 6;    //收藏
    /**
     * Holds the last page parsed for the recent list. Only getMrecently writes it.
     */
    private ArrayList<TimeLineEntity> lineEntities;
    private ExRecyclerView mAdapterView = null;
    /**
     * Created only for FLAG_SQUARE_LIST. It stays null for every other flag.
     */
    private WaterFallNewAdapter mEntityAdapter = null;
    /**
     * Created for FLAG_MAIN_LIKE_LIST, FLAG_MTWENTYFOUR_LIST and FLAG_MGOD_LIST, which share one
     * adapter type. It stays null for the other flags.
     */
    private FolderWaterFallAdapter mFolderAdapter = null;
    private Context mContext;
    /**
     * Set only by the factory methods as a plain field, not through a Bundle.
     */
    private int nowFlag;                            //当前的请求flag
    private View mRootView;
    /**
     * For FLAG_FAVORITE_LIST this same field carries a user id, which is sent as uid.
     */
    private long artistId;                            //获得上个页面传过来的艺人id，用来请求当前艺人的作品集合
    /**
     * Created only for FLAG_MRECENTLY_LIST.
     */
    private MercentlyFallAdapter myMrecentlyAdapter = null;
    /**
     * Zero-based page index. Requests send pageCount * DATA_LOAD_SIZE as the offset, so with a
     * size of 20, pageCount 2 asks for items starting at 40.
     */
    private int pageCount = 0;                        //当前加载多少数据，只针对艺人页面无法定位到具体的标记
    private DogRefreshLayout mRefreshLayout;            //下拉刷新，上拉加载的自定义布局
    /**
     * Created only for FLAG_FAVORITE_LIST, with isLeft passed in.
     */
    private FavoriteAdapter favoriteAdapter;            //针对 我的收藏 页面拥有收藏和推荐两个不同的 item
    /**
     * Also picks which of the two endpoints getFavorite calls.
     */
    boolean isLeft;                                    // true 推荐    false 收藏
    /**
     * Message text inside no_picture_layout, used by the god, recent and 24-hour lists.
     */
    private TextView userContentnoDataTv;
    /**
     * -1 marks the start of the list. getMgod sends it as 0.
     */
    private long fromId = -1;                        //艺人页之神传图接口以这个fromId为标记请求新的数据
    /**
     * -1 marks the first page. getMrecently then leaves maxId out of the request and replaces the
     * data instead of appending.
     */
    private long maxid = -1;                            //艺人页之最近使用接口以maxid为标记请求新的数据
    boolean showJing;                                //广场列表的标记，传给 WaterFallNewAdapter

    /**
     * Builds a fragment for a list that needs no artist. artistId keeps its default of 0.
     */
    public static PicWaterFallFragment getInstance(int comeFlag, boolean showJing) {
        PicWaterFallFragment mFragment = new PicWaterFallFragment();
        mFragment.showJing = showJing;
        mFragment.nowFlag = comeFlag;
        return mFragment;
    }

    /**
     * Used for the favorite list. artistId here is the user whose favorites are loaded, and it is
     * later compared with the logged-in uid to pick the empty-state text.
     */
    public static PicWaterFallFragment getFavoriteInstance(int comeFlag, boolean isLeft, long artistId) {
        PicWaterFallFragment mFragment = new PicWaterFallFragment();
        mFragment.isLeft = isLeft;
        mFragment.nowFlag = comeFlag;
        mFragment.artistId = artistId;
        return mFragment;
    }

    /**
     * Builds a fragment for an artist's list. artistId is sent with the god, recent and 24-hour
     * requests.
     */
    public static PicWaterFallFragment getInstance(int comeFlag, boolean showJing, long artistId) {
        PicWaterFallFragment mFragment = new PicWaterFallFragment();
        mFragment.showJing = showJing;
        mFragment.nowFlag = comeFlag;
        mFragment.artistId = artistId;
        return mFragment;
    }

    /**
     * initView must run before getData, because the loaders read the views and adapters that
     * initView sets up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_album, container, false);
        mContext = getActivity();
        initView();
        getData();
        return mRootView;
    }

    /**
     * Finds the views, installs the refresh, load-more and click listeners, then creates the
     * adapter for nowFlag.
     */
    public void initView() {
        mAdapterView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        userContentnoDataTv = (TextView) mRootView.findViewById(R.id.id_no_picture_tv);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setIsCanRefresh(true);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void refreshing() {
                if (Utils.isNetValid(UIUtils.getContext())) {//检测网络
                    mRootView.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
                    pageCount = 0;
                    maxid = -1;
                    fromId = -1;
                    getData();
                } else {
                    mRootView.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
                    mRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void completeRefresh() {
            }
        });
        // 两列，纵向
        mAdapterView.setLayoutManager(new ExStaggeredGridLayoutManager(2, 1));
        mAdapterView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapterView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                if (Utils.isNetValid(UIUtils.getContext())) {//检测网络
                    mRootView.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
                    if (nowFlag == FLAG_MRECENTLY_LIST) {
                        // The recent list pages by the id of its last loaded entry. With an empty
                        // adapter, maxid goes back to -1, so getMrecently fetches and replaces the
                        // first page.
                        if (myMrecentlyAdapter.getCount() > 0) {
                            maxid = myMrecentlyAdapter.getLastData().getId();
                        } else {
                            maxid = -1;
                        }
                    } else if (nowFlag == FLAG_MGOD_LIST) {
                        // The god list sends the sid of its last item as fromId. With an empty
                        // adapter it sends 0.
                        AlbumItem info = mFolderAdapter.getLastData();
                        if (info == null) {
                            fromId = 0;
                        } else {
                            fromId = mFolderAdapter.getLastData().getSid();
                        }
                    }
                    // Every list except the recent one advances pageCount, so the god list sends
                    // both a new offset and fromId. For example, after the first page pageCount
                    // goes from 0 to 1 and the offset becomes DATA_LOAD_SIZE.
                    if (nowFlag != FLAG_MRECENTLY_LIST) {//最近使用没有offSet
                        pageCount += 1;
                    }
                    getData();
                } else {
                    // Stops both indicators when offline, because getData is not called and
                    // nothing else would end them.
                    mRootView.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
                    mRefreshLayout.finishRefreshing();
                    mAdapterView.finishLoadingMore();
                }
            }
        });
        mAdapterView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            // A single Intent field reused across clicks. Each case assigns a fresh Intent before
            // starting it.
            Intent intent;

            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Subtracts one from the holder's adapter position to get the index into the
                // adapter's data.
                int position = holder.getAdapterPosition() - 1;
                switch (nowFlag) {
                    case FLAG_SQUARE_LIST:
                        intent = new Intent(getActivity(),PicContentActivity.class);
                        // Sends the ids of every loaded square item plus the tapped index, so the
                        // content screen gets the whole loaded list, not just one picture.
                        ArrayList<Long> ids=new ArrayList<Long>();
                        for(SquareListEntity entity:mEntityAdapter.getmDatas()){
                            ids.add(Long.valueOf(entity.getId())) ;
                        }
                        intent.putExtra("pic_list",ids);
                        intent.putExtra("pic_posion",position);
                        startActivity(intent);
                        break;
                    case FLAG_MAIN_LIKE_LIST:
                    case FLAG_MTWENTYFOUR_LIST:
                        // An image count other than 0 or 1 opens the album screen, passing the
                        // item id as both sid and album_id along with its type. A count of 0 or 1
                        // opens a single picture.
                        if (mFolderAdapter.getItem(position).getImgCount() != 1 && mFolderAdapter.getItem(position).getImgCount() != 0) {
                            Intent intent = new Intent(mContext, HomeStarAlbumActivity.class);
                            intent.putExtra("sid", mFolderAdapter.getItem(position).getId());
                            intent.putExtra("type", mFolderAdapter.getItem(position).getType());
                            intent.putExtra("album_id", mFolderAdapter.getItem(position).getId());
                            mContext.startActivity(intent);
                            break;
                        } else {
                            intent = new Intent(getActivity(),PicContentActivity.class);
                            // The 24-hour list uses the item id as the picture id, while the like
                            // list uses picId.
                            if (nowFlag == FLAG_MTWENTYFOUR_LIST) {
                                intent.putExtra("single_pic_id", mFolderAdapter.getItem(position).getId());//去详情的接口来拿我想要的
                            } else {
                                intent.putExtra("single_pic_id", mFolderAdapter.getItem(position).getPicId());
                            }
                            startActivity(intent);
                        }
                        break;
                    case FLAG_MRECENTLY_LIST:
                        // More than one picture opens the album by entry id. Otherwise only
                        // entries whose type is "pic", ignoring case, open a picture, and other
                        // types do nothing.
                        if (myMrecentlyAdapter.getItem(position).getData().getPicCount() > 1) {
                            intent = new Intent(getActivity(), HomeStarAlbumActivity.class);
                            intent.putExtra("sid", myMrecentlyAdapter.getItem(position).getId());
                            startActivity(intent);
                        } else {
                            if (myMrecentlyAdapter.getItem(position).getType().equalsIgnoreCase("pic")) {
                                intent = new Intent(getActivity(), PicContentActivity.class);
                                intent.putExtra("single_pic_id", myMrecentlyAdapter.getItem(position).getData().getId());
                                startActivity(intent);
                            }
                        }
                        break;
                    case FLAG_MGOD_LIST:
                        // More than one image opens the album by sid, and exactly one opens the
                        // picture. A count of 0 or less does nothing.
                        if (mFolderAdapter.getItem(position).getImgCount() > 1) {
                            intent = new Intent(getActivity(), HomeStarAlbumActivity.class);
                            intent.putExtra("sid", mFolderAdapter.getItem(position).getSid());
                            startActivity(intent);
                        } else if (mFolderAdapter.getItem(position).getImgCount() == 1) {
                            intent = new Intent(getActivity(),PicContentActivity.class);
                            intent.putExtra("single_pic_id", mFolderAdapter.getItem(position).getPicId());
                            startActivity(intent);
                        }
                        break;
                    case FLAG_FAVORITE_LIST:
                        // Favorite items always open as a single picture by item id.
                        intent = new Intent(getActivity(), PicContentActivity.class);
                        intent.putExtra("single_pic_id", favoriteAdapter.getItem(position).getId());//去详情的接口来拿我想要的
                        startActivity(intent);
                        break;
                }
            }
        });
        // Must come before the first getData, because each loader's handler calls the adapter
        // field built here for its flag.
        switch (nowFlag) {
            case FLAG_SQUARE_LIST:
                mEntityAdapter = new WaterFallNewAdapter(getActivity(), showJing);
                mAdapterView.setAdapter(mEntityAdapter);
                break;
            case FLAG_MAIN_LIKE_LIST:
                mFolderAdapter = new FolderWaterFallAdapter();
                mAdapterView.setAdapter(mFolderAdapter);
                break;
            case FLAG_MRECENTLY_LIST:
                myMrecentlyAdapter = new MercentlyFallAdapter(getActivity());
                mAdapterView.setAdapter(myMrecentlyAdapter);
                break;
            case FLAG_MTWENTYFOUR_LIST:
            case FLAG_MGOD_LIST:
                mFolderAdapter = new FolderWaterFallAdapter();
                mAdapterView.setAdapter(mFolderAdapter);
                break;
            case FLAG_FAVORITE_LIST:
                favoriteAdapter = new FavoriteAdapter(isLeft);
                mAdapterView.setAdapter(favoriteAdapter);
                break;
        }
        // Retries with the current markers. Unlike pull-to-refresh, it does not reset pageCount,
        // maxid or fromId.
        mRootView.findViewById(R.id.no_net_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void getData() {
        // When offline, this only shows the no-network layout. It does not end the refresh or
        // load-more indicators, so the callers handle that themselves.
        if (Utils.isNetValid(UIUtils.getContext())) {//检测网络
            mRootView.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
            switch (nowFlag) {
                case FLAG_SQUARE_LIST:
                    getSquareList();
                    break;
                case FLAG_MAIN_LIKE_LIST:
                    getMainLikeList();
                    break;
                case FLAG_MRECENTLY_LIST:
                    // The recent list is the only one that takes its marker as an argument. The
                    // others read pageCount and fromId from fields.
                    getMrecently(maxid);
                    break;
                case FLAG_MTWENTYFOUR_LIST:
                    getMtwentyfour();
                    break;
                case FLAG_MGOD_LIST:
                    getMgod();
                    break;
                case FLAG_FAVORITE_LIST:
                    getFavorite(isLeft);
                    break;
            }
        } else {
            mRootView.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回顶部
     */
    @Override
    public void scrollToTop() {
        // Skipped while a refresh is running, so a tap cannot start a second refresh over the
        // first.
        if (mAdapterView != null && mRefreshLayout != null && !mRefreshLayout.IsRefreshing()) {
            mAdapterView.smoothScrollToPosition(0, true);
            // Waits 300 ms after starting the smooth scroll, then calls
            // forceShowDogHeadAndRefreshData on the refresh layout.
            mAdapterView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.forceShowDogHeadAndRefreshData();
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 is the request code used by the empty-state buttons in getMainLikeList when they
        // open AddStarActivity. An OK result reloads the like list at the current pageCount.
        if (resultCode == Activity.RESULT_OK && requestCode == 1024) {
            getMainLikeList();
        }
    }

    /**
     * 我的喜欢艺人
     */
    void getMainLikeList() {
        // Offset paging, for example pageCount 0 gives offset 0 and pageCount 3 gives 3 *
        // DATA_LOAD_SIZE.
        RequestParams params = new RequestParams();
        params.put("offset", pageCount * AppConstants.DATA_LOAD_SIZE);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        String url = "http://api.photo-app.example/picture/sub/list/hot.json";
        HttpClients.get(getActivity(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                // Undoes the increment from load-more, so the next load-more asks for the same
                // offset again.
                if (pageCount > 0) pageCount = pageCount - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // This reply is an object, not a bare array. Its items are under hotPictureModels,
                // and subArtist says whether any artist is followed.
                JSONObject object = JSONObject.parseObject(responseString);
                List<AlbumItem> mSquareListData = JSONArray.parseArray(object.getJSONArray("hotPictureModels").toJSONString(), AlbumItem.class);
                DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) mRootView.findViewById(R.id.data_null_layout);
                // When no artist is followed, it shows the empty state with an add-artist button
                // and resets pageCount to 0. The parsed items are ignored, even if there are some.
                if (!object.getBoolean("subArtist")) {
                    pageCount = 0;
                    String titleString = "你怎么谁都不喜欢~起来选！";
                    String btnString = "+添加艺人";
                    dataNullLayoutBian.setVisibility(View.VISIBLE);
                    dataNullLayoutBian.setDataNullIconRes(R.drawable.no_like_icon).setDataNullTextString(titleString).setDataNullBtnText(btnString).setDataNullBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddStarActivity.class);
                            intent.putExtra("choose_like", true);
                            // Started through the parent fragment with request code 1024, matching
                            // the check in onActivityResult.
                            getParentFragment().startActivityForResult(intent, 1024);
                        }
                    });
                } else if (mSquareListData.size() > 0) {//有数据加载
                    dataNullLayoutBian.setVisibility(View.GONE);
                    // Page 0, whether from the first load or a refresh, replaces the data. Later
                    // pages append.
                    if (pageCount == 0) {
                        mFolderAdapter.setmDatas(mSquareListData, "id");
                    } else {
                        mFolderAdapter.addmDatas(mSquareListData, "id");
                    }
                } else if (pageCount > 0) {
                    pageCount = pageCount - 1;
                    ToastUtils.showToast("没有更多数据了!");
                } else {
                    String titleString = "你怎么谁都不喜欢~起来选！";
                    String btnString = "+尝尝窝边草";
                    dataNullLayoutBian.setVisibility(View.VISIBLE);
                    dataNullLayoutBian.setDataNullIconRes(R.drawable.no_like_icon).setDataNullTextString(titleString).setDataNullBtnText(btnString).setDataNullBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddStarActivity.class);
                            intent.putExtra("choose_like", true);
                            getParentFragment().startActivityForResult(intent, 1024);
                        }
                    });
                }
                // Reached on every success branch, so the indicators stop whether data arrived or
                // not.
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }


    /**
     * 广场
     */

    void getSquareList() {
        // Same offset paging as the like list. The reply is parsed as a bare JSON array.
        RequestParams params = new RequestParams();
        params.put("offset", pageCount * AppConstants.DATA_LOAD_SIZE);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        String url = "http://api.photo-app.example/public/list.json";
        HttpClients.get(getActivity(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                // The failed page is undone so the next load-more repeats it; a failed first page
                // or refresh leaves pageCount at 0, so the next load-more appends page 1.
                if (pageCount > 0) pageCount = pageCount - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<SquareListEntity> mSquareListData = JSONArray.parseArray(responseString, SquareListEntity.class);
                // An empty first page changes only the indicators. This list shows no empty-state
                // view and keeps whatever data the adapter already had.
                if (mSquareListData.size() > 0) {//有数据加载
                    if (pageCount == 0) {
                        mEntityAdapter.setmDatas(mSquareListData, "id");
                    } else {
                        mEntityAdapter.addmDatas(mSquareListData, "id");
                    }
                } else if (pageCount != 0) {
                    pageCount = pageCount - 1;
                    ToastUtils.showToast("没有更多数据了!");
                }
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }

    /**
     * 之神
     */
    void getMgod() {
        // The offset key here is spelled offSet. The request sends both the offset and fromId.
        RequestParams params = new RequestParams();
        params.put("artistId", artistId);
        params.put("offSet", pageCount * AppConstants.DATA_LOAD_SIZE);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        // The -1 start marker goes out as 0. For example, after a refresh fromId is -1 and 0 is
        // sent, and after load-more with a last sid of 875, 875 is sent.
        if (fromId == -1) {
            params.put("fromId", 0);
        } else {
            params.put("fromId", fromId);
        }
        String url = "http://api.photo-app.example/picture/god/artist.json";
        HttpClients.get(getActivity(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                if (pageCount > 0) pageCount = pageCount - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<AlbumItem> mSquareListData = JSONArray.parseArray(responseString, AlbumItem.class);
                if (mSquareListData.size() > 0) {//有数据加载
                    // Shows the list and hides the empty layout again, in case an earlier empty
                    // reply had swapped them.
                    mAdapterView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                    if (pageCount == 0) {
                        mFolderAdapter.setmDatas(mSquareListData, "id");
                    } else {
                        mFolderAdapter.addmDatas(mSquareListData, "id");
                    }
                } else if (pageCount == 0) {
                    userContentnoDataTv.setText("还没有舔神传图！");
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                    mAdapterView.setVisibility(View.GONE);
                } else {
                    pageCount = pageCount - 1;
                    ToastUtils.showToast("没有更多数据了!");
                }
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }

    /**
     * 最近使用
     *
     * @param maxid 为 -1 时加载第一页
     */
    void getMrecently(final long maxid) {
        RequestParams params = new RequestParams();
        params.put("artistId", artistId);
        // The first page omits maxId. Later pages send the id of the last loaded entry.
        if (maxid != -1) {
            params.put("maxId", maxid);
        }
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        String url = "http://api.photo-app.example/statuses/timeline/artist.json";
        HttpClients.get(getActivity(), url, params, new AbstractJsonResponseRequest(false, mContext) {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                // This list does not use pageCount, so a failure only stops the indicators and
                // dismisses the dialog and leaves no counter to undo.
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Calls the base handler first, then parses the reply itself.
                super.onSuccess(statusCode, headers, responseString);
                // The cast relies on the parsed list being an ArrayList.
                lineEntities = (ArrayList<TimeLineEntity>) JSONArray.parseArray(responseString, TimeLineEntity.class);
                if (lineEntities.size() > 0) {//有数据加载
                    mAdapterView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                    if (maxid != -1) {

                        myMrecentlyAdapter.addmDatas(lineEntities);
                    } else {
                        myMrecentlyAdapter.setmDatas(lineEntities);
                    }
                } else if (maxid == -1) {
                    mAdapterView.setVisibility(View.GONE);
                    userContentnoDataTv.setText("还没有更新！");
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast("没有更多数据了!");
                }
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }

    /**
     * 24小时最热
     *
     */
    void getMtwentyfour() {
        // Offset paging, scoped to artistId.
        RequestParams params = new RequestParams();
        params.put("artistId", artistId);
        params.put("offset", pageCount * AppConstants.DATA_LOAD_SIZE);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        String url = "http://api.photo-app.example/charts/hot/list.json";
        HttpClients.get(getActivity(), url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                if (pageCount > 0) pageCount = pageCount - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<AlbumItem> mSquareListData = JSONArray.parseArray(responseString, AlbumItem.class);
                if (mSquareListData.size() > 0) {//有数据加载
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                    mAdapterView.setVisibility(View.VISIBLE);
                    if (pageCount == 0) {
                        mFolderAdapter.setmDatas(mSquareListData, "id");
                    } else {
                        mFolderAdapter.addmDatas(mSquareListData, "id");
                    }
                } else if (pageCount == 0) {
                    mAdapterView.setVisibility(View.GONE);
                    userContentnoDataTv.setText("还没有24小时最热！");
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                } else {
                    pageCount = pageCount - 1;
                    ToastUtils.showToast("没有更多数据了!");
                }
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }
    /**
     * 我的收藏
     */
    void getFavorite(boolean isLeft) {
        RequestParams params = new RequestParams();
        // The uid sent is the artistId field, which getFavoriteInstance fills for this list.
        params.put("uid", artistId);
        params.put("offset", pageCount * AppConstants.DATA_LOAD_SIZE);
        params.put("size", AppConstants.DATA_LOAD_SIZE);
        String url = "";
        // True requests the recommended list and false requests the favorites list. Both replies
        // are parsed the same way.
        if (isLeft) {
            url = "http://api.photo-app.example/picture/list/commend.json";
        } else {
            url = "http://api.photo-app.example/picture/list/favorite.json";
        }
        HttpClients.get(getActivity(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
                if (pageCount > 0) pageCount = pageCount - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<SquareListEntity> entities = JSONArray.parseArray(responseString, SquareListEntity.class);
                DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) mRootView.findViewById(R.id.data_null_layout);
                // Data hides the empty-state view. Page 0 replaces the data and later pages
                // append.
                if (entities.size() > 0) {//有数据加载
                    dataNullLayoutBian.setVisibility(View.GONE);
                    if (pageCount == 0) {
                        favoriteAdapter.setmDatas(entities, "id");
                    } else {
                        favoriteAdapter.addmDatas(entities, "id");
                    }
                } else if (pageCount == 0) {
                    dataNullLayoutBian.setVisibility(View.VISIBLE);
                    // The empty state hides its button. Its text depends on whether the listed
                    // user is the logged-in user, so viewing your own empty favorites reads
                    // differently from viewing someone else's.
                    dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
                    dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page_two);
                    if (artistId == LoginUtils.getInstance().getUID()) dataNullLayoutBian.setDataNullTextString("我轻轻的划一划手指 没有留下一个喜欢！");
                    else dataNullLayoutBian.setDataNullTextString("没有好食分享给你");
                } else {
                    // An empty later page undoes the increment so the next load-more repeats the
                    // same offset.
                    pageCount = pageCount - 1;
                    ToastUtils.showToast("没有更多数据了!");
                }
                mRefreshLayout.finishRefreshing();
                mAdapterView.finishLoadingMore();
            }
        });
    }


}
