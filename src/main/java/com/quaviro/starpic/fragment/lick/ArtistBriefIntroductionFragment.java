/*
 * Shows an artist's introduction page as a vertically scrolling list of pictures below a header
 * that holds a horizontal row of related artists and a pager of related albums. initView builds
 * the header and list, and refreshPageViews fills them from the ExclusiveArtistInfo passed to
 * setExclusiveArtistInfo, so that setter must run before onActivityCreated. Pictures arrive page
 * by page: pageNum sets the offset sent with each request, and the response is parsed off the main
 * thread. The first page replaces the adapter's list and later pages are appended. Scrolling to
 * the end of the list repeats the same fetch for the next page.
 */
package com.quaviro.starpic.fragment.lick;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.lick.Artist;
import com.quaviro.starpic.entity.lick.ExclusiveArtistInfo;
import com.quaviro.starpic.entity.lick.Picture;
import com.quaviro.starpic.fragment.BaseFragment;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.CommonViewPagerHView;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.dynamicviewpageritem.ArtistAblumItemView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

import org.apache.http.Header;

public class ArtistBriefIntroductionFragment extends BaseFragment {

    private static final String TAG         = "ArtistBriefIntroductionFragment";
    private ExRecyclerView      mRecyclerView;
    private long                id;
    private View                mRootView;
    private CommonViewPagerHView mViewPager;
    private LinearLayout        mLlHsvArtist;
    /**
     * Supplies both header sections. refreshArtistsView and refreshAlbumsView read its lists
     * without a null check on the object itself, so it must be set before refreshPageViews runs.
     */
    private ExclusiveArtistInfo artistInfo;
    private ImageRequest        request;
    private AbstractDraweeController controller;
    private PointF              pointF      = new PointF(0.5f, 0);          //图片聚焦
    /**
     * Starting resize target for images. initView replaces it with screen-width dimensions when it
     * first creates the adapter, and from then on both the list pictures and the artist avatars
     * use the replaced value.
     */
    private ResizeOptions       options     = new ResizeOptions(UIUtils.getDimens(R.dimen.dp72), UIUtils.getDimens(R.dimen.dp72));
    private CommonRecyclerAdapter mAdapter;
    /**
     * Number of pages already loaded. It only advances after a non-empty page arrives, so a failed
     * or empty request leaves the next offset unchanged.
     */
    private int pageNum = 0;

    /**
     * Offset of the next page: with a page size of 20 and two pages loaded, this returns 40.
     */
    public int getOffset() {
        return pageNum * getSize();
    }

    public int getSize() {
        return AppConstants.DATA_LOAD_SIZE;
    }

