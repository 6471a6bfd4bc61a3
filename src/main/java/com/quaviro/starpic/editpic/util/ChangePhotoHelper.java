/*
 * Coordinates the edit data for each photo as the user switches between selected photos. A
 * singleton holds the canvas size, the index last requested, the index being loaded and one
 * pending index. initCanvasSize starts a first-load task that fully prepares one photo and gives
 * every other photo its size. selectedItem starts a change task, or, while one is running, stores
 * only the newest request. Each task fits its photo into the canvas by aspect ratio and prepares
 * its EditData in the background, and registered ReadyToShowCallback listeners are told on the
 * main thread which index is ready.
 */
package com.quaviro.starpic.editpic.util;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quaviro.starpic.editpic.entity.EditData;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.LocalImageModel;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.AsynchronousHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Description: 换图数据载入和解析工具类
 */
public class ChangePhotoHelper {

    private static ChangePhotoHelper wChangePhotoHelper = null;
    private InitFirstPhotoEditData initEditData;//第一次载入特殊处理
    private float canvasW, canvasH; // 画布w和h
    private boolean hasInitCanvasSize = false; //判断是否已经初始化画布尺寸;
    /**
     * curIndex is the index last requested; loadingIndex is the index a ChangePhotoData task is
     * working on, or -1 when none runs; paddingIndex holds only the latest request made during a
     * load, or -1, so selections made in between are never loaded.
     */
    private int curIndex = 0;
    private int loadingIndex = -1;
    private int paddingIndex = -1;

    /**
     * Listeners are called in the order they were added; a callback added twice is called twice.
     */
    private ArrayList<ReadyToShowCallback> wChangePhotoCallbackList = new ArrayList<ReadyToShowCallback>();

    public static ChangePhotoHelper getInstance(){
        if (wChangePhotoHelper == null)
            wChangePhotoHelper = new ChangePhotoHelper();
        return wChangePhotoHelper;
    }

    /**
     * 构造函数
     */
    private ChangePhotoHelper() {
    }

    /**
     * 注册函数
     * @param callback
     */
    public void enqueueListener(ReadyToShowCallback callback){
        wChangePhotoCallbackList.add(callback);
    }

    /**
     * 反注册函数
     * @param callback
     */
    public void dequeueListener(ReadyToShowCallback callback){
        // Removing a listener also resets all canvas and index state, even if other listeners
        // remain, so the next session starts at index 0 with no load in flight.
        hasInitCanvasSize=false;
        curIndex=0;
        loadingIndex=-1;
        paddingIndex=-1;
        wChangePhotoCallbackList.remove(callback);
    }

    public void selectedItem(int lastLoadSucIndex,int index) {

        // A cancelled AsyncTask does not run onPostExecute, so the reference is cleared here
        // instead of by the task itself.
        if (initEditData != null) {
            if (initEditData.getStatus() == AsyncTask.Status.FINISHED)
                initEditData = null;
            else
                initEditData.cancel(true);
        }
        initEditData = null;

        // Selecting the index that is already current does nothing; for example, while index 2
        // loads, selecting 3 and then 4 leaves paddingIndex at 4, and index 3 is never loaded.
        if (curIndex == index)
            return;
        curIndex = index;
        if (loadingIndex == -1) {
            loadingIndex = index;
            ChangePhotoData changePhotoData = new ChangePhotoData(lastLoadSucIndex, index);
            changePhotoData.execute();
        } else
            paddingIndex = index;

    }


    /**
     * 通知函数,初始化结束
     */
    private void notifyInitFinished(final int curIndex) {
        // Posting to the main thread means listeners run on the UI thread; the list is read when
        // the Runnable runs, so listener changes made before then take effect.
        AsynchronousHandler.handlerMainThread().post(new Runnable() {
            @Override
            public void run() {
                for (ReadyToShowCallback callback : wChangePhotoCallbackList)
                    callback.readyToShow(curIndex);
            }
        });
    }

