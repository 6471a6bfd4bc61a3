/*
 * Adds the given text as a text template to the current edit in the background, showing a progress
 * dialog with the save_text_photo message meanwhile. When it finishes, the dialog is dismissed and
 * OnApply is told of success or failure with code 2. The context must be able to show a dialog.
 */
package com.quaviro.starpic.editpic.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quaviro.starpic.R;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.inface.OnApply;

/**
 * 创建或修改文本模板
 */
public class CreateOrChangeTextTemplateTask extends AsyncTask<Void,Void,Boolean> {
    private String text;
    private Context context;
    private ProgressDialog dialog;
    private OnApply onApply;

    public CreateOrChangeTextTemplateTask(Context context,String text,OnApply onApply){
        this.text=text;
        this.context=context;
        this.onApply=onApply;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // onPreExecute always runs before onPostExecute, so the dialog has been created by this
        // point.
        dialog.dismiss();
        if (onApply!=null){
            if (success){
                onApply.onApplyComplete(2);
            } else {
                onApply.onApplyErr(2);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        String hint=context.getString(R.string.save_text_photo);
        dialog=ProgressDialog.show(this.context,"",hint);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try{
            // Any exception from EditModel becomes false and is reported as onApplyErr(2).
            EditModel.getInstance().addTextTemplate(text);
        } catch (Exception e){
            return false;
        }
        return true;
    }
}
