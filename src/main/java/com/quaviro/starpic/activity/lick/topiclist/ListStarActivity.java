/*
 * Shows a paged, vertical ranking of artists from a fixed JSON endpoint. onLoad parses the first
 * page, and createSuccessView wires the recycler view, then the adapter, then fills in the rows.
 * Load-more appends further pages through processLoadMoreResult. Tapping a row opens the artist's
 * page by artistId. Rows are keyed by "artistId" rather than a user id. Names and avatar URLs are
 * shown as they are, and the level view is always hidden.
 */
package com.quaviro.starpic.activity.lick.topiclist;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.entity.lick.ListArtistInfo;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

public class ListStarActivity extends ListBaseActivity<ListArtistInfo>{
    /**
     * Holds the first page only, filled by onLoad and consumed by fillData.
     */
    private List<ListArtistInfo> mInfoList;
    private CommonRecyclerAdapter<ListArtistInfo> mAdapter;
    private ExRecyclerView mRecyclerView;

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        mInfoList = Utils.parserListData(responseString, ListArtistInfo.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);

        // Must run before configAdapter, because a new adapter is attached to mRecyclerView.
        configRecyclerView(view);
        configAdapter();

        fillData();
        return view;
    }

    private void configRecyclerView(View view) {
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // The parameters are rebuilt at request time, so the offset follows the pages
                // loaded so far.
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Adapter position 1 maps to data index 0. There is no check against the logged-in
                // user here.
                HomeStarActivity.launch(ListStarActivity.this, mAdapter.getmDatas().get(holder.getAdapterPosition()-1).artistId);
            }
        });
    }

    private void configAdapter() {
        if(mAdapter == null){
            // The adapter is built and attached only when none exists yet.
            mAdapter = new CommonRecyclerAdapter<ListArtistInfo>(R.layout.item_lickforce_and_god_and_star_list) {
                @Override
                public void convert(RecyclerViewHolder helper, ListArtistInfo item) {
                    MySimpleDraweeView draweeView = helper.getView(R.id.iv_head);
                    draweeView.setResizeOptions(options);
                    // Unlike the user rankings, the avatar URL is used without reformatting and
                    // the name is not shortened.
                    draweeView.setRoundDraweeViewUrl(item.headImg);
                    helper.setText(R.id.tv_name, item.artistName);
                    helper.setText(R.id.tv_nick, UIUtils.getString(R.string.txt_star_value));
                    helper.setText(R.id.tv_score, item.score+"");
                    helper.setText(R.id.tv_rank, item.rank+"");
                    helper.renderRankColor(item.rank);
                    // Artists have no level, so the view is hidden while its space is kept.
                    helper.setViewVisablity(R.id.tv_level,View.INVISIBLE);
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void fillData() {
        if(mInfoList != null && mInfoList.size() > 0){
            // Data and the counter are updated only for a non-empty first page.
            mAdapter.setmDatas(mInfoList, "artistId");
            super.increasePageNum();
        }

    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("offset", getOffset());
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.music.example/rank/star/list.json";
    }

    @Override
    protected void processLoadMoreResult(List<ListArtistInfo> infoList) {
        // A non-empty page is appended and advances the counter. A null page or an empty page
        // shows the "no more data" toast.
        if(infoList != null && infoList.size() > 0){
            mAdapter.addmDatas(infoList, "artistId");
            increasePageNum();
        }else {
            ToastUtils.showToast("没有更多数据了!");
        }
        // This runs on every result, so the loading-more state always ends.
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        // Must come first so that mTitleBar is assigned before the title and back button are set.
        super.setTitleBar();
        mTitleBar.setTitleText(R.string.txt_star_list);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
