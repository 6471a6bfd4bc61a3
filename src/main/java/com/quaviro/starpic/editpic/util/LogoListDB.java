/*
 * Keeps the list of logo entries in "logo.db" through a ListDataFile and passes its single init
 * callback on to any number of LogoDataCallback listeners on the main thread. Each change is saved
 * at once. A deletion also notifies deleteSuccess.
 */
package com.quaviro.starpic.editpic.util;

import com.quaviro.starpic.utils.AsynchronousHandler;

import java.util.ArrayList;

public class LogoListDB {
    private ListDataFile wListData = null;
    private static final String KTEXT_FILENAME = "logo.db";
    private ArrayList<LogoDataCallback> wCallbackList = new ArrayList<LogoDataCallback>();
    /**
     * 构造函数
     */
    public LogoListDB(){
        // Its own callback is registered here, so the ListDataFile's single callback slot always
        // leads back to this object.
        wListData = new ListDataFile(KTEXT_FILENAME);
        //注册callback
        wListData.registerCallback(new ListDataFile.ListDataFileCallback() {
            @Override
            public void initFinished() {
                notifyInitFinished();
            }
        });
    }
    /**
     * 注册函数
     * @param mCallback
     */
    public void enqueueListener(LogoDataCallback mCallback){
        wCallbackList.add(mCallback);
    }
    /**
     * 反注册函数
     * @param mCallback
     */
    public void dequeueListener(LogoDataCallback mCallback){
        wCallbackList.remove(mCallback);
    }

    /**
     * 获取本地已保存的list
     * @param cacheSize
     */
    public void init(final int cacheSize){
        // Loading is asynchronous; getLogoDataList returns null until the list exists, which
        // InitFinished signals.
        wListData.intList(cacheSize);
    }

    /**
     * 添加logodata到数组中
     * @param logoName
     */
    public void add(String logoName){
        // The entry is moved or inserted at the front and the list is trimmed to its cap before
        // saving.
        wListData.add(logoName);
        wListData.save();
    }

    /**
     * 从数组中删除指定data
     * @param logoData
     */
    public void delete(String logoData){
        wListData.delete(logoData);
        wListData.save();
        // deleteSuccess is posted even when the entry was not in the list.
        notifyIDeleteSuccess();
    }

    /**
     * 将选中的logo显示到第一个
     * @param position
     */
    public void setLogoDataToFirst(int position){
        wListData.changeItemToHeader(position);
        wListData.save();
    }

    /**
     * 获取当前list
     * @return
     */
    public ArrayList<String> getLogoDataList(){
        // wListData is set in the constructor, so a null result comes from listData before the
        // list has been loaded.
        return wListData == null ? null : wListData.listData();
    }

    public void save(){
        if(wListData!=null)
            wListData.save();
    }
    /**
     * 通知主线程初始化结束
     */
    private void notifyInitFinished(){
        AsynchronousHandler.handlerMainThread().post(new Runnable() {
            @Override
            public void run() {
                for (LogoDataCallback callback : wCallbackList){
                    callback.InitFinished();
                }
            }
        });
    }

    private void notifyIDeleteSuccess(){
        AsynchronousHandler.handlerMainThread().post(new Runnable() {
            @Override
            public void run() {
                for (LogoDataCallback callback : wCallbackList){
                    callback.deleteSuccess();
                }
            }
        });
    }
    public interface LogoDataCallback{
        void InitFinished();
        void deleteSuccess();
    }
}
