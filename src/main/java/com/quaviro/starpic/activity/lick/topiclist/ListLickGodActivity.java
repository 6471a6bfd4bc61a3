/*
 * Shows a paged, vertical ranking of users from a fixed JSON endpoint, in the same order of steps
 * as the other user ranking. onLoad stores the parsed first page, and createSuccessView wires the
 * recycler view, then the adapter, then shows that page. The load-more listener requests the next
 * offset, and processLoadMoreResult appends what comes back. Tapping a row opens a profile, except
 * for the logged-in user. Unlike the force ranking, each success view gets a newly built adapter,
 * and a null load-more result also shows the toast.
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

public class ListLickGodActivity extends ListBaseActivity<ListPowerAndGodInfo> {
    /**
     * First page only, set by onLoad and read by fillData.
     */
    private List<ListPowerAndGodInfo> mInfoList;
    private CommonRecyclerAdapter<ListPowerAndGodInfo> mAdapter;
    private ExRecyclerView mRecyclerView;


    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        // A null third argument is passed to the parser. The list it returns is judged by check().
        mInfoList = Utils.parserListData(responseString, ListPowerAndGodInfo.class, null);

        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);

        // The recycler view must exist before configAdapter attaches the adapter to it.
        configRecyclerView(view);
        configAdapter();

        fillData();
        return view;
    }

    private void fillData() {
        // The counter is advanced only after the first page is non-empty and shown.
        if(mInfoList != null && mInfoList.size() > 0){
            mAdapter.setmDatas(mInfoList, "userId");
            super.increasePageNum();
        }

    }

    private void configAdapter() {
        // A new adapter is built on every call, so any rows loaded earlier are not carried over to
        // a rebuilt view.
        mAdapter = new CommonRecyclerAdapter<ListPowerAndGodInfo>(R.layout.item_lickforce_and_god_and_star_list) {
            @Override
            public void convert(RecyclerViewHolder helper, ListPowerAndGodInfo item) {
                MySimpleDraweeView draweeView = helper.getView(R.id.iv_head);
                draweeView.setResizeOptions(options);
                draweeView.setRoundDraweeViewUrl(PicFormat.replace0x0Or200X200To100x100(item.headImg));

                // Names longer than 10 characters are shortened to 10 characters plus "...". For
                // example, a 12-character name loses its last 2 characters.
                if (item.userName.length() > 10) {
                    String name = item.userName.substring(0, 10) + "...";
                    helper.setText(R.id.tv_name,name);
                } else {
                    helper.setText(R.id.tv_name,item.userName);
                }
                helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level,item.level));
                // This label text is the only binding that differs from the force ranking's rows.
                helper.setText(R.id.tv_nick, UIUtils.getString(R.string.txt_lick_god_value));
                helper.setText(R.id.tv_score, item.score+"");
                helper.setText(R.id.tv_rank, item.rank+"");
                helper.renderRankColor(item.rank);
                // A level of 0 is hidden but keeps its space in the row.
                helper.setViewVisablity(R.id.tv_level,item.level == 0 ? View.INVISIBLE : View.VISIBLE);
                helper.setViewVisablity(R.id.iv_vip_icon,item.vuser ? View.VISIBLE : View.INVISIBLE);
            }
        };
        mRecyclerView.setAdapter(mAdapter);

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
                // getRequestParams reads the current offset each time it is called, so every
                // load-more asks for the next page.
                onLoadMoreData(getUrl(), getRequestParams());
            }
        });

        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Adapter position 1 maps to data index 0, because the data rows start one
                // position in.
                ListPowerAndGodInfo info = mAdapter.getmDatas().get(holder.getAdapterPosition()-1);
                // The logged-in user's own row opens nothing. Otherwise mode 2 is used for VIP
                // users and mode 1 for others.
                if (info != null && info.userId != LoginUtils.getInstance().getUID()){
                    HomeOtherActivity.launch(ListLickGodActivity.this,info.userId, info.vuser ? 2 : 1);
                }
            }
        });
    }

    @Override
    public void setTitleBar() {
        // Sets mTitleBar and the rules button before the title and back button are added.
        super.setTitleBar();
        mTitleBar.setTitleText(R.string.txt_lick_god_list);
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
        // Offset and size come from the base class's paging state.
        params.put("offset", getOffset());
        params.put("size", getSize());
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.music.example/rank/god/list.json";
    }

    @Override
    protected void processLoadMoreResult(List<ListPowerAndGodInfo> infoList) {
        // A non-empty page is appended and advances the counter. A null page or an empty page
        // shows the "no more data" toast.
        if(infoList != null && infoList.size() > 0){
            mAdapter.addmDatas(infoList, "userId");
            increasePageNum();
        }else {
            ToastUtils.showToast("没有更多数据了!");
        }
        // This always runs, so the loading-more state is closed on every result.
        mRecyclerView.finishLoadingMore();
    }

}
