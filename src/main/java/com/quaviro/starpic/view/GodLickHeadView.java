/*
 * Shows three featured entries and a grid of the remaining ones, and each of them opens the
 * category display screen when tapped. The three-argument constructor inflates the layout. Then
 * initHeadView binds the views and hands the caller's list to the grid adapter. Then refreshView
 * takes three entries out of that same list for the fixed slots, so refreshView needs initHeadView
 * to have run first. The removed entries are kept in remove_1, remove_2 and remove_3 so onClick
 * can route each slot, and the grid shows whatever the list still holds.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.CategoryDisplayActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.lick.LickGodHead;
import com.quaviro.starpic.utils.UIUtils;

import java.util.List;

/**
 * 大咖舔 顶部视图
 */
public class GodLickHeadView extends RelativeLayout implements View.OnClickListener {
    private List<LickGodHead> infoList;
    private TextView tv_1, tv_2, tv_3;
    private MySimpleDraweeView riv_1, riv_2, riv_3;
    /**
     * Entries taken out of infoList by refreshView for slots 1 to 3; onClick reads them, so they
     * must stay the ones the slots display.
     */
    private LickGodHead remove_2, remove_1, remove_3;
    private LinearLayout ll_1, ll_2, ll_3;
    private CommonAdapter<LickGodHead> mAdapter;
    private View mRlEmptyPage;

    public GodLickHeadView(Context context) {
        super(context);
    }

    public GodLickHeadView(Context context, AttributeSet attrs, List<LickGodHead> infoList) {
        super(context, attrs);
        this.infoList = infoList;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.god_lick_head_view, this);
        initHeadView();
        refreshView();
    }

    public void initHeadView() {
        mRlEmptyPage = findViewById(R.id.rl_3);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        riv_1 = (MySimpleDraweeView) findViewById(R.id.riv_1);
        tv_1 = (TextView) findViewById(R.id.tv_1);

        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        riv_2 = (MySimpleDraweeView) findViewById(R.id.riv_2);
        tv_2 = (TextView) findViewById(R.id.tv_2);

        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        riv_3 = (MySimpleDraweeView) findViewById(R.id.riv_3);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        GridView mGridView = (GridView) findViewById(R.id.gv_big_v);
        // The adapter is built only once; a later call just asks it to redraw with the data it
        // already has.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<LickGodHead>(UIUtils.getContext(), R.layout.item_lick_hot_head_gridview) {
                @Override
                public void convert(ViewHolder helper, final LickGodHead item) {
                    ((MySimpleDraweeView) helper.getView((R.id.item_user_pic))).setRoundDraweeViewUrl(item.imgUrl);
                    helper.setText(R.id.item_name, item.title);
                    // Grid items open the category page for their own entry, which is the same
                    // screen the three fixed slots reach through onClick.
                    helper.setOnClickListener(R.id.ll, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            enterCategoryDisplay(item);
                        }

                    });

                }
            };
            mGridView.setAdapter(mAdapter);
            mAdapter.setmDatas(infoList);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void refreshView() {
        // Removes from the caller's list, which must hold at least three entries or remove throws.
        // With [A,B,C,D,E]: remove(0) gives A and leaves [B,C,D,E]; size-2 is 2, giving D and
        // leaving [B,C,E]; size-1 is 2, giving E and leaving [B,C] for the grid.
        remove_1 = infoList.remove(0);
        remove_2 = infoList.remove(infoList.size() - 1 - 1);
        remove_3 = infoList.remove(infoList.size() - 1);

        riv_1.setRoundDraweeViewUri(Uri.parse(remove_1.imgUrl));
        tv_1.setText(remove_1.title);
        ll_1.setOnClickListener(this);
        riv_2.setRoundDraweeViewUri(Uri.parse(remove_2.imgUrl));
        tv_2.setText(remove_2.title);
        ll_2.setOnClickListener(this);

        riv_3.setRoundDraweeViewUri(Uri.parse(remove_3.imgUrl));
        tv_3.setText(remove_3.title);
        ll_3.setOnClickListener(this);
        // Passes the now shorter list to the grid again, so the grid leaves out the three slot
        // entries.
        if (mAdapter != null) {
            mAdapter.setmDatas(infoList);
        }

    }

    /**
     * 进入分类展示页
     *
     * @param info
     */
    private void enterCategoryDisplay(LickGodHead info) {
        Intent intent = new Intent(UIUtils.getContext(), CategoryDisplayActivity.class);
        // The whole entry travels to the next screen as the "info" extra.
        intent.putExtra("info", info);
        UIUtils.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                enterCategoryDisplay(remove_1);
                break;
            case R.id.ll_2:
                enterCategoryDisplay(remove_2);
                break;
            case R.id.ll_3:
                enterCategoryDisplay(remove_3);
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the reference and redraws nothing; a later refreshView would take three more
     * entries out of the new list.
     */
    public void setInfoList(List<LickGodHead> infoList) {
        this.infoList = infoList;
    }

    /**
     * 大咖舔作品为空时
     *
     * @param b
     */
    public void showEmptyPage(boolean b) {
        // mRlEmptyPage stays null when the one-argument constructor was used, because that path
        // inflates no layout.
        if (mRlEmptyPage != null) {
            mRlEmptyPage.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
