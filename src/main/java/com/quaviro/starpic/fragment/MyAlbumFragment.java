/*
 * Shows a user's albums in a two-column staggered grid, loaded page by page from a remote list
 * endpoint. The user id travels through the fragment arguments. onCreateView builds the list and
 * sends the first request. Reaching the end of the list advances pageCount and requests the next
 * page through the same initData path. ResponseHandler parses the reply, hides personal albums
 * from other viewers, and replaces or appends adapter data depending on whether pageCount is zero.
 * pageCount is the shared state: it moves forward before a request and is stepped back when the
 * request cannot be sent, fails, or returns nothing.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MypictureFragmentAdapter;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyAlbumFragment extends BaseFragment {
    private View mRootView;
    private ExRecyclerView mRecyclerView;
    private Context mContext;
    private ArrayList<AlbumItem> mSquareListData1 = new ArrayList<AlbumItem>();
    private MypictureFragmentAdapter mypictureFragmentAdapter;
    /**
     * Zero-based page index. The request offset is pageCount * pageSize, so page 2 with a size of
     * 10 starts at offset 20.
     */
    private int pageCount = 0;//页码
    private int pageSize = 10;//数量
    private TextView id_no_picture_tv;
    private long uid;
    private RelativeLayout no_picture_layout;

    /**
     * Puts uid in the arguments Bundle as well as the field. The Bundle copy is what remains when
     * the system recreates the fragment, and onCreate reads it back with the field as fallback.
     */
    public static MyAlbumFragment getInstance(long uid) {
        MyAlbumFragment f = new MyAlbumFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        f.setArguments(args);
        f.uid = uid;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            uid = getArguments().getLong("uid", uid);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_picture, container, false);
        initView();
        // pageCount is still 0 here, so the reply to this first request replaces the adapter
        // contents instead of appending to them.
        initData(pageSize, false);
        return mRootView;
    }

    private void initView() {
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        id_no_picture_tv = (TextView) mRootView.findViewById(R.id.id_no_picture_tv);
        no_picture_layout = (RelativeLayout) mRootView.findViewById(R.id.no_picture_layout);
        mRecyclerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消滑到顶尽的阴影
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                onLoadMore();
            }
        });
        // The adapter gets uid at construction. initView runs from onCreateView, after onCreate
        // has already restored uid from the arguments.
        mypictureFragmentAdapter = new MypictureFragmentAdapter(mContext, uid);
        mRecyclerView.setAdapter(mypictureFragmentAdapter);
    }


    public void initData(int pageSize, boolean isShow) {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");
            // onLoadMore has already advanced the page, so an offline attempt undoes that step.
            // The guard keeps the index from going below the first page.
            if (pageCount > 0) {
                pageCount--;
            }
            // Releases the list's loading-more state so that the next scroll to the end can
            // trigger another load.
            mRecyclerView.finishLoadingMore();

        } else {
            RequestParams params = new RequestParams();
            params.put("userId", uid);
            params.put("offset", pageCount * pageSize);
            params.put("size", pageSize);
            String url = "http://api.picshare.example/picture/album/list.json";
            HttpClients.get(mContext, url, params, new ResponseHandler(isShow));
        }
    }

    /**
     * Requests an arbitrary page and commits pageCount to it only after the network check passes,
     * so an offline refresh leaves the current index unchanged. Passing 0 reloads from the start,
     * and the handler then replaces the data instead of appending.
     */
    public void initRefreshData(int pageRefreshData, int pageSize, boolean isShow) {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");

        } else {
            RequestParams params = new RequestParams();
            params.put("userId", uid);
            params.put("offset", pageRefreshData * pageSize);
            params.put("size", pageSize);
            String url = "http://api.picshare.example/picture/album/list.json";
            pageCount = pageRefreshData;
            HttpClients.get(mContext, url, params, new ResponseHandler(isShow));
        }
    }

    // 更多
    public void onLoadMore() {
        // Advances before the request so that initData computes the next page's offset, e.g. going
        // from page 0 to page 1 gives offset 10 with pageSize 10.
        pageCount++;
        initData(pageSize, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The base class receives the isShow flag and the context, and this class calls its
     * dismissDialog after a successful reply.
     */
    class ResponseHandler extends AbstractJsonResponseRequest {
        public ResponseHandler(boolean flag) {
            super(flag, mContext);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Rolls back the page that onLoadMore advanced, so the next load-more retries the same
            // offset.
            if (pageCount > 0) {
                pageCount--;
            }
            // mRecyclerView is assigned only in initView, so a reply that arrives without a view
            // is not applied to the list.
            if (mRecyclerView != null) {
                mRecyclerView.finishLoadingMore();
            }

        }

        ArrayList<AlbumItem> mAlbumItemData;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (mRecyclerView != null) {
                if (!TextUtils.isEmpty(responseString)) {
                    // The body is a JSON object. Its "albums" array is serialised again and parsed
                    // into a list of AlbumItem.
                    mAlbumItemData = (ArrayList<AlbumItem>) JSONArray.parseArray(JSON.parseObject(responseString).getJSONArray("albums").toJSONString(), AlbumItem.class);
                    if (mAlbumItemData == null || mAlbumItemData.size() == 0) {
                        // An empty first page means the user has no albums, so the grid is swapped
                        // for the empty-state layout, whose text depends on whether uid is the
                        // logged-in user. An empty later page only marks the end, so the index is
                        // stepped back and the next load-more asks for the same offset.
                        if (pageCount == 0) {
                            if (!LoginUtils.getInstance().isMyFlag(uid)) {
                                id_no_picture_tv.setText("这只汪可能是懒吧");
                            } else {
                                id_no_picture_tv.setText("饭盆空空，求喂（chuan）食（tu）");
                            }
                            mRecyclerView.setVisibility(View.GONE);
                            mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                        } else {
                            pageCount--;
                            ToastUtils.showToast("没有更多数据了");
                        }

                    } else {
                        if (null != no_picture_layout)
                            no_picture_layout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // other users must not see personal albums
                        if (!LoginUtils.getInstance().isMyFlag(uid)) {
                            // Walks by index and steps i back after each removal, so the element
                            // shifted into slot i is still checked. For example, [personal,
                            // personal, public] has both removals happen at i = 0, leaving
                            // [public].
                            for (int i = 0; i < mAlbumItemData.size(); i++) {
                                if (mAlbumItemData.get(i) != null && mAlbumItemData.get(i).isPersonal()) {
                                    mAlbumItemData.remove(i);
                                    i--;
                                }
                            }
                        }
                        // Page 0 replaces the adapter contents, and later pages are appended after
                        // them.
                        if (pageCount == 0) {
                            mypictureFragmentAdapter.setmDatas(mAlbumItemData, "id");
                        } else {
                            mypictureFragmentAdapter.addmDatas(mAlbumItemData, "id");
                        }
                    }
                    mRecyclerView.finishLoadingMore();
                }
                // Runs after any reply while the list exists, including an empty body.
                dismissDialog();
            }
        }
    }

}
