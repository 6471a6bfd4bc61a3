package com.quaviro.starpic.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.PicFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件路径和文件操作
 */
public class FileUtil {
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YinyuetaiStarpic";

    /**
     * 拍照、编辑和下载的图片. MediaDataBuilder lists a folder ending in "/yytsp" first, which is how
     * SelectePicActivity finds the photo just taken at the head of its first folder.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yytsp";

    /** 裁剪等临时图片 */
    public static final String TEMP_IMG_PATH = ROOT_PATH + "/temp";

    /**
     * 创建图片目录 (FILE_PATH and TEMP_IMG_PATH) if missing
     */
    public static void checkPath() {
        new File(FILE_PATH).mkdirs();
        new File(TEMP_IMG_PATH).mkdirs();
    }

    /**
     * 文件是否不可用: no path, no file, or a file of 0 bytes.
     */
    public static boolean fileEmpty(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.length() == 0;
    }

    /**
     * 编辑后图片的保存路径. The path is also set as the item's changed file path, which the upload
     * then sends instead of the original.
     */
    public static String getSaveFilePath(FileItem item) {
        checkPath();
        String path = FILE_PATH + File.separator + "edit_" + System.currentTimeMillis() + ".jpg";
        item.setChangedFilePath(path);
        return path;
    }

    /**
     * 下载图片到FILE_PATH on a background thread, then add it to the gallery and toast the
     * outcome.
     *
     * @param original true to fetch the original size (_0x0) instead of a scaled one
     *                 (_320x0 / _640x0)
     */
    public static void downLoadFile(final FragmentActivity activity, final String url, final boolean original) {
        final String fileUrl = original
                ? url.replace(PicFormat.PIC_TYPE_320_0, PicFormat.PIC_TYPE_0_0).replace(PicFormat.PIC_TYPE_640_0, PicFormat.PIC_TYPE_0_0)
                : url;
        new Thread() {
            @Override
            public void run() {
                try {
                    checkPath();
                    String name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
                    int query = name.indexOf('?');
                    if (query >= 0) {
                        name = name.substring(0, query);
                    }
                    final File file = new File(FILE_PATH, name);
                    HttpURLConnection conn = (HttpURLConnection) new URL(HttpClients.getUrl(fileUrl)).openConnection();
                    InputStream is = null;
                    OutputStream os = null;
                    boolean done = false;
                    try {
                        is = conn.getInputStream();
                        os = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                        os.close();
                        is.close();
                        done = true;
                    } finally {
                        if (!done) {
                            closeQuietly(os);
                            closeQuietly(is);
                            if (os != null) {
                                file.delete();
                            }
                        }
                        conn.disconnect();
                    }
                    MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            StarpicApp.getInstance().showShortToast("图片已保存到" + file.getParent());
                        }
                    });
                } catch (Exception e) {
                    Loger.e("FileUtil", "downLoadFile " + fileUrl + ": " + e);
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            StarpicApp.getInstance().showShortToast("图片保存失败");
                        }
                    });
                }
            }
        }.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
