/*
 * Full-screen waiting dialog that shows a tip text and runs a frame animation while visible; back
 * or a tap outside dismisses it.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.starpic.R;

public class DialogWait extends Dialog {
    private TextView tipsText;

    /**
     * The layout is set in the constructor, so setTips works before show.
     */
    public DialogWait(Context context) {
        super(context, R.style.dialog_fullscreen);
        initView(context);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_wait);

        this.tipsText = (TextView) findViewById(R.id.progressbar_tv_tips);
    }

    public void setTips(String title) {
        this.tipsText.setText(title);
    }

    public void setTips(int titleRes) {
        this.tipsText.setText(titleRes);
    }

    @Override
    public void show() {
        super.show();

        // Started through post so it runs after the window is attached. The image's drawable must
        // be an AnimationDrawable or the cast fails.
        tipsText.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable)((ImageView)findViewById(R.id.progress_image)).getDrawable()).start();
            }
        });
    }
}
