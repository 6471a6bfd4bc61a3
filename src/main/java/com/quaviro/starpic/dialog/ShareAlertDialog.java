/*
 * Alert dialog on BaseDialog with an optional title and a type that decides which buttons show.
 * The three constructors differ only in whether they set the type and the title; the content and
 * listener go to the base class. initLayoutView inflates the layout and sets any given title, and
 * initBtnView hides the left button for a forced-update alert.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;

public class ShareAlertDialog extends BaseDialog {
    /**
     * 告警类型: 版本更新提示
     */
    public static final int ALERT_UPDATE             = 0x01;
    /**
     * 告警类型: 版本强制更新提示
     */
    public static final int ALERT_FPRCE_UPDATE       = 0x02;

    /**
     * 0 matches neither alert constant, so the three-argument constructor leaves both buttons
     * visible.
     */
    private int mAlertType                           = 0;

    private TextView mTitleView;
    private String mTitle;

    public ShareAlertDialog(Context context, MyDialogListener listener, int type, String content) {
        super(context, R.style.InputDialogStyle, listener, content);
        mAlertType = type;
    }

    public ShareAlertDialog(Context context, MyDialogListener listener, int type, String title, String content) {
        super(context, R.style.InputDialogStyle, listener, content);
        mAlertType = type;
        mTitle = title;
    }

    public ShareAlertDialog(Context context, MyDialogListener listener, String content) {
        super(context, R.style.InputDialogStyle, listener, content);
    }

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.share_alert_dialog);
        mTitleView = (TextView) findViewById(R.id.title_tip_tv);
        // With no title given, the title view keeps the text from the layout.
        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
    }

    @Override
    protected void initBtnView() {
        // A forced-update alert hides the left button, leaving only the other one to close it.
        if (mAlertType == ALERT_FPRCE_UPDATE) {
            mBtnLeft.setVisibility(View.GONE);
        }
    }

}
