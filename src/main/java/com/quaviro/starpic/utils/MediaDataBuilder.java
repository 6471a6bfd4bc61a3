/*
 * Reads every image the MediaStore lists, keeps those whose file still exists, and returns them
 * grouped by folder. buildPictureList fills the instance's three special lists (yytsp,
 * yytsp/download, and camera or screenshot folders) and returns the rest. buildMediaList sorts
 * each list by folder name, puts the special ones first, and cuts the result into one sublist per
 * run of equal folder names. The special lists are fields that are never cleared, so they keep
 * whatever earlier calls added to them.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quaviro.starpic.entity.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaDataBuilder {
    private Context mContext;
    /**
     * Holds pictures from folders whose path contains /camera or /screenshots; they are placed
     * after both yytsp lists.
     */
    private ArrayList<FileItem> specialList = new ArrayList<FileItem>();
    private ArrayList<FileItem> YYTList = new ArrayList<FileItem>();
    private ArrayList<FileItem> YYTDownloadList = new ArrayList<FileItem>();

    public MediaDataBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * The final order is YYTList, YYTDownloadList, specialList, then everything else, because each
     * addAll inserts at index 0, ahead of what the previous one inserted. Collections.sort is
     * stable, so within one folder the newest-first order of the query survives.
     */
    public ArrayList<ArrayList<FileItem>> buildMediaList() {
        ArrayList<FileItem> list = buildPictureList();

        Collections.sort(list, cmpPath);
        Collections.sort(specialList, cmpPath);
        Collections.sort(YYTList, cmpPath);
        Collections.sort(YYTDownloadList, cmpPath);

        list.addAll(0, specialList);
        list.addAll(0, YYTDownloadList);
        list.addAll(0, YYTList);

        ArrayList<ArrayList<FileItem>> alllist = new ArrayList<ArrayList<FileItem>>();

        ArrayList<FileItem> alllistgroup = new ArrayList<FileItem>();

        // Groups consecutive items whose trimmed parent names match; sorting first makes each
        // folder's pictures adjacent. Folders that share a last segment, such as two named Camera,
        // get the same parent name and land in one group. An empty list still yields one empty
        // group, added after the loop.
        for (int i = 0; i < list.size(); i++) {

            if (i == 0) {
                alllistgroup.add(list.get(0));
            } else if (i > 0 && list.get(i).getParentName().trim().equals(list.get(i - 1).getParentName().trim())) {
                alllistgroup.add(list.get(i));
            } else if (i > 0 && !list.get(i).getParentName().trim().equals(list.get(i - 1).getParentName().trim())) {
                alllist.add(alllistgroup);
                alllistgroup = new ArrayList<FileItem>();
                alllistgroup.add(list.get(i));
            }

        }
        alllist.add(alllistgroup);

        return alllist;
    }

    /**
     * Orders by the last segment of the parent path, ignoring case, so
     * /storage/emulated/0/DCIM/Camera compares as Camera. When the separator is at index 0 or
     * missing, the whole string is compared.
     */
    private Comparator<FileItem> cmpPath = new Comparator<FileItem>() {

        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            String lhsParentName = lhs.getParent();
            String rhsParentName = rhs.getParent();

            int lhsIndex = lhsParentName.lastIndexOf(File.separator);
            int rhsIndex = rhsParentName.lastIndexOf(File.separator);

            if (lhsIndex > 0) {
                lhsParentName = lhsParentName.substring(lhsIndex + 1, lhsParentName.length());
            }

            if (rhsIndex > 0) {
                rhsParentName = rhsParentName.substring(rhsIndex + 1, rhsParentName.length());
            }

            return lhsParentName.compareToIgnoreCase(rhsParentName);
        }
    };

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public ArrayList<FileItem> buildPictureList() {
        String parent = "";
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        // Sorted newest first by DATE_ADDED; a null or empty cursor yields an empty list.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.Media.DATE_ADDED + " desc");
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FileItem mFileItem = new FileItem();
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                int index = -1;
                if (!TextUtils.isEmpty(path)) {
                    index = path.lastIndexOf(File.separator);
                }
                if (index != -1) {
                    parent = path.substring(0, index);
                }
                // Falls back to the file name from the path when the display name is empty; for
                // example, /sdcard/Pictures/a.jpg gives a.jpg.
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                    int lastIndex = path.lastIndexOf(File.separator) + 1;

                    if (lastIndex > 0) {
                        name = path.substring(lastIndex, path.length());
                    }
                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name) && new File(path).exists()) {
                    mFileItem.setName(name);
                    mFileItem.setFilePath("file://" + path);
                    mFileItem.setTruePath(path);
                    mFileItem.setParent(parent);
                    // Keeps the leading separator, so a parent of /sdcard/DCIM/Camera gives the
                    // parent name /Camera.
                    mFileItem.setParentName(parent.substring(parent.lastIndexOf(File.separator, parent.length())));
                    mFileItem.setFileSize(mSize);
                    // The checks run on the lowercased path. A folder ending in /yytsp/download
                    // does not end in /yytsp, so those two buckets never overlap. /camera and
                    // /screenshots match anywhere in the path, subfolders included.
                    if (mFileItem.getParent().toLowerCase().endsWith("/yytsp")) {
                        YYTList.add(mFileItem);
                    } else if (mFileItem.getParent().toLowerCase().endsWith("/yytsp/download")) {
                        YYTDownloadList.add(mFileItem);
                    } else if (mFileItem.getParent().toLowerCase().contains("/camera")
                            || mFileItem.getParent().toLowerCase().contains("/screenshots")) {
                        specialList.add(mFileItem);
                    } else {
                        list.add(mFileItem);
                    }
                }
            } while (cursor.moveToNext());
        }
        } finally {
            // Runs on every exit, including when a column lookup throws.
            closeCursor(cursor);
        }
        return list;
    }
}