    /**
     * 得到初始值
     */
    private float[] getInit(FileItem photosBean, float width, float hight) {
        // Fits the photo inside a width x hight box while keeping its aspect ratio, reading only
        // the image bounds; for example, a 1080x1440 box (ratio 0.75) and a 4000x3000 photo (ratio
        // 1.333) give 1080 x 810; returns null if the file is not found.
        float[] retWH = new float[2];
        float wBh = width / hight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(
                    new File(photosBean.getTruePath()));
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        options.inSampleSize = PhotoUtil.calculateInSampleSize(options, (int) width,
                (int) hight);
        int degree = PhotoUtil.readPictureDegree(photosBean.getTruePath());
        // 得到新的宽高比
        float wBhPhoto = 0f;
        // With a 90 or 270 degree rotation the stored width and height are swapped, so the ratio
        // matches the photo as it is shown.
        if (degree == 90 || degree == 270) {
            wBhPhoto = (float) options.outHeight / (float) options.outWidth;
        } else {
            wBhPhoto = (float) options.outWidth / (float) options.outHeight;
        }
        float scaleH, scaleW;
        // When the box is wider than the photo, height is the limit; otherwise width is.
        if (wBh > wBhPhoto) {
            scaleH = hight;
            scaleW = scaleH * wBhPhoto;
        } else {
            scaleW = width;
            scaleH = scaleW / wBhPhoto;
        }

        retWH[0] = scaleW;
        retWH[1] = scaleH;
        return retWH;
    }

    /**
     * Applies the same fit using PhotoUtil.getWBH and writes the size into the first two entries
     * of the array, so the array must hold at least two EditData objects.
     */
    private void initEditDataSize(EditData[] editData, FileItem photosBean, float width, float hight) {
        float wBh = width / hight;
        // 得到新的宽高比
        float wBhPhoto = PhotoUtil.getWBH(photosBean.getTruePath());
        float scaleH, scaleW;
        if (wBh > wBhPhoto) {
            scaleH = hight;
            scaleW = scaleH * wBhPhoto;
        } else {
            scaleW = width;
            scaleH = scaleW / wBhPhoto;
        }
        //img
        editData[0].setSrcImgWidth(scaleW);
        editData[0].setSrcImgHeight(scaleH);
        editData[1].setSrcImgWidth(scaleW);
        editData[1].setSrcImgHeight(scaleH);
    }

    /**
     * Setting hasInitCanvasSize before starting the task lets its onPostExecute notify listeners;
     * an earlier first-load task is cancelled so that only the newest canvas size gets applied.
     */
    public void initCanvasSize(float canvasW,float canvasH,int curIndex){
        hasInitCanvasSize = true;
        this.canvasW=canvasW;
        this.canvasH=canvasH;
        if (initEditData==null){
            initEditData=new InitFirstPhotoEditData(curIndex);
            initEditData.execute();
        } else {
            initEditData.cancel(true);
            initEditData=new InitFirstPhotoEditData(curIndex);
            initEditData.execute();
        }
    }

    public boolean isHasInitCanvasSize() {
        return hasInitCanvasSize;
    }

    public void setHasInitCanvasSize(boolean hasInitCanvasSize) {
        this.hasInitCanvasSize = hasInitCanvasSize;
    }

    private class InitFirstPhotoEditData extends AsyncTask<Void,Void,Boolean>{
        private int index;

