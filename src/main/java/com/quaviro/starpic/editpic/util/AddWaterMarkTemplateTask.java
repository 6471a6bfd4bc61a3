/*
 * Adds a watermark image that was picked earlier to the current edit as a template layer, working
 * off the main thread. doInBackground takes the path left in EditModel.imgPath and clears it. It
 * reads only the image bounds, from a file or from app assets, then builds a TemplateLayer sized
 * against the current edit's source image and adds it to the EditModel. onPostExecute reports the
 * outcome to the OnApply listener with code 3 and then drops the listener.
 */
package com.quaviro.starpic.editpic.util;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.TemplateLayerConstructor;
import com.quaviro.starpic.editpic.inface.OnApply;
import com.quaviro.starpic.editpic.view.TemplateLayer;
import com.quaviro.starpic.utils.Utils;

public class AddWaterMarkTemplateTask extends AsyncTask<Void,Void,Boolean>{
    private OnApply onApply;
    public AddWaterMarkTemplateTask(OnApply onApply){
        this.onApply=onApply;
    }
    @Override
    protected void onPostExecute(Boolean success) {
        if (onApply!=null){
            if (success){
                onApply.onApplyComplete(3);
            } else {
                onApply.onApplyErr(3);
            }
        }
        // Clearing the listener after the first report means each task reports at most once and no
        // longer holds the listener.
        onApply=null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try{
            String path= EditModel.imgPath;
            // The path is used up before it is checked, so a second run with no new path fails at
            // the null check instead of adding the same watermark again.
            EditModel.imgPath = null;
            if (path == null) {
                return false;
            }
            BitmapFactory.Options options=new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no bitmap, so a large image costs no pixel memory here.
            options.inJustDecodeBounds=true;
            boolean isCustom = false;
            String prekey;
            if (path.startsWith("file://")) {
                isCustom = true;
                path=path.replace("file://","");
                if (!Utils.isExist(path)){
                    return false;
                }
                prekey = "__custom_";
                BitmapFactory.decodeFile(path, options);
            } else if (path.startsWith("assets://")){
                prekey = TemplateUtils.Scheme.ASSETSABS.wrap("");
                path=path.replace("assets://", "");
                InputStream in = StarpicApp.getInstance().getAssets().open(path);
                try {
                    BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } else {
                prekey = TemplateUtils.Scheme.ASSETSABS.wrap("");
                InputStream in = StarpicApp.getInstance().getAssets().open(path);
                try {
                    BitmapFactory.decodeStream(in,null,options);
                } finally {
                    in.close();
                }
            }
            TemplateLayer mTemplateLayerWaterMark= TemplateLayerConstructor.getInstance().newAndInitTemplateLayerForGraffiti(path,options.outWidth,options.outHeight,
                    EditModel.getInstance().getCurEditData().getSrcImgWidth(),
                    EditModel.getInstance().getCurEditData().getSrcImgHeight(), prekey, isCustom);
            EditModel.getInstance().addWaterMarkTemplate(mTemplateLayerWaterMark);
        } catch (Exception e){
            return false;
        }
        return true;
    }
}
