/*
 * Scans the device's JPEG and PNG images on an AsyncTask and groups their paths by the name of the
 * folder holding them. The map is handed to LocalImageModel from the background thread; then, on
 * completion, each registered callback is posted to a Handler. init starts a scan only when none
 * is running, and the finished task clears its reference so a later init can scan again.
 */
package com.quaviro.starpic.editpic.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.quaviro.starpic.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalImageInfo
{

    public interface LacalImageCallback
    {
        void initFinished();
    }

    private ScanLocalImages wScanImgs = null;
    /**
     * Callbacks told when a scan finishes; notifySucceed reads its size once and posts one
     * runnable per entry.
     */
    private ArrayList<LacalImageCallback> wCallbackList = new ArrayList<LacalImageCallback>();
    private Context wContext;

    public LocalImageInfo(Context context)
    {
        wContext = context;
    }

    /**
     * A second call while a scan is running does nothing, because wScanImgs stays set until
     * onPostExecute.
     */
    public void init()
    {
        if (wScanImgs == null)
        {
            wScanImgs = new ScanLocalImages();
            wScanImgs.execute();
        }
    }

    private class ScanLocalImages extends AsyncTask<Void, Void, HashMap<String, List<String>>>
    {

        @Override
        protected HashMap<String, List<String>> doInBackground(Void... params)
        {
            HashMap<String, List<String>> imageMap = new HashMap<String, List<String>>();
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = wContext.getContentResolver();

            // Only image/jpeg and image/png rows are returned, sorted ascending by date modified,
            // so each folder's list runs from oldest to newest.
            Cursor cursor = contentResolver.query(imageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String path = null;
                    try
                    {
                        // A row whose DATA column cannot be read is skipped instead of ending the
                        // scan.
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    catch (Exception e)
                    {
                        continue;
                    }
                    if (path == null || path.length() == 0)
                        continue;

                    // The key is only the folder's name, so /a/Camera/x.jpg and /b/Camera/y.jpg
                    // both end up under "Camera".
                    String parentName = new File(path).getParentFile().getName();

                    if (0 == parentName.compareTo("graffitiimg"))
                    {
                        Log.e("", "");
                    }
                   
                    // The first path of a folder is added without the FileUtil.fileEmpty check;
                    // later paths are added only when fileEmpty returns false.
                    if (!imageMap.containsKey(parentName))
                    {
                        List<String> chileList = new ArrayList<String>();
                        chileList.add(path);
                        imageMap.put(parentName, chileList);
                    }
                    else
                    {
                        if (!FileUtil.fileEmpty(path))
                        {
                            imageMap.get(parentName).add(path);
                        }
                    }
                }
                cursor.close();
            }
            // Runs on the background thread, before onPostExecute and so before any callback is
            // notified.
            LocalImageModel.getInstance().mapFillPhotoList(imageMap);
            return imageMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<String>> result)
        {
            // Clearing the reference first lets init start a new scan and keeps notifications to
            // one per scan.
            if (wScanImgs != null)
            {
                wScanImgs = null;
                notifySucceed();
            }
        }
    }

    private void notifySucceed()
    {
        // new Handler() binds to the calling thread's Looper; onPostExecute runs on the main
        // thread, so callbacks run there too, each in a later message.
        Handler notifyHandler = new Handler();
        int count = wCallbackList.size();
        for (int i = 0; i < count; i++)
        {
            final int curIndex = i;
            notifyHandler.post(new Runnable()
            {
                public void run()
                {
                    // The list is read again inside the runnable, so an entry removed before it
                    // runs could be missed or shifted.
                    wCallbackList.get(curIndex).initFinished();
                }
            });
        }
    }
}
