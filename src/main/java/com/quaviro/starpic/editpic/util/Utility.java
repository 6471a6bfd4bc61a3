package com.quaviro.starpic.editpic.util;

import android.graphics.Paint;

/**
 * Text helpers for text elements. A text is split into lines at line breaks; a trailing break
 * starts an empty last line.
 */
public class Utility {

    public static String[] getSplitString(String text) {
        return text.split("\n", -1);
    }

    public static int getSplitStringLine(String text) {
        return getSplitString(text).length;
    }

    /**
     * Cuts text to at most maxLength UTF-8 bytes, dropping whole characters only.
     */
    public static String substring(String text, int maxLength) {
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int len = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
            if (bytes + len > maxLength) {
                break;
            }
            bytes += len;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /**
     * Bounds of text drawn as EltText draws it (lines centred on wWidth, baseline of line i at
     * (i + 1) * offy + i * textSize * 0.12), kept inside the element. The result holds the corners
     * left-top, right-top, right-bottom, left-bottom as x, y pairs.
     */
    public static float[] getTextBoundDes(String text, Paint paint, float textSize, float wWidth, float wHeight, float offy) {
        String[] lines = getSplitString(text);
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float space = textSize * 0.12f;
        float left = (wWidth - maxWidth) / 2;
        float right = left + maxWidth;
        float top = Math.max(0, offy + fontMetrics.ascent);
        float bottom = Math.min(wHeight, lines.length * offy + (lines.length - 1) * space + fontMetrics.descent);
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }
}
