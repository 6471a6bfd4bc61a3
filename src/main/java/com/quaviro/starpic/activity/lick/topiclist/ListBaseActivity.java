/*
 * Shared base for the ranking list screens, which turns on swipe-back and adds a rules button to
 * the title bar. Subclasses are typed by the row entity they load. They call super.setTitleBar()
 * first, so mTitleBar is assigned before they set their own title and back button. The square
 * ResizeOptions is reused by every subclass when binding avatar images.
 */
package com.quaviro.starpic.activity.lick.topiclist;

import android.content.Intent;
import android.view.View;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.basic.StarpicActivityHelper;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.io.Serializable;

abstract public class ListBaseActivity<Ts extends Serializable> extends MyBaseActivity<Ts> implements StarpicActivityHelper.EnableSwipeback {
    protected YytStarpicTitle mTitleBar;
    /**
     * Both sides come from the same dimension resource, so avatars are decoded to one fixed square
     * size. Subclasses pass this to each avatar view in convert().
     */
    protected ResizeOptions options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp71_5),UIUtils.getDimens(R.dimen.dp71_5));

    @Override
    public boolean canSwipe() {
        return true;
    }

    @Override
    public void setTitleBar() {
        // Subclass overrides of setTitleBar read mTitleBar only after calling this method, so the
        // assignment must stay here.
        mTitleBar = getTitleBar();
        mTitleBar.setRightImageAndClick(R.drawable.rule_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), WebActivity.class);
                // The rules page address goes in the "id" extra, which is the extra WebActivity is
                // given here as its target.
                intent.putExtra("id", "http://m.music.example/tian/rankingRule");
                intent.putExtra("title", "规则");
                UIUtils.startActivity(intent);
            }
        });


    }

}
