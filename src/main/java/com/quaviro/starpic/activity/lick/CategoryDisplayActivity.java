/*
 * Shows one category's pictures in a two-column staggered grid, built on MyBaseActivity's load
 * cycle. The LickGodHead passed under "info" supplies the category id for requests and the title
 * text. The first response is parsed in onLoad and placed in the adapter by createSuccessView, and
 * later pages arrive through processLoadMoreResult. Each non-empty page raises the page number and
 * records the last item's albumId as fromId, and both feed the next getRequestParams call.
 */
package com.quaviro.starpic.activity.lick;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.adapter.CategoryDisplayRecAdapter;
import com.quaviro.starpic.entity.lick.CategoryDisplayInfo;
import com.quaviro.starpic.entity.lick.LickGodHead;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

/**
 * @package com.quaviro.starpic.activity.lick
 * @Description: 分类展示页
 */
public class CategoryDisplayActivity extends MyBaseActivity<CategoryDisplayInfo> {

    private ExRecyclerView mRecyclerView;
    private LickGodHead info;
    private CommonRecyclerAdapter<CategoryDisplayInfo> mAdapter;

    private List<CategoryDisplayInfo> mInfoList;
    private long fromId;

    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        // Read here because MyBaseActivity.onCreate calls receiveExtraData before setTitleBar, and
        // both setTitleBar and getRequestParams dereference info.
        info = (LickGodHead) getIntent().getSerializableExtra("info");
    }

    @Override
    public LoadingPage.LoadResult onLoad(String result) {
        // Keeps the parsed list for createSuccessView; check hands it to the LoadingPage to decide
        // which state to show.
        mInfoList = Utils.parserListData(result, CategoryDisplayInfo.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_recycler_view_padding_left16);
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new ExStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉过渡效果
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // Sends the same URL and parameters as the first load; offSet and fromId inside
                // them have advanced with each page already shown.
                onLoadMoreData(getUrl(), getRequestParams());// 加载更多
            }
        });
        mRecyclerView
                .setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerViewHolder holder) {
                        CategoryDisplayInfo item =
                                mAdapter.getmDatas().get(holder.getAdapterPosition() - 1);
                        // Items holding more than one picture open their album by albumId; any
                        // other item opens the single picture by picId.
                        if (item.count > 1) {
                            HomeStarAlbumActivity.launch(CategoryDisplayActivity.this, item.albumId); // 进入图集
                        }else
                            PicContentActivity.launch(CategoryDisplayActivity.this, item.picId);
                    }
                });

        // A blank header, one dp16 tall, that spaces the top of the grid.
        View mHeadView = new View(this);
        mHeadView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.getDimens(R.dimen.dp16)));
        mRecyclerView.addHeaderView(mHeadView);

        mAdapter = new CategoryDisplayRecAdapter(UIUtils.getContext(),
                R.layout.item_category_display);
        mRecyclerView.setAdapter(mAdapter);
        // Only a non-empty first page counts as loaded. For example, with a page size of 20, the
        // first request goes out with offSet 0 and fromId 0, and the next one with offSet 20 and
        // the last item's albumId.
        if (mInfoList != null && mInfoList.size() > 0) {
            mAdapter.setmDatas(mInfoList);
            increasePageNum();
            fromId = mAdapter.getmDatas().get(mAdapter.getCount() - 1).albumId;
        }

        return view;
    }

    @Override
    public String getUrl() {
        return "http://api.picapp.example/picture/god/list.json";
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("propId", info.id);
        params.put("offSet", getOffset());
        params.put("fromId", fromId);
        params.put("size", getSize());
        return params;
    }

    @Override
    protected void processLoadMoreResult(List<CategoryDisplayInfo> infoList) {
        // A null or empty page leaves the page number and fromId unchanged, so the next scroll
        // asks for the same page again.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.addmDatas(infoList);
            increasePageNum();
            fromId = mAdapter.getmDatas().get(mAdapter.getCount() - 1).albumId;
        } else
            ToastUtils.showToast("没有更多数据了!");

        // Called on both branches so the list always leaves its loading-more state, even when
        // nothing was added.
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        YytStarpicTitle titleBar = getTitleBar();
        titleBar.setTitleText(info.title);
        titleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
