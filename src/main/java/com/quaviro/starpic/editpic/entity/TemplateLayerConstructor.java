package com.quaviro.starpic.editpic.entity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;

import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.editpic.util.PhotoUtil;
import com.quaviro.starpic.editpic.util.Utility;
import com.quaviro.starpic.editpic.view.EltGroup;
import com.quaviro.starpic.editpic.view.EltText;
import com.quaviro.starpic.editpic.view.TemplateLayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Builds the template layers added to a photo: one group with one element, centred on the photo
 * as shown (photoW x photoH), its bitmap already built. Called from the template tasks in the
 * background.
 */
public class TemplateLayerConstructor {
    private static final float LOGO_MAX_PART = 1 / 3f;// logo 最大占图片宽高的比例
    private static final float TEXT_FONT_HEIGHT = 0.05f;// 文字高度占图片高度的比例
    private static final float TEXT_BG_PADDING = 0.02f;// 背景左右留白占图片宽度的比例
    private static final float TEXT_LINE_HEIGHT = 1.5f;// 行高为文字大小的倍数
    /**
     * UTF-8 bytes of the longest text the input filter lets through (46 GB18030 bytes, i.e. 23
     * Chinese characters of 3 UTF-8 bytes each), so no accepted text is cut.
     */
    private static final int TEXT_MAX_LENGTH = 69;
    private static final String TEXT_DEFAULT_COLOR = "#000000";

    private static TemplateLayerConstructor instance;

    public static TemplateLayerConstructor getInstance() {
        if (instance == null) {
            instance = new TemplateLayerConstructor();
        }
        return instance;
    }

    private TemplateLayerConstructor() {
    }

    /**
     * Layer with an image (logo or sticker) of imgW x imgH pixels, shown at most a third of the photo
     * wide and high and never enlarged. path is a file path when isCustom, else an asset path; prekey
     * is the scheme it came with. An unreadable image (no size) throws, so the task reports failure.
     */
    public TemplateLayer newAndInitTemplateLayerForGraffiti(String path, int imgW, int imgH, float photoW,
                                                           float photoH, String prekey, boolean isCustom) {
        if (imgW <= 0 || imgH <= 0) {
            throw new IllegalArgumentException("image cannot be read: " + prekey + path);
        }
        float scale = Math.min(1f, Math.min(photoW * LOGO_MAX_PART / imgW, photoH * LOGO_MAX_PART / imgH));
        float width = imgW * scale;
        float height = imgH * scale;

        WMTemplate.ItemBaseTP item = new WMTemplate.ItemBaseTP();
        item.setPath(path);
        item.setCustom(isCustom);
        EltGraffiti elt = new EltGraffiti(width, height, photoW, photoH);
        elt.itemBaseTP = item;
        elt.initPostTranslate((photoW - width) / 2, (photoH - height) / 2);
        return newLayer(elt, photoW, photoH);
    }

    /**
     * Layer with the text in the current text colour (black when none is chosen) over the tiled
     * background asset, if any. The text size is a fixed part of the photo height, made smaller when
     * the longest line would not fit the photo width. An empty text throws, so no layer is added.
     */
    public TemplateLayer newAndInitTemplateLayerForText(String text, float photoW, float photoH, String background) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("empty text");
        }
        String doText = Utility.substring(text, TEXT_MAX_LENGTH);
        float padding = TEXT_BG_PADDING * photoW;
        float fontHeight = TEXT_FONT_HEIGHT;
        float textWidth = measureLines(doText, photoH * fontHeight);
        if (textWidth + 2 * padding > photoW) {
            fontHeight = fontHeight * (photoW - 2 * padding) / textWidth;
            textWidth = measureLines(doText, photoH * fontHeight);
        }
        float width = textWidth + 2 * padding;
        float height = Utility.getSplitStringLine(doText) * photoH * fontHeight * TEXT_LINE_HEIGHT;

        WMTemplate.TextItem textItem = new WMTemplate.TextItem();
        textItem.setText(doText);
        textItem.setColor(TextUtils.isEmpty(EditModel.textColor) ? TEXT_DEFAULT_COLOR : EditModel.textColor);
        textItem.setBackground(background);
        textItem.setFontheight(fontHeight);
        textItem.setBgPadding(TEXT_BG_PADDING);
        textItem.setMaxLength(TEXT_MAX_LENGTH);
        WMTemplate.ItemBaseTP item = new WMTemplate.ItemBaseTP();
        item.setTextItem(textItem);

        // EltText takes the text size reference (photo height) and the padding reference (photo
        // width) as its last two arguments.
        EltText elt = new EltText(width, height, photoW, photoH, true, true, true, true, true, photoH, photoW);
        elt.itemBaseTP = item;
        elt.initTextBoundSrc();
        elt.initPostTranslate((photoW - width) / 2, (photoH - height) / 2);
        return newLayer(elt, photoW, photoH);
    }

    private float measureLines(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float maxWidth = 0;
        for (String line : Utility.getSplitString(text)) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        return maxWidth;
    }

    private TemplateLayer newLayer(TElement elt, float photoW, float photoH) {
        ArrayList<TElement> eltList = new ArrayList<TElement>();
        eltList.add(elt);
        EltGroup eltGroup = new EltGroup(eltList);
        eltGroup.prepareBitmap();
        ArrayList<EltGroup> eltGrouplist = new ArrayList<EltGroup>();
        eltGrouplist.add(eltGroup);
        TemplateLayer templateLayer = new TemplateLayer(EditType.EDIT_WATERMARK, (int) photoW, (int) photoH);
        templateLayer.setEltGrouplist(eltGrouplist);
        return templateLayer;
    }

    /**
     * Image element: the picture at itemBaseTP's path, scaled to the element size.
     */
    private static class EltGraffiti extends TElement {

        EltGraffiti(float wWidth, float wHeight, float parentW, float parentH) {
            super(wWidth, wHeight, parentW, parentH, true, true, true, true, false);
        }

        @Override
        public Bitmap getDrawBitmap() {
            if (!init) {
                initBitmap();
            } else if (needRefresh) {
                refreshBitmap();
            }
            return bitmap;
        }

        @Override
        public void initBitmap() {
            init = true;
            needRefresh = false;
            bitmap = loadBitmap();
        }

        @Override
        public void refreshBitmap() {
            needRefresh = false;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = loadBitmap();
        }

        /**
         * Null when the picture cannot be read or the element has no size.
         */
        private Bitmap loadBitmap() {
            if ((int) wWidth <= 0 || (int) wHeight <= 0) {
                return null;
            }
            Bitmap src;
            try {
                InputStream in = itemBaseTP.isCustom() ? new FileInputStream(itemBaseTP.getPath())
                        : StarpicApp.getInstance().getAssets().open(itemBaseTP.getPath());
                src = PhotoUtil.decodeSampledBitmapFromInputStream(in);
            } catch (IOException e) {
                return null;
            }
            if (src == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(src, (int) wWidth, (int) wHeight, true);
            if (scaled != src) {
                src.recycle();
            }
            return scaled;
        }
    }
}
