/*
 * Shows a vertical, paged list of OldTime items, each row with a cover thumbnail, a title and a
 * relative time, and opens a screen chosen by the item's type when the row is tapped. The base
 * activity hands the first response to onLoad, which parses mInfoList. createSuccessView then
 * builds the list and seeds the adapter. Reaching the end of the list calls onLoadMoreData, and
 * the parsed page comes back through processLoadMoreResult. increasePageNum runs after every
 * non-empty page, before the next getRequestParams reads getOffset and getSize for the following
 * request.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.OldTime;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

/**
 * The OldTime type argument is the element type of the lists that onLoad parses and
 * processLoadMoreResult receives.
 */
public class OldTimeyActivity extends MyBaseActivity<OldTime> {


    private List<OldTime> mInfoList;
    private YytStarpicTitle mTitleBar;
    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter<OldTime> mAdapter;
    /**
     * Every row shares these options, so Fresco decodes each cover at a 72dp square target instead
     * of its full size; the value is computed once, when the field is initialised.
     */
    ResizeOptions options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp72), UIUtils.getDimens(R.dimen.dp72));

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {
        // The whole response is parsed as an OldTime list, which may be null or empty; it is kept
        // for createSuccessView and also passed to check, whose LoadResult tells LoadingPage which
        // state to show.
        mInfoList = Utils.parserListData(responseString, OldTime.class, null);
        return check(mInfoList);
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        configRecyclerView();
        configAdapter();

        // Only a non-empty first page fills the adapter and counts as a page; with nothing parsed
        // the adapter stays empty and increasePageNum is not called.
        if (mInfoList != null && mInfoList.size() > 0) {
            // The "id" key given here is the same one used when later pages are appended in
            // processLoadMoreResult.
            mAdapter.setmDatas(mInfoList, "id");
            increasePageNum();
        }

        return view;
    }

    private void configAdapter() {
        // The adapter is built and attached only once; any later call only asks the existing
        // adapter to redraw.
        if (mAdapter == null) {
            mAdapter = new CommonRecyclerAdapter<OldTime>(R.layout.item_old_timey) {
                @Override
                public void convert(RecyclerViewHolder helper, OldTime item) {
                    Loger.d("OldTimeyActivity", item.dateCreated+"---");
                    MySimpleDraweeView draweeView = helper.getView(R.id.iv_icon);
                    draweeView.setResizeOptions(options);
                    draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    // The cover URL goes through a PicFormat size rewrite before loading, and
                    // CENTER_CROP then fills the fixed square.
                    draweeView.setDraweeViewUrl(PicFormat.replace0x0Or640X0To320x0(item.cover));
                    helper.setText(R.id.tv_title, item.title);
                    helper.setText(R.id.tv_time, Utils.getOverTime(item.dateCreated));
                    // The tap maps item.type to a target screen, and an unknown type leaves clazz
                    // null so the tap does nothing; for example, type "artist" opens
                    // ArtistActivity with the extra id set to item.id as a string, such as "123".
                    helper.setOnClickListener(R.id.rl, v -> {
                        Class clazz = null;
                        if (item.type.equals("series")) {
                            clazz = SeriesContentActivity.class;
                        } else if (item.type.equals("sole")) {
                            clazz = ExclusiveOriginalActivity.class;
                        } else if (item.type.equals("artist")) {
                            clazz = ArtistActivity.class;
                        } else if (item.type.equals("hotevent")) {
                            clazz = HotEventActivity.class;
                        } else if (item.type.equals("hottopicset")) {
                            clazz = HotTopicActivity.class;
                        } else if (item.type.equals("vuser")) {
                            clazz = VipBrocastActivity.class;
                        }else if (item.type.equals("old_timey")) {
                            // This case targets this same class, so such an item opens another
                            // list of this kind.
                            clazz = OldTimeyActivity.class;
                        }
                        if (clazz != null) {
                            Intent intent = new Intent(UIUtils.getContext(), clazz);
                            // The id is sent as a string extra; SeriesContentActivity, for one,
                            // reads it back with Long.parseLong.
                            intent.putExtra("id", item.id + "");
                            UIUtils.startActivity(intent);
                        }
                    });
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void configRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The params are rebuilt on each load-more, so every request carries the offset current at
        // that moment.
        mRecyclerView.setOnLoadingMoreListener(() -> onLoadMoreData(getUrl(), getRequestParams()));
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
        return "http://api.picapp.example/operate/rec/list.json";
    }

    @Override
    protected void processLoadMoreResult(List<OldTime> infoList) {
        // A null or empty page ends paging with a toast instead of advancing the counter;
        // finishLoadingMore runs in both cases so the recycler leaves its loading state.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.addmDatas(infoList, "id");
            increasePageNum();
        } else {
            ToastUtils.showToast("没有更多数据了!");
        }
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText(R.string.txt_old_timey);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, v -> finish());
    }
}
