/*
 * Shows an album's pictures in a pull-to-load grid so one can be picked. The caller sets the album
 * with setAlbumId and a listener with setOnIClickLsn before showing the dialog. onCreate builds
 * the title bar, grid and adapter, then requests the first page. Pulling the grid at its end loads
 * more using maxId, which each non-empty response moves to the id of its last item. Tapping a
 * picture hands its AlbumItem to the listener; the back arrow only dismisses.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadBase;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadGridView;

import java.util.ArrayList;

import org.apache.http.Header;

public class SelectPicCoverDialog extends BaseOptionDialog implements View.OnClickListener {
    // 请求图片的大小上限和最小maxid
    private long maxId = 0;
    /**
     * Page size sent with every request; maxId starts at 0 for the first call.
     */
    private int size = 15;
    // 专辑id
    private long albumId;

    private YytStarpicTitle mTitleBar;
    OnIClickListener mClickLsn;
    private PullToLoadGridView mGridView;
    private CommonAdapter<AlbumItem> mAdapter;

    public SelectPicCoverDialog(Context context, int theme, boolean isFullScreen, int layoutId, float dim, int gravity, int x, int y, int layoutWidth, int layoutHeight) {
        super(context, theme, isFullScreen, layoutId, dim, gravity, x, y, layoutWidth, layoutHeight);
    }

    // 设置专辑id
    public void setAlbumId(long id) {
        this.albumId = id;
    }

    public void setOnIClickLsn(OnIClickListener lsn) {
        mClickLsn = lsn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);

        mTitleBar = (YytStarpicTitle) findViewById(R.id.dialog_title_top);
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, this);
        mTitleBar.setTitleText("选择图片");

        // 加载图片的控件
        mGridView = (PullToLoadGridView) findViewById(R.id.select_pic_gv);
        // The adapter is created once per dialog object, so a second onCreate reuses it and its
        // loaded items.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<AlbumItem>(getContext(), R.layout.item_select_cover_dialog_gv) {
                @Override
                public void convert(ViewHolder helper, AlbumItem item) {
                    helper.setImageByUrl(R.id.item_pic_cover, item.getThumbnailPic());
                }
            };
        }
        mGridView.getRefreshableView().setAdapter(mAdapter);

        // 设置刷新监听，上拉时加载更多
        mGridView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A negative scroll means the grid was pulled down from its top; that pull just
                // ends without a reload, and any other pull loads the next page.
                if (mGridView.getScrollY() < 0 ) {
                    mGridView.onRefreshComplete();
                } else
                    onLoadMore();

            }
        });

        //点击事件
        mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mClickLsn is not null-checked, so setOnIClickLsn must be called before a picture
                // can be tapped.
                mClickLsn.SelectPicCoverDialog_Click((AlbumItem) mAdapter.getItem(position));
            }
        });

        // The first load passes isMore false, so its result replaces the adapter's data.
        requestAllUserPics(albumId,false);
    }

    public void onLoadMore() {
        requestAllUserPics(albumId,true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back arrow of the title bar, which registered this dialog as its click handler in
            // onCreate.
            case R.id.yyt_title_left_image:  // 返回
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 选择封面
     */
    public void requestAllUserPics(long albumId,final boolean isMore) {

        // Each request carries the album id, the cursor maxId and the page size, for example
        // albumId, 0 and 15 on the first call.
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        params.put("maxId", maxId);
        params.put("size", size);
        HttpClients.get(getContext(), "http://papi.example/picture/list/album.json", params, new AbstractJsonResponseRequest(true, getContext()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mGridView.onRefreshComplete();
            }

            ;

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                ArrayList<AlbumItem> albumItems = null;
                // An empty body or the literal text null leaves albumItems null, and that null is
                // still handed to the adapter below.
                if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                    albumItems = (ArrayList<AlbumItem>) JSONArray.parseArray(responseString, AlbumItem.class);
                    if (null != albumItems && albumItems.size() > 0) {
                        // The last item's id becomes the cursor for the next page; an empty page
                        // leaves it unchanged, so the next pull sends the same request again.
                        maxId = albumItems.get(albumItems.size() - 1).getId();
                    }
                }

                // 返回的数据判断是下拉还是刷新数据的结果
                if (isMore) {
                    if (mAdapter != null)
                        mAdapter.addmDatas(albumItems);
                } else {
                    if (mAdapter != null)
                        mAdapter.setmDatas(albumItems);
                }

                // The pull indicator is stopped on success and on failure.
                mGridView.onRefreshComplete();
            }
        });
    }


    public interface OnIClickListener {
        public void SelectPicCoverDialog_Click(AlbumItem item);
    }
}