    public void increasePageNum() {
        pageNum++;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_artis_brief_and_hot_event, null);
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPageViews();
    }

    private void initView() {
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.recycler_view);
        View headerView = UIUtils.inflate(R.layout.fragmeng_head_view_artist_brief_and_hot_event_brief);
        mLlHsvArtist = (LinearLayout) headerView.findViewById(R.id.ll_hsv_artist);
        mViewPager = (CommonViewPagerHView) headerView.findViewById(R.id.hviewpager_hlistview_photo_view);
        // Sets the album pager's height to a screen-derived value plus 25dp before the header is
        // attached to the list.
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.height = UIUtils.getScreenHeightByHalfScreenWidthReduceDP16X3() + UIUtils.dip2px(25);
        mViewPager.setLayoutParams(params);
        // The header gets RecyclerView layout params so it can sit in the list as a full-width
        // row.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Reaching the end of the list requests the page at the current offset. The callbacks call
        // finishLoadingMore to end that loading state.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                getListDataFromNet();
            }
        });
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Subtracts one because the header takes adapter position 0. Tapping the first
                // picture row (position 1) therefore opens the picture at data index 0.
                PicContentActivity.launch(mContext, ((Picture) mAdapter.getmDatas().get(holder.getAdapterPosition() - 1)).id);
            }
        });
        // If an adapter survives from an earlier view creation, it is reattached with its data
        // rather than rebuilt, so pages already loaded stay visible.
        if (mAdapter == null) {
            options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X2(), UIUtils.getScreenHeightByScreenWidthReduceDP16X2());
            mAdapter = new CommonRecyclerAdapter<Picture>(R.layout.item_artist_brief) {
                @Override
                public void convert(RecyclerViewHolder helper, Picture item) {
                    // Each row sizes its image from the picture's own width and height and marks
                    // it as a GIF when the URL ends in ".gif". It shows the caption when there is
                    // text, and a spacer view in its place when there is none.
                    MySimpleDraweeView draweeView = helper.getView(R.id.item_img);
                    draweeView.setIsShowGifIdentify(item.picUrl.endsWith(".gif"));
                    draweeView.setWidthAndHeight(item.width, item.height);
                    draweeView.setResizeOptions(options);
                    draweeView.setDraweeViewUrl(item.picUrl);
                    if (TextUtils.isEmpty(item.text)) {
                        helper.setViewVisablity(R.id.tv_1, View.GONE);
                        helper.setViewVisablity(R.id.view, View.VISIBLE);
                    } else {
                        helper.setViewVisablity(R.id.tv_1, View.VISIBLE);
                        helper.setViewVisablity(R.id.view, View.GONE);
                        helper.setText(R.id.tv_1, item.text);
                    }
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds both header sections, then loads the picture page at the current offset.
     * onActivityCreated calls it once.
     */
    public void refreshPageViews() {
        refreshArtistsView();
        refreshAlbumsView();
        getListDataFromNet();
    }

    private void refreshAlbumsView() {
        // When albums exist, the pager shows two per page under a tip label. A null or empty album
        // list hides the pager.
        if (artistInfo.albums != null && artistInfo.albums.size() > 0) {
            mViewPager.setmOnePageSize(2);
            mViewPager.setViewPagerList(artistInfo.albums, ArtistAblumItemView.class.getName());
            mViewPager.setTipText("相关相册:");
        } else {
            if (mViewPager != null)
                mViewPager.setVisibility(View.GONE);
        }
    }

    private void refreshArtistsView() {
        if (artistInfo.artists != null) {
            int j = artistInfo.artists.size();
            for (int i = 0; i < j; i++) {
                View view = UIUtils.inflate(R.layout.item_artist);
                // The last artist entry has its margins cleared, so no gap trails the row.
                if (i == j - 1) {
                    LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_1.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    ll_1.setLayoutParams(params);
                }
                MySimpleDraweeView riv_artist_pic_1 = (MySimpleDraweeView)view.findViewById(R.id.riv_artist_pic_1);
                TextView tv_artist_name_1 = (TextView)view.findViewById(R.id.tv_artist_name_1);
                tv_artist_name_1.setText(artistInfo.artists.get(i).artistName);
                riv_artist_pic_1.setResizeOptions(options);
                riv_artist_pic_1.setRoundDraweeViewUrl(artistInfo.artists.get(i).headImg);
                // A final copy of the loop index, so each click listener opens the artist it was
                // built for and passes that artist's id as "uid".
                final int temp = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Artist info = artistInfo.artists.get(temp);
                        Intent intent = new Intent(UIUtils.getContext(), HomeStarActivity.class);
                        intent.putExtra("uid", info.artistId);
                        startActivity(intent);
                    }
                });
                mLlHsvArtist.addView(view);
            }
        } else {
            if( mLlHsvArtist != null)
                mLlHsvArtist.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of pictures for id, using getOffset and getSize. On success the raw body
     * goes to processListData.
     */
    private void getListDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("offset", getOffset());
        params.put("size", getSize());
        HttpClients.get(UIUtils.getContext(), "http://api.vendor.example/operate/show/pic.json", params, new AbstractJsonResponseRequest(false, mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Logs and releases the load-more state. pageNum is unchanged, so the next
                // load-more retries the same offset.
                Loger.e(TAG, "responseString:" + responseString);
                mRecyclerView.finishLoadingMore();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Loger.d(TAG, "resonseString:" + responseString);
                super.onSuccess(statusCode, headers, responseString);
                processListData(responseString);
            }
        });
    }

    /**
     * Parsing runs in doInBackground so the JSON work stays off the main thread. onPostExecute
     * then updates the adapter on the main thread.
     */
    private void processListData(String responseString) {
        new AsyncTask<String, Void, List<Picture>>() {
            @Override
            protected List<Picture> doInBackground(String... params) {
                return Utils.parserListData(params[0], Picture.class, null);
            }

            @Override
            protected void onPostExecute(List<Picture> infoList) {
                super.onPostExecute(infoList);
                if (infoList != null && infoList.size() > 0) {
                    // Offset 0 means this is the first page, so it replaces the list; later pages
                    // are appended. Only a non-empty result advances pageNum.
                    if (getOffset() == 0) {
                        mAdapter.setmDatas(infoList);
                    } else {
                        mAdapter.addmDatas(infoList);
                    }
                    increasePageNum();
                } else {
                    // An empty first page shows nothing. An empty later page shows a toast saying
                    // there is no more data.
                    if (getOffset() != 0)
                        ToastUtils.showToast("没有更多数据了!");
                }
                // Always releases the loading-more state, whether or not any data arrived.
                mRecyclerView.finishLoadingMore();
            }
        }.execute(responseString);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is destroyed, cancels the requests HttpClients holds for this context.
        HttpClients.cancelCurrentRequest(mContext);
    }

    public void setExclusiveArtistInfo(ExclusiveArtistInfo exclusiveArtistInfo) {
        this.artistInfo = exclusiveArtistInfo;
    }

}
