/*
 * Shows a paged, vertical ranking of users loaded from a fixed JSON endpoint. onLoad parses the
 * first response into mInfoList and turns it into a load result. createSuccessView then builds the
 * recycler view, then the adapter, and finally fills in that first page. Scrolling to the end
 * calls onLoadMoreData with the same URL and the current offset and size, and
 * processLoadMoreResult appends the rows it gets back. The page counter is advanced only after a
 * non-empty page has been shown. Tapping a row opens that user's profile, unless the row is the
 * logged-in user.
 */
package com.quaviro.starpic.activity.lick.topiclist;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.ListPowerAndGodInfo;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

public class ListLickForceActivity extends ListBaseActivity<ListPowerAndGodInfo> {
    /**
     * First page only, written by onLoad and read by fillData. Later pages go straight into the
     * adapter.
     */
    private List<ListPowerAndGodInfo> mInfoList;
    private CommonRecyclerAdapter<ListPowerAndGodInfo> mAdapter;
    private ExRecyclerView mRecyclerView;


    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        // The result of check() decides whether the loading page goes on to call
        // createSuccessView.
        mInfoList = Utils.parserListData(responseString, ListPowerAndGodInfo.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);

        // This must run before configAdapter, because configAdapter attaches the adapter to
        // mRecyclerView.
        configRecyclerView(view);
        configAdapter();

        // Runs last because it needs both the adapter and the parsed first page.
        fillData();
        return view;
    }

    private void fillData() {
        // On a null or empty first page the adapter is left as it is and the page counter does not
        // move.
        if (mInfoList != null && mInfoList.size() > 0) {
            // The row list is passed together with the entity field name "userId".
            mAdapter.setmDatas(mInfoList,"userId");
            super.increasePageNum();
        }

    }

    private void configAdapter() {
        // When the success view is built again, the existing adapter is refreshed and attached to
        // the new recycler view.
        if (mAdapter == null){
            mAdapter = new CommonRecyclerAdapter<ListPowerAndGodInfo>(R.layout.item_lickforce_and_god_and_star_list) {
                @Override
                public void convert(RecyclerViewHolder helper, ListPowerAndGodInfo item) {
                    MySimpleDraweeView draweeView = helper.getView(R.id.iv_head);
                    draweeView.setResizeOptions(options);
                    draweeView.setRoundDraweeViewUrl(PicFormat.replace0x0Or200X200To100x100(item.headImg));

                    // Names longer than 10 characters are cut to their first 10 plus "...". For
                    // example, a 14-character name shows as 10 characters followed by the
                    // ellipsis.
                    if (item.userName.length() > 10) {
                        String name = item.userName.substring(0, 10) + "...";
                        helper.setText(R.id.tv_name,name);
                    } else {
                        helper.setText(R.id.tv_name,item.userName);
                    }

                    // The level is formatted into a string resource. It is hidden below when it is
                    // 0.
                    helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level,item.level));
                    helper.setText(R.id.tv_nick, UIUtils.getString(R.string.txt_lick_force_value));
                    helper.setText(R.id.tv_score, item.score+"");
                    helper.setText(R.id.tv_rank, item.rank+"");
                    helper.renderRankColor(item.rank);
                    // INVISIBLE keeps the view's space, so rows with and without a level line up
                    // the same.
                    helper.setViewVisablity(R.id.tv_level,item.level == 0 ? View.INVISIBLE : View.VISIBLE);
                    helper.setViewVisablity(R.id.iv_vip_icon,item.vuser ? View.VISIBLE : View.INVISIBLE);
                }
            };

            mRecyclerView.setAdapter(mAdapter);
        }else {
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }


    }


    private void configRecyclerView(View view) {
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        // The rows form a single vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                // The parameters are built at the moment more data is requested, so the offset
                // reflects the pages loaded so far.
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Adapter position 1 maps to data index 0, so one row sits ahead of the data rows.
                ListPowerAndGodInfo info = mAdapter.getmDatas().get(holder.getAdapterPosition()-1);
                // Tapping your own entry does nothing. Otherwise the profile is opened in mode 2
                // for VIP users and mode 1 for everyone else.
                if (info != null && info.userId != LoginUtils.getInstance().getUID()){
                    HomeOtherActivity.launch(ListLickForceActivity.this,info.userId, info.vuser ? 2 : 1);
                }
            }
        });
    }

    @Override
    public void setTitleBar() {
        // Must come first so that mTitleBar is set before it is used on the next lines.
        super.setTitleBar();
        mTitleBar.setTitleText(R.string.txt_lick_force_list);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // getOffset and getSize come from the base class, and together they select the next page.
        params.put("offset", getOffset());
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.music.example/rank/power/list.json";
    }

    @Override
    protected void processLoadMoreResult(List infoList) {
        // A non-empty page is appended and advances the counter. An empty page shows a "no more
        // data" toast, and a null result does neither.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.addmDatas(infoList,"userId");
            increasePageNum();
        } else if (infoList != null && infoList.size() == 0) {
            ToastUtils.showToast("没有更多数据了!");
        }
        // Runs in every case, so the loading-more state ends even when nothing was added.
        mRecyclerView.finishLoadingMore();
    }

}
