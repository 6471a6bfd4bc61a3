/*
 * Static, stateless helpers for the photo editor. decodeSampledBitmapFromInputStream buffers a
 * stream, reads only its bounds, and picks a power-of-two sample size against the screen size with
 * calculateInSampleSize before the real decode. getImageAbsolutePath turns a picked URI into a
 * file path, and getDataColumn runs the content-provider query it needs. getWBH uses
 * readPictureDegree so the aspect ratio matches the picture as displayed, and isGIF and
 * saveBitmapToFile check a file's header and write JPEGs.
 */
package com.quaviro.starpic.editpic.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.quaviro.starpic.StarpicApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and saving helpers of the photo editor.
 */
public class PhotoUtil {

    /**
     * Largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // options must come from a bounds-only decode. Non-image data leaves the sizes unset (not
        // above the requested size), so the result stays 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Example: a 4000x3000 image with a 1000x1000 request gives halves of 2000x1500. At
            // sample 1 both halves are at least 1000, so the sample becomes 2. At sample 2, 1500/2
            // = 750 is below 1000, so the loop stops and the image decodes at 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the stream sampled down to about the screen size, and closes it. Returns null when the
     * data is not an image.
     */
    public static Bitmap decodeSampledBitmapFromInputStream(InputStream in) throws IOException {
        // The whole stream is held in memory because the data is decoded twice, once for bounds
        // and once for pixels.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read fails, and the IOException still reaches the
            // caller.
            in.close();
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics dm = StarpicApp.getInstance().getResources().getDisplayMetrics();
        // The screen's pixel size in its current orientation is the minimum size the sampled
        // result keeps.
        options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        // This flag must be cleared, or the second call would again return only bounds.
        options.inJustDecodeBounds = false;
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * File path of an image picked through ACTION_GET_CONTENT (document, content or file URI), or
     * null when the provider gives none.
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
                // docId has the form "volume:relative/path". Only the primary volume is mapped
                // onto external storage; other volumes fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                // Newer providers give the file path itself as "raw:<path>".
                if (docId.startsWith("raw:")) {
                    // Strips the four-character "raw:" prefix, leaving the absolute path.
                    return docId.substring(4);
                }
                try {
                    // A non-numeric docId makes Long.valueOf throw, which ends in null below.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                // docId is "image:<id>"
                String[] split = docId.split(":");
                // The part after the colon is the row id, passed as the selection argument for
                // _ID.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // A plain content URI is queried directly for its DATA column.
            return getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        // Reached for other document providers, non-primary volumes and any other scheme.
        return null;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query yields no cursor
     * or no rows. The cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
                // column.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Width / height of the photo as shown, i.e. after its EXIF rotation.
     */
    public static float getWBH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions, so no bitmap memory is used.
        BitmapFactory.decodeFile(path, options);
        int degree = readPictureDegree(path);
        // A 90 or 270 degree rotation swaps the sides: a 4000x3000 file tagged 90 degrees shows as
        // 3000x4000 and gives 0.75.
        if (degree == 90 || degree == 270) {
            return (float) options.outHeight / (float) options.outWidth;
        }
        return (float) options.outWidth / (float) options.outHeight;
    }

    /**
     * True when the file starts with the GIF signature, whatever its name. Unreadable files are not
     * GIFs.
     */
    public static boolean isGIF(String path) {
        byte[] head = new byte[3];
        int len;
        try {
            FileInputStream in = new FileInputStream(path);
            // A file shorter than three bytes gives a smaller len (or -1 when empty), so it is
            // reported as not a GIF.
            len = in.read(head);
            in.close();
        } catch (IOException e) {
            return false;
        }
        return len == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
    }

    /**
     * EXIF rotation of the photo in degrees (0, 90, 180 or 270).
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag counts as normal orientation, giving 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall here and report 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG (quality 100), creating the folder if needed. Write errors are only
     * logged.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            // mkdirs does nothing when the folder already exists.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failed write, and a close error is only logged
            // too.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
