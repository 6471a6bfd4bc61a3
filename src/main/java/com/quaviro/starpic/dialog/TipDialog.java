/*
 * Tip dialog that relies on BaseDialog for its listener and tip text, and only supplies the
 * share_alert_dialog layout; it adds no buttons of its own.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;

import com.quaviro.starpic.R;

public class TipDialog extends BaseDialog
{
    public TipDialog(Context context, int theme, MyDialogListener mDialogListener, String tipString)
    {
        super(context, theme, mDialogListener, tipString);
    }

    @Override
    protected void initLayoutView()
    {
        // The layout is fixed, whatever layout BaseDialog may use by default.
        setContentView(R.layout.share_alert_dialog);
    }

    @Override
    protected void initBtnView()
    {

    }
}
