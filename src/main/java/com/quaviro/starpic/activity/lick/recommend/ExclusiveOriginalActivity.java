/*
 * Shows an exclusive original album: a header with author avatar, counts and a collapsible
 * description, above a two-column staggered grid of pictures fetched in pages. The parent loads
 * the album info through getUrl and getRequestParams and hands the response to onLoad, and
 * createSuccessView then builds the list and asks for the first page. The field maxId is the
 * paging cursor shared by every path: 0 means the next page replaces the list, and any other value
 * is the id of the last shown picture, after which pages are appended. Pull-to-refresh is wired to
 * reset maxId but is turned off when the view is built.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.lick.ExclusiveOriginalInfo;
import com.quaviro.starpic.exception.OnParserDataExceptionListener;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

/**
 * 独家原创
 */
public class ExclusiveOriginalActivity extends MyBaseActivity<SquareListEntity> {

    private YytStarpicTitle             mTitleBar;
    private ExclusiveOriginalInfo       mHeadInfo;
    private ExRecyclerView              mRecyclerView;
    private DogRefreshLayout            mRefreshLayout;
    private CommonRecyclerAdapter<SquareListEntity> mAdapter;
    private MySimpleDraweeView header_icon;
    private TextView tv_name;
    private TextView tv_num;
    private TextView visit_count;
    private TextView attention_count;
    /**
     * Paging cursor: 0 for a first or refreshed page, otherwise the id of the last item already
     * shown.
     */
    private long maxId = 0;
    private TextView mContentDescTv;
    /**
     * Tapping this toggles mContentDescTv between single-line and full text; hidden when the
     * description is empty.
     */
    private RelativeLayout show_or_zoom_click;
    /**
     * True while the description is in single-line mode; it starts false, so the first tap
     * collapses the text to one line.
     */
    private boolean flag = false;
    /**
     * Parsed from the intent's "id" extra and sent as the header request's id parameter.
     */
    private long id;

