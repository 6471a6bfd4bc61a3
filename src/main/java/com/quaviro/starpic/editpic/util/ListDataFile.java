/*
 * Keeps a most-recent-first list of strings in an app-private JSON file. intList reads and trims
 * the list on the user-thread handler and then tells one callback on the main thread. add, delete
 * and changeItemToHeader edit the in-memory list directly, and save writes the whole list back on
 * the user thread. Calling add before intList has finished works on a new empty list whose cap is
 * 0.
 */
package com.quaviro.starpic.editpic.util;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.AsynchronousHandler;
import com.quaviro.starpic.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

class ListDataFile {

    private ListData wListData = null;
    private String wFileName;
    /**
     * Only one callback is held; registering a new one replaces the old one.
     */
    private ListDataFileCallback wListDataCallback = null;
    /**
     * 构造函数
     */
    ListDataFile(String filename){
        wFileName = filename;
    }

    /**
     * 注册监听函数
     * @param mCallback
     */
    public void registerCallback(ListDataFileCallback mCallback){
        wListDataCallback = mCallback;
    }
    /**
     * 反注册监听函数
     */
    public void deregisterCallback(){
        wListDataCallback = null;
    }

    /**
     * 初始化list数据
     */
    public void intList(final int cacheSize){
        // The whole file is read using available() as its length; a missing file, a read error or
        // bad JSON all lead to an empty ListData.
        AsynchronousHandler.handlerUserThread().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fin = StarpicApp.getInstance().openFileInput(wFileName);
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    fin.close();
                    wListData = JSON.parseObject(buffer,ListData.class);
                }catch (Exception e){
                    wListData = new ListData();
                }
                if (wListData == null)
                    wListData = new ListData();
                if (wListData.getStringList() == null)
                    wListData.setStringList(new ArrayList<String>());
                // Entries are removed from the end, so the newest ones at the front are kept; for
                // example, 12 stored entries with a cap of 10 lose the last two.
                wListData.setCacheSize(cacheSize);
                if (wListData.getStringList()!= null && wListData.getStringList().size() > cacheSize){
                    while (wListData.getStringList().size() > cacheSize)
                        wListData.getStringList().remove(cacheSize);
                }

                // 删除本地已不存在的文件
                int size = wListData.getStringList().size();
                for (int i=0;i<size;i++
                     ) {
                    if (!Utils.isExist(wListData.getStringList().get(i).replace("file://",""))){
                        wListData.getStringList().remove(i);
                        i--;
                        size--;
                    }
                }
                notifyInitFInished();
            }
        });
    }

    /**
     * 增加函数
     * @param str
     */
    public void add(String str){
        if (wListData == null){
            wListData = new ListData();
            wListData.setStringList(new ArrayList<String>());
        }
        // An existing entry moves to the front rather than being added twice; then the last entry
        // is dropped if the list is over the cap; for example, with a cap of 3, adding d to
        // [a,b,c] gives [d,a,b].
        if (wListData.getStringList().contains(str)){
            wListData.getStringList().remove(str);
            wListData.getStringList().add(0, str);
        }else
            wListData.getStringList().add(0,str);
        if (wListData.getStringList().size() > wListData.getCacheSize())
            wListData.getStringList().remove(wListData.getCacheSize());
    }

    /**
     * 删除函数
     * @param str
     */
    public void delete(String str){
        // Removes only the first entry equal to str.
        if (wListData != null)
            wListData.getStringList().remove(str);
    }

    /**
     * 将点击的item设置为第一项
     * @param position
     */
    public void changeItemToHeader(int position){
        // A position at or past the end of the list is ignored.
        if (wListData!=null&&position<wListData.getStringList().size()){
            String curStr=wListData.getStringList().remove(position);
            wListData.getStringList().add(0, curStr);
        }
    }

    /**
     * 获取列表中的数据
     * @return
     */
    public ArrayList<String> listData(){
        // Returns the same list object that the other methods edit, so the caller sees later
        // changes.
        return wListData == null ? null : (ArrayList<String>)wListData.getStringList();
    }

    /**
     * 保存函数
     */
    public void save(){
        // The JSON is built when the posted task runs, so any edits made before then are included;
        // errors are swallowed and nothing reports them.
        if (wListData != null)
            AsynchronousHandler.handlerUserThread().post(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fout = null;
                    try {
                        File f = new File(StarpicApp.getInstance().getFilesDir(), wFileName);

                        if(f.exists()){
                            f.delete();
                        }
                        fout = StarpicApp.getInstance().openFileOutput(wFileName, android.content.Context.MODE_PRIVATE);
                        String str = JSON.toJSONString(wListData);
                        fout.write(str.getBytes());
                        fout.flush();
                        fout.close();
                    } catch (Exception e) {
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
    }


    /**
     * 通知主线程初始化完成
     */
    private void notifyInitFInished(){
        // The callback field is read when the Runnable runs, so deregistering before then means no
        // notification is sent.
        AsynchronousHandler.handlerMainThread().post(new Runnable() {
            @Override
            public void run() {
                if (wListDataCallback != null)
                    wListDataCallback.initFinished();
            }
        });
    }

    public interface ListDataFileCallback{
        void initFinished();
    }
}