        public InitFirstPhotoEditData(int index){
            this.index=index;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If dequeueListener cleared the flag while the task ran, the result is dropped
            // without notifying anyone.
            if (success&&hasInitCanvasSize)
                notifyInitFinished(index);
            initEditData=null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A GIF gets no edit data prepared here, but it still counts as success, so
                // listeners are notified.
                if (PhotoUtil.isGIF(LocalImageModel.getInstance().getSelectList().get(index).getTruePath())){
                    return true;
                }
                EditData curEditData = EditModel.getInstance()
                        .getEditData(index);
                if (curEditData == null) {
                    return false;
                }
                // Frees the old bitmap before changePhoto loads it again at the new size.
                curEditData.recycleBitmapOnly();
                float[] widthAndHeight = getInit(LocalImageModel.getInstance().getSelectList().get(index),
                        canvasW, canvasH);
                curEditData.setCanvasWidth(canvasW);
                curEditData.setCanvasHeight(canvasH);
                if (widthAndHeight != null) {
                    curEditData.setSrcImgHeight(widthAndHeight[1]);
                    curEditData.setSrcImgWidth(widthAndHeight[0]);
                } else {
                    // A 320x480 fallback is used when getInit returns null because the file is
                    // missing.
                    curEditData.setSrcImgHeight(480);
                    curEditData.setSrcImgWidth(320);
                }
                curEditData.setCanvasAndImgSize();
                curEditData.changePhoto();
                int size = LocalImageModel.getInstance().getSelectList().size();
                // The other photos get only their fitted size here; their bitmaps are not loaded.
                for (int i = 0; i < size; i++
                        ) {
                    if (i != index) {
                        initEditDataSize(EditModel.getInstance().getEditDataArrayNoSetCurIndex(i), LocalImageModel.getInstance().getSelectList().get(i), canvasW, canvasH);
                    }
                }
            } catch (Exception e){
                return false;
            }
           return true;
        }
    }

    private class ChangePhotoData extends AsyncTask<Void, Void, Boolean> {
        private EditData editData;
        private int indexBefore;
        private int index;


        public ChangePhotoData(int indexBefore,int index) {
            this.indexBefore=indexBefore;
            this.index=index;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // On success the follow-up is posted to the main thread: with nothing pending, this
            // index becomes current and is announced; otherwise the pending index is loaded next
            // without announcing this one, for example with index 2 done and 4 pending, a task
            // runs for 4 with indexBefore 2.
            if (success&&hasInitCanvasSize) {
                AsynchronousHandler.handlerMainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (paddingIndex==-1) {
                            loadingIndex=-1;
                            curIndex=index;
                            notifyInitFinished(index);
                        } else {
                            indexBefore= loadingIndex;
                            loadingIndex=paddingIndex;
                            paddingIndex=-1;
                            ChangePhotoData changePhotoData = new ChangePhotoData(indexBefore, loadingIndex);
                            changePhotoData.execute();
                        }
                    }
                });

            } else {
                // A success that came after the canvas state was reset frees this data's bitmaps;
                // a failure with a request pending loads that request next; in every other case
                // loadingIndex goes back to -1 so the next selectedItem starts a task at once.
                if (success && editData != null)
                    editData.recycle();
                if (!success && hasInitCanvasSize && paddingIndex != -1) {
                    loadingIndex = paddingIndex;
                    paddingIndex = -1;
                    ChangePhotoData changePhotoData = new ChangePhotoData(indexBefore, loadingIndex);
                    changePhotoData.execute();
                } else
                    loadingIndex = -1;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int size = LocalImageModel.getInstance().getSelectList().size();
            if (editData!=null&&!editData.hasRecycleBitmapOnly) {//回收换一套
                editData.needSaveBitmapToFlie = false;
                editData.recycleBitmapOnly();
            }
            if (PhotoUtil.isGIF(LocalImageModel.getInstance().getSelectList().get(index).getTruePath())){
                return true;
            } else {
                // Prepares only this photo, with the same fitting steps as the first-load task.
                editData = EditModel.getInstance().getEditData(index);
                if (editData == null) {
                    return false;
                }
                editData.recycleBitmapOnly();
                float[] widthAndHeight = getInit(LocalImageModel.getInstance().getSelectList().get(index),
                        canvasW, canvasH);
                editData.setCanvasWidth(canvasW);
                editData.setCanvasHeight(canvasH);
                if (widthAndHeight != null) {
                    editData.setSrcImgHeight(widthAndHeight[1]);
                    editData.setSrcImgWidth(widthAndHeight[0]);
                } else {
                    editData.setSrcImgHeight(480);
                    editData.setSrcImgWidth(320);
                }
                editData.setCanvasAndImgSize();
                editData.changePhoto();
            }
            return true;
        }

    }
    /**
     * 提供初始化完成的callback
     *
     */
    public interface ReadyToShowCallback {
        void readyToShow(int curItemPosition);
    }

}
