/*
 * Shows one hot event: a header with a horizontal strip of artists and a paged album view,
 * followed by a list of pictures fetched from a server page by page. setHotEventInfo and setId
 * must be called before the activity is created, because onActivityCreated runs refreshPageViews,
 * which reads both. getListDataFromNet asks for the page at the current offset. processListData
 * parses the reply off the main thread, then replaces the list on the first page or appends to it.
 * pageNum advances only when a page arrives with items, and both the first load and load-more take
 * this same path.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.lick.Artist;
import com.quaviro.starpic.entity.lick.ExclusiveArtistInfo;
import com.quaviro.starpic.entity.lick.Picture;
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

public class HotEventBriefIntroductionFragment extends BaseFragment {
    private static final String TAG = "HotEventBriefIntroductionFragment";
    /**
     * Kept across view recreation, so initView reattaches it with its old rows instead of building
     * a new one.
     */
    private CommonRecyclerAdapter<Picture> mAdapter;
    private View mRootView;
    private ExclusiveArtistInfo hotEventInfo;
    private Activity mContext;
    private ExRecyclerView mRecyclerView;
    private View mHeaderView;
    private LinearLayout mLlHsvArtist;
    private CommonViewPagerHView mViewPager;
    /**
     * Both fields are overwritten on every row bind, so they only ever hold the last bound row's
     * request and controller.
     */
    private ImageRequest request;
    private AbstractDraweeController controller;
    /**
     * Set in initView when the adapter is first built, and also passed to the artist avatars in
     * refreshArtistsView.
     */
    private ResizeOptions options;
    /**
     * Focus point centered horizontally at the top edge, so FOCUS_CROP keeps the top of each
     * picture.
     */
    private PointF pointF = new PointF(.5f, 0);
    /**
     * Sent as the "id" query parameter on every page request.
     */
    private long id;
    /**
     * Number of pages loaded so far; the offset is pageNum times the page size, e.g. with a size
     * of 20, two loaded pages make the next request ask for offset 40.
     */
    private int pageNum = 0;

    public int getOffset() {
        return pageNum * getSize();
    }

    public int getSize() {
        return AppConstants.DATA_LOAD_SIZE;
    }

    /**
     * Called only after a non-empty page has been added, so a failed or empty load requests the
     * same offset again.
     */
    public void increasePageNum() {
        pageNum++;
    }

    /**
     * Must be set before refreshPageViews runs, or the first request goes out with the default id
     * of zero.
     */
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity kept as the context for inflating and image views, and as the tag that
        // onDestroy uses to cancel requests.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_artis_brief_and_hot_event, null);
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPageViews();
    }

    private void initView() {
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.recycler_view);
        // The header is its own row at adapter position zero, which is why clicked positions are
        // shifted by one below.
        mHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.fragmeng_head_view_artist_brief_and_hot_event_brief, null);
        mLlHsvArtist = (LinearLayout) mHeaderView.findViewById(R.id.ll_hsv_artist);
        mViewPager = (CommonViewPagerHView) mHeaderView
                .findViewById(R.id.hviewpager_hlistview_photo_view);
        // Inflated without a parent, so it gets explicit RecyclerView layout params to fill the
        // width.
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addHeaderView(mHeaderView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Scrolling to the end fetches the next page at the current offset.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                getListDataFromNet();
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // position is shifted by one for the header view
                PicContentActivity.launch(mContext, mAdapter.getmDatas().get(holder.getAdapterPosition() - 1).id);
            }
        });

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                getListDataFromNet();
            }
        });

        // On a recreated view the old adapter is reattached and pageNum is reset, so the load in
        // onActivityCreated asks for offset zero and replaces the old rows.
        if (mAdapter == null) {
            options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X2(),
                    UIUtils.getScreenHeightByScreenWidthReduceDP16X2());

            mAdapter = new CommonRecyclerAdapter<Picture>(R.layout.item_artist_brief) {
                @Override
                public void convert(RecyclerViewHolder helper, Picture item) {
                    MySimpleDraweeView draweeView = helper.getView(R.id.item_img);
                    draweeView.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
                    draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                    draweeView.getHierarchy().setActualImageFocusPoint(pointF);
                    // The GIF marker is chosen only from the URL's ".gif" suffix.
                    draweeView.setIsShowGifIdentify(item.picUrl.endsWith(".gif"));
                    draweeView.setWidthAndHeight(item.width, item.height);
                    request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.picUrl))
                            .setResizeOptions(options)
                            .setAutoRotateEnabled(true)
                            .build();
                    controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(draweeView.getController())
                            .build();
                    draweeView.setController(controller);
                    helper.setText(R.id.tv_1, item.text);
                }
            };

            mRecyclerView.setAdapter(mAdapter);
        } else {
            pageNum = 0;
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Fills both header sections from hotEventInfo, then requests the page at the current offset.
     */
    public void refreshPageViews() {
        refreshArtistsView();
        refreshAlbumsView();
        getListDataFromNet();
    }

    private void refreshAlbumsView() {
        //处理相关相册列表(专辑信息)
        if (hotEventInfo != null && hotEventInfo.albums != null && hotEventInfo.albums.size() > 0) {
            // Two albums are shown per pager page.
            mViewPager.setmOnePageSize(2);
            mViewPager.setViewPagerList(hotEventInfo.albums, ArtistAblumItemView.class.getName());
            mViewPager.setTipText("相关相册:");
        } else {
            // With no albums the pager is hidden; the null check covers a call made before
            // initView has found the view.
            if (mViewPager != null) {
                mViewPager.setVisibility(View.GONE);
            }
        }
    }

    private void refreshArtistsView() {
        //填充艺人列表
        if (hotEventInfo != null && hotEventInfo.artists != null) {
            // One row is inflated per artist and appended to the strip in list order.
            int j = hotEventInfo.artists.size();
            for (int i = 0; i < j; i++) {
                View view = UIUtils.inflate(R.layout.item_artist);
                // The last artist's inner layout loses its margins, so no gap follows the final
                // item.
                if (i == j - 1) {
                    LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_1.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    ll_1.setLayoutParams(params);
                }
                final MySimpleDraweeView riv_artist_pic_1 = (MySimpleDraweeView) view.findViewById(R.id.riv_artist_pic_1);
                final TextView tv_artist_name_1 = (TextView) view.findViewById(R.id.tv_artist_name_1);

                tv_artist_name_1.setText(hotEventInfo.artists.get(i).artistName);
                riv_artist_pic_1.setResizeOptions(options);
                riv_artist_pic_1.setRoundDraweeViewUrl(hotEventInfo.artists.get(i).headImg);
                // A final copy of the index for the listener, which looks up the artist in
                // hotEventInfo only when clicked.
                final int temp = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Artist info = hotEventInfo.artists.get(temp);
                        Intent intent = new Intent(UIUtils.getContext(), HomeStarActivity.class);
                        // The artist's id is passed to HomeStarActivity under the "uid" extra.
                        intent.putExtra("uid", info.artistId);
                        startActivity(intent);
                    }
                });

                mLlHsvArtist.addView(view);
            }

        } else {
            if (mLlHsvArtist != null) {
                mLlHsvArtist.setVisibility(View.GONE);
            }
        }
    }

    private void getListDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // The offset is read at request time, so it reflects every page counted so far.
        params.put("offset", getOffset());
        params.put("size", getSize());
        HttpClients.get(UIUtils.getContext(), "http://papi.musicvideo.example/operate/show/pic.json", params, new AbstractJsonResponseRequest(false, mContext) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Loger.e(TAG, "responseString:" + responseString);
                // A failure ends the loading-more state but leaves pageNum unchanged, so the next
                // scroll retries the same page.
                mRecyclerView.finishLoadingMore();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Loger.d(TAG, "resonseString:" + responseString);
                super.onSuccess(statusCode, headers, responseString);
                processListData(responseString);//解析数据
            }
        });

    }

    // 解析数据
    private void processListData(String responseString) {
        new AsyncTask<String, Void, List<Picture>>() {
            @Override
            protected List<Picture> doInBackground(String... params) {
                // Parsing runs on a background thread; the result is handed to onPostExecute on
                // the main thread.
                return Utils.parserListData(params[0], Picture.class, null);
            }

            @Override
            protected void onPostExecute(List<Picture> infoList) {
                super.onPostExecute(infoList);

                if (infoList != null && infoList.size() > 0) {
                    // Offset zero means the first page, so the list is replaced rather than
                    // extended.
                    if (getOffset() == 0) {
                        mAdapter.setmDatas(infoList);
                    } else {
                        mAdapter.addmDatas(infoList);
                    }

                    // 增加Offset的量
                    increasePageNum();

                } else {
                    // 如果加载更多并且已经没有数据了
                    if (getOffset() != 0) {
                        // The toast appears only when paging past the first page; an empty first
                        // page leaves the adapter as it was, with no message.
                        ToastUtils.showToast("没有更多数据了!");
                    }
                }
                // 如果是加载更多，那么当数据加载完毕后就要还原
                mRecyclerView.finishLoadingMore();

            }
        }.execute(responseString);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests that are still pending and were started with this activity as the
        // context.
        HttpClients.cancelCurrentRequest(mContext);
    }

    /**
     * Stored only; nothing is redrawn here, so the header shows it only when refreshPageViews next
     * runs.
     */
    public void setHotEventInfo(ExclusiveArtistInfo hotEventInfo) {
        this.hotEventInfo = hotEventInfo;
    }
}
