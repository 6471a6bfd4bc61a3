/*
 * Builds a horizontal row of user cards for search results from SearchUserInfo entries. initView
 * writes the list size to viewSize and the current index to temp before each initChildView call,
 * because initChildView reads both to choose the card's margins. initChildView binds avatar, name,
 * level name, level and sex icon, and wires the follow button to SearchUserInfo.changeFriendShip.
 * It then measures the card to spread three cards across the screen width between the 16dp outer
 * margins.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.StringUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * @desc 搜索全部 用户item View (用于viewpager)
 */
public class SearchAllViewpagerUserItemView extends DynamicItemView {

    /**
     * Their initializers run after the superclass constructor has already called initView, so both
     * read 0 again once construction ends; they only matter during initView.
     */
    int temp = 0, viewSize = 0;

    public SearchAllViewpagerUserItemView(Context context, int count, int layout, ArrayList list) {
        super(context, count, layout, list);
    }

    @Override
    void initView(ArrayList list) {
        if (list != null) {
            viewSize = list.size();
            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
                // Must be set before initChildView, which uses it to tell the first, middle and
                // last cards apart.
                temp = i;
                View v = initChildView(view, list.get(i));
                addView(v);
            }

        }
    }

    @Override
    View initChildView(View mRootView, Object o) {// 初始化子View
        final SearchUserInfo item = (SearchUserInfo) o;
        final MySimpleDraweeView mImageView = (MySimpleDraweeView) mRootView.findViewById(R.id.item_user_pic);
        mImageView.setRoundDraweeViewUrl(item.getHeadImg());
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeOtherActivity.class);
                intent.putExtra("home_flag", 1);
                intent.putExtra("uid", item.getId());
                UIUtils.startActivity(intent);
            }
        });
        TextView name = (TextView) mRootView.findViewById(R.id.item_name);
        name.setText(item.getName());
        TextView nickName = (TextView) mRootView.findViewById(R.id.nickname);
        nickName.setText(item.getLevelName());
        TextView level = (TextView) mRootView.findViewById(R.id.level);
        level.setText(StringUtils.getTruString("lv" + item.getLevel()));
        TextView sex = (TextView) mRootView.findViewById(R.id.sex);
        // Case-insensitive: "boy" and "girl" select their icons and any other value the secret
        // icon; a null sex throws.
        sex.setBackgroundResource(item.getSex().equalsIgnoreCase("boy") ? R.drawable.boy : item.getSex()
                .equalsIgnoreCase("girl") ? R.drawable.girl : R.drawable.sex_secret);

        ((Button) mRootView.findViewById(R.id.btn_attention)).setText("关注");
        // Applies the item's current follow state to the button, replacing the plain text set just
        // before.
        setFollowUserUI(item.isFollow(), mRootView.findViewById(R.id.btn_attention));
        mRootView.findViewById(R.id.btn_attention).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On success the UI is flipped from the old state first, and only then is the
                // item's flag flipped, so both end up showing the new state; on failure nothing
                // local changes.
                SearchUserInfo.changeFriendShip(mContext, item, new AbstractJsonResponseRequest(true, mContext) {

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                        super.onFailure(i, headers, s, throwable);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        super.onSuccess(i, headers, s);
                        setFollowUserUI(!item.isFollow(), v);
                        item.setFollow(!item.isFollow());
                    }
                });

            }
        });

        // 隐藏VIP标识
        View img_is_vip = mRootView.findViewById(R.id.img_is_vip);
        img_is_vip.setVisibility(View.GONE);
        // 设置间距
        int intw = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int inth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRootView.measure(intw, inth);
        int intwidth = mRootView.getMeasuredWidth();
        // Space left after two outer margins and three cards, split into two gaps; e.g. screen
        // 1080, marginLR 48 and card 300 give (1080 - 96 - 900) >> 1 = 42.
        int gap = (Utils.getScreenWidth() - (marginLR << 1) - (intwidth * 3)) >> 1;
        LayoutParams params = (LayoutParams) mRootView.getLayoutParams();

        // The first card gets the outer left margin and a gap, the last only the outer right
        // margin, and middle cards a gap; a non-positive gap becomes 2px. With a single card the
        // first-card branch wins.
        if (temp == 0) {
            params.leftMargin = marginLR;
            gap = gap <= 0 ? 2 : gap;
            params.rightMargin = gap;
        } else if (temp == viewSize - 1) {
            params.leftMargin = 0;
            params.rightMargin = marginLR;
        } else {
            params.leftMargin = 0;
            gap = gap <= 0 ? 2 : gap;
            params.rightMargin = gap;
        }
        mRootView.setLayoutParams(params);
        return mRootView;
    }

    /**
     * true means the user is already followed and shows the gray unfollow label; false shows the
     * yellow follow label. v must be a Button.
     */
    public void setFollowUserUI(boolean showBtnAttention, View v) {
        if (!showBtnAttention) {
            ((Button) v).setText("关注");
            ((Button) v).setTextColor(mContext.getResources().getColor(R.color.c4f242b));
            v.setBackgroundResource(R.drawable.yellow_selecter);
        } else {
            ((Button) v).setText("取消关注");
            ((Button) v).setTextColor(Color.parseColor("#ffffff"));
            v.setBackgroundResource(R.drawable.gray_selecter);
        }
    }
}
