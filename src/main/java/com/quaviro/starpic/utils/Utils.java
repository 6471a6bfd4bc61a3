/*
 * Gathers helpers used across the app: MD5 hashing and JSON quoting, screen size and network state
 * from the application context, relative-time and age texts, JSON parsing that reports failures to
 * a listener on the main thread, a repeated box blur for bitmaps, and cache size and clearing. The
 * parsing helpers return null on failure and post the server's message through UIUtils.post. The
 * blur keeps two pixel arrays and runs one row routine twice per round, transposing each time, so
 * it covers both directions. The cache helpers walk the internal cache directory and, when storage
 * is mounted, the external one.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.ErrorCodeInfoModel;
import com.quaviro.starpic.exception.OnParserDataExceptionListener;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {
    /**
     * 服务器时间格式
     */
    public static final SimpleDateFormat FORMAT_YEAR_M_D_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Durations in milliseconds for getOverTime; long so that multiples such as 7 * DAY cannot
     * overflow int.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** 模糊半径(px)和次数: three box passes come close to a gaussian blur */
    private static final int BLUR_RADIUS = 10;
    private static final int BLUR_ITERATIONS = 3;

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 文件是否存在
     */
    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * 32位小写MD5
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0..255 before formatting, and %02x keeps a
                // leading zero, so the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a required MessageDigest algorithm, so this wraps a checked exception into an
            // unchecked one and callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * The string as UTF-8 text (decoded again from its UTF-8 bytes).
     */
    public static String getUTF8(String str) {
        return new String(str.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
    }

    /**
     * 加上双引号, for hand-built JSON. null becomes "".
     */
    public static String markStr(String str) {
        return "\"" + (str == null ? "" : str) + "\"";
    }

    public static int getScreenWidth() {
        return StarpicApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return StarpicApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetValid() {
        // Uses the application context, so it works without an activity at hand.
        return isNetValid(StarpicApp.getContext());
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetValid(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty version name, not an exception.
            return "";
        }
    }

    /**
     * 距现在的时间: 刚刚, n分钟前, n小时前, n天前 within a week, then the date.
     *
     * @param time milliseconds
     */
    public static String getOverTime(long time) {
        // A time in the future gives a negative diff, which falls into the first branch and shows
        // 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates: 90 minutes is 5,400,000 ms, and 5,400,000 / 3,600,000 =
            // 1, so "1小时前".
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // From 7 days on, only the calendar date is shown; a new formatter is built for each call.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 创建日期, e.g. 2015-07-17
     *
     * @param time milliseconds
     */
    public static String generateTraceTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 是否今天已签到: true when the last sign-in falls on today's date.
     */
    public static boolean getSingDate(long lastSignDate) {
        // Both calendars use the default time zone, so "today" is the device's local day; matching
        // DAY_OF_YEAR alone would confuse the same day of different years, so YEAR is checked too.
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastSignDate);
        Calendar now = Calendar.getInstance();
        return last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 根据生日计算年龄. The first three numbers in the text are year, month and day, whatever
     * separates them ("1990-05-20", "1990年5月20日"). Text without a date gives 0.
     */
    public static int getAgeByBirthday(String birthday) {
        if (birthday == null) {
            return 0;
        }
        // Only the first match is used: four digits, then one or more non-digits, then one or two
        // digits twice.
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(birthday);
        if (!m.find()) {
            return 0;
        }
        // The groups hold only digits, at most four, so parseInt cannot fail here.
        int year = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH counts from 0, so 1 is added to compare with the month taken from the
        // text.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // One year less until this year's birthday has come.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // A birthday later than today would give a negative age, which is clamped to 0.
        return Math.max(age, 0);
    }

    /**
     * 把json解析成对象. An answer that does not parse, or parses to nothing, gives null; the
     * listener is then told on the main thread, with the server's display_message when there is one.
     */
    public static <T> T parserData(String json, Class<T> clazz, OnParserDataExceptionListener listener) {
        T t = null;
        try {
            // A parse error is only logged; t stays null and the listener path below handles it.
            t = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Loger.e("Utils", "parserData " + clazz.getSimpleName() + ": " + e);
        }
        if (t == null) {
            // A document that parses to nothing is treated the same as one that throws.
            notifyParserException(json, listener);
        }
        return t;
    }

    /**
     * 把json数组解析成列表, with the same failure handling as parserData.
     */
    public static <T> List<T> parserListData(String json, Class<T> clazz, OnParserDataExceptionListener listener) {
        List<T> list = null;
        try {
            // Same as parserData, but for a JSON array, producing a list of clazz.
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Loger.e("Utils", "parserListData " + clazz.getSimpleName() + ": " + e);
        }
        if (list == null) {
            notifyParserException(json, listener);
        }
        return list;
    }

    private static void notifyParserException(String json, final OnParserDataExceptionListener listener) {
        // Without a listener a failure is only visible as the null result.
        if (listener == null) {
            return;
        }
        // Stays empty when the answer is not an error object or has no display_message.
        String message = "";
        try {
            ErrorCodeInfoModel error = JSON.parseObject(json, ErrorCodeInfoModel.class);
            if (error != null && error.display_message != null) {
                message = error.display_message;
            }
        } catch (Exception e) {
            // not an error answer either
        }
        // Final copy so the anonymous Runnable can read it.
        final String errorMsg = message;
        // Posting to the main looper lets the listener touch views even when parsing ran on a
        // network thread.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onParserDataException(errorMsg);
            }
        });
    }

    /**
     * 盒式模糊: BLUR_ITERATIONS horizontal and vertical box passes of BLUR_RADIUS over a copy.
     */
    public static Bitmap BoxBlurFilter(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] inPixels = new int[width * height];
        int[] outPixels = new int[width * height];
        // getPixels copies the pixels into the array, so bmp itself is never changed and the
        // result is a new bitmap.
        bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < BLUR_ITERATIONS; i++) {
            // Each pass blurs the rows and writes them transposed, so the second pass blurs the
            // columns and transposes them back.
            blur(inPixels, outPixels, width, height, BLUR_RADIUS);
            // The second pass swaps width and height because its input is transposed; after it the
            // pixels are upright again in inPixels, which is why setPixels reads inPixels. Three
            // rounds make six passes.
            blur(outPixels, inPixels, height, width, BLUR_RADIUS);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel of every row over [x - radius, x + radius] (edges clamped) and writes
     * the result transposed into out (height x width).
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        // With BLUR_RADIUS 10 the window holds 21 pixels.
        int tableSize = 2 * radius + 1;
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Seeds the running sums for x = 0; clamping repeats the edge pixel, so for radius 10
            // pixel 0 is counted 11 times plus pixels 1 to 10.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
                // Each channel is summed apart; at most 21 * 255 = 5355 per sum with radius 10,
                // well inside an int.
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division floors each channel average before the channels are packed back
                // into ARGB.
                out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
                        | ((tg / tableSize) << 8) | (tb / tableSize);
                // Slides the window one pixel right: adds the pixel entering at x + radius + 1 and
                // drops the one leaving at x - radius, both clamped to the row.
                int rgb1 = in[inIndex + Math.min(x + radius + 1, widthMinus1)];
                int rgb2 = in[inIndex + Math.max(x - radius, 0)];
                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
                tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                // Stepping by height writes pixel (x, y) to out[x * height + y], the transposed
                // position.
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        return x < a ? a : (x > b ? b : x);
    }

    /**
     * 缓存大小: the app's internal and external cache directories, e.g. "1.25MB".
     */
    public static String getTotalCacheSize(Context context) {
        // getFolderSize handles a null or missing directory as 0, which covers an external cache
        // that is not there.
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清除缓存: empties the internal and external cache directories. True when everything in
     * them was deleted.
     */
    public static boolean clearAllCache(Context context) {
        boolean cleared = deleteDirContent(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // &= does not short-circuit, so the external cache is still emptied when the internal
            // one could not be fully cleared.
            cleared &= deleteDirContent(context.getExternalCacheDir());
        }
        return cleared;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file counts its own length; directories are summed recursively below.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static boolean deleteDirContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            // A missing directory has nothing to delete, so it counts as success.
            return true;
        }
        boolean deleted = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // A directory is emptied first because File.delete fails on a directory that still
                // has entries.
                if (f.isDirectory()) {
                    deleted &= deleteDirContent(f);
                }
                deleted &= f.delete();
            }
        }
        return deleted;
    }

    private static String getFormatSize(long size) {
        // For example, 1,310,720 bytes gives 1280 kb, then mb = 1.25, so "1.25MB"; anything under
        // 1024 bytes shows "0K".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            // Rounded half up to two decimals; toPlainString avoids exponent notation.
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