    //头像图片的缩放尺寸
    private ResizeOptions options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp58), UIUtils.getDimens(R.dimen.dp58));

    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        id = Long.parseLong(getIntent().getStringExtra("id"));
    }

    @Override
    public LoadingPage.LoadResult onLoad(String responseStr) {
        // On a parse exception the refresh spinner is stopped; mRefreshLayout is still null before
        // the first success view, hence the null check.
        ExclusiveOriginalInfo newInfo = Utils.parserData(responseStr, ExclusiveOriginalInfo.class, new OnParserDataExceptionListener() {
            @Override
            public void onParserDataException(String result) {
                super.onParserDataException(result);
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefreshing();
                }
            }
        });
        // A failed parse replaces mHeadInfo only when nothing was loaded before, so reloads keep
        // the previous header.
        if (newInfo == null && mHeadInfo != null) {
            //更新数据失败即断网或请求的数据为空了但不是第一次 没有必要再去更新UI只需要显示原来的原
        } else {
            mHeadInfo = newInfo;
        }
        return check(mHeadInfo);
    }

    @Override
    public boolean checkInnerInfo() {
        // Returns true when album or basic is missing, or when the parent's own check returns
        // true; the header, title and list request all read these two sections.
        return mHeadInfo.album == null ||mHeadInfo.basic == null || super.checkInnerInfo();
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.fragment_refresh_recycler_view_padding_left16);
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        mRefreshLayout = (DogRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is disabled here, so the refreshing callback below runs only if
        // something turns it back on.
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void refreshing() {
                //设置刷新的数据
                setRefreshViewAndDataArgument();
            }

            @Override
            public void completeRefresh() {

            }
        });
        //头布局
        View headerView = UIUtils.inflate(R.layout.exclusive_original_head_view);
        show_or_zoom_click = (RelativeLayout) headerView.findViewById(R.id.show_or_zoom_click);
        header_icon = (MySimpleDraweeView) headerView.findViewById(R.id.header_icon);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        visit_count = (TextView) headerView.findViewById(R.id.visit_count);
        attention_count = (TextView) headerView.findViewById(R.id.attention_count);
        mContentDescTv = (TextView) headerView.findViewById(R.id.desc_content);
        // Only the single-line mode is switched; the text itself does not change.
        show_or_zoom_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    mContentDescTv.setSingleLine(false);
                    flag = false;
                } else {
                    mContentDescTv.setSingleLine(true);
                    flag = true;
                }
            }
        });
        //头像点击，即跳转方法
        header_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), HomeOtherActivity.class);
                // Users whose type is 2 open the other-user home with home_flag 2; every other
                // type gets 1.
                if (mHeadInfo.album.user.type != 2) {
                    intent.putExtra("home_flag", 1);
                } else {
                    intent.putExtra("home_flag", 2);
                }
                // 放入uid
                intent.putExtra("uid", mHeadInfo.album.user.uid);
                UIUtils.startActivity(intent);
            }
        });
        mRecyclerView.addHeaderView(headerView);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, ExStaggeredGridLayoutManager.VERTICAL);
        // 瀑布流布局管理器
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Load-more sends the id of the last picture as the cursor; for example if the last item's
        // id is 987, the next request asks for maxId 987.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                //获取当前图片的maxId
                if (mAdapter.getmDatas().size() == 0) {
                    // With an empty list the cursor falls back to 0, so the next result replaces
                    // rather than appends.
                    maxId = 0;
                } else {
                    maxId = mAdapter.getmDatas().get(mAdapter.getmDatas().size() - 1).getId();
                }
                //加载数据
                getListDataFromNet();
            }
        });
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                //跳转到大图列表，位置减去头布局
                PicContentActivity.launch(ExclusiveOriginalActivity.this, mAdapter.getmDatas().get(holder.getAdapterPosition() - 1).getId());
            }
        });

        // The adapter is built only once. Later calls keep its data and attach it to the new view.
        if (mAdapter == null) {
            mAdapter = new CommonRecyclerAdapter<SquareListEntity>(R.layout.item_exclusive_orginal) {
                @Override
                public void convert(RecyclerViewHolder helper, SquareListEntity item) {
                    // Each cell shows the item's text through the hot_search_placeholder_topic
                    // string and sizes the image from the item's own width and height.
                    helper.setText(R.id.tv_text, UIUtils.getString(R.string.hot_search_placeholder_topic, item.getText()));
                    MySimpleDraweeView draweeView = ((MySimpleDraweeView) helper.getView(R.id.iv_image));
                    draweeView.setWidthAndHeight(item.getWidth(),item.getHeight());
                    // Items whose URL ends in ".gif" get the GIF marker.
                    draweeView.setIsShowGifIdentify(item.getPicUrl().endsWith(".gif"));
                    draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    draweeView.setDraweeViewUrl(item.getPicUrl());
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // A rebuilt view reuses the old adapter, so pictures loaded earlier show again without
            // a new fetch.
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        // Header and title are filled from data that checkInnerInfo has already required.
        mTitleBar.setTitleText(mHeadInfo.basic.title);
        refreshHeadView();
        // The first list request uses the current maxId, which is 0 on the first build.
        getListDataFromNet();
        return view;
    }

    /**
     * Resets the cursor so the next page replaces the list, then hands status handling to the
     * parent's loading layout.
     */
    private void setRefreshViewAndDataArgument() {
        maxId = 0;
        mLayout.baseLoadResultToChangeStatusAndPage();
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.vendor.example/operate/show/sole.json";
    }

    private void refreshHeadView() {
        // Resize options must be set before the URL so the avatar is decoded at the reduced size.
        header_icon.setResizeOptions(options);
        //加载网络图片
        header_icon.setRoundDraweeViewUrl(mHeadInfo.album.user.bigAvatar);
        tv_name.setText(mHeadInfo.album.user.nickName);
        visit_count.setText(mHeadInfo.album.viewCount + "");
        tv_num.setText(UIUtils.getString(R.string.txt_number, mHeadInfo.album.picNum));
        attention_count.setText(mHeadInfo.album.commendCount + "");
        // An empty description is shown as an empty string, and the toggle row is hidden.
        mContentDescTv.setText(TextUtils.isEmpty(mHeadInfo.album.description)?"":mHeadInfo.album.description);
        if (TextUtils.isEmpty(mHeadInfo.album.description)) {
            show_or_zoom_click.setVisibility(View.GONE);
        }
    }

    private void getListDataFromNet() {
        RequestParams params = new RequestParams();
        // Pages are fetched by the album id from the header data, not the activity's own id.
        params.put("albumId", mHeadInfo.album.id);
        //通过赋值maxId为0来判断是不是第一次
        params.put("maxId", maxId);
        params.put("size", getSize());
        onLoadMoreData("http://papi.vendor.example/picture/list/album.json", params);
    }

    @Override
    protected void processLoadMoreResult(List<SquareListEntity> result) {
        super.processLoadMoreResult(result);
        if (result != null && result.size() > 0) {
            // A zero cursor marks a first or refreshed page, so its items replace the list; later
            // pages are appended.
            if (maxId == 0) {
                mAdapter.setmDatas(result);
            } else {
                mAdapter.addmDatas(result);
            }
        } else {
            // An empty first page shows no toast; only an empty later page reports that there is
            // no more data.
            if (maxId != 0) {
                ToastUtils.showToast("没有更多数据了~");
            }
        }
        // Both indicators are stopped on every result, empty or not, so neither spinner stays
        // running.
        mRecyclerView.finishLoadingMore();
        mRefreshLayout.finishRefreshing();
    }

    @Override
    public void setTitleBar() {
        // The title starts empty and createSuccessView fills it from the loaded data.
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText("");
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExclusiveOriginalActivity.this.finish();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtils.hideSoftKe(ExclusiveOriginalActivity.this);
                if (mHeadInfo != null && mHeadInfo.basic != null) {
                    String bigCover;
                    //设置第一个图片为分享封面
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        bigCover = mAdapter.getmDatas().get(0).getPicUrl();
                    } else {
                        bigCover = "http://img.cdn.example/img/artistApp/150710/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg";
                    }
                    String content;
                    if (TextUtils.isEmpty(mHeadInfo.basic.content)) {
                        content = "";
                    } else {
                        // Here an ASCII comma separates the description from the fixed text, and
                        // it is added only when a description exists.
                        content = mHeadInfo.basic.content + ",";
                    }
                    MenuUtils menuUtils = MenuUtils.getinstenes();
                    // The cover is passed through PicFormat.replace0x0To640x0, and the popup is
                    // anchored to share_id with the "tian-original" tag.
                    menuUtils.initPopuWindows(ExclusiveOriginalActivity.this, mHeadInfo.basic.title,
                            content + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！",
                            "http://m.vendor.example/tian/picSharePagePC?id=" + mHeadInfo.basic.id,
                            PicFormat.replace0x0To640x0(bigCover),
                            findViewById(R.id.share_id), new Handler(getMainLooper()), mHeadInfo.basic.id + "", "tian-original");
                }
            }

        });
    }
}
