/*
 * Renders a text element into its own ARGB bitmap: an optional tiled background image sized to the
 * text bounds, then each line of text centred horizontally. getDrawBitmap draws lazily, through
 * initBitmap on first use and through refreshBitmap whenever needRefresh is set. Alongside the
 * bitmap it keeps the text's bounding points in element space (textBoundSrc) and their image under
 * wMatrix (textBoundDes). Each transform override re-maps the second array after the base class
 * updates the matrix. The paint, textSize and the baseline step offy are shared state that
 * initPaint and the draw paths recompute from the text item.
 */
package com.quaviro.starpic.editpic.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.editpic.entity.TElement;
import com.quaviro.starpic.editpic.util.PhotoUtil;
import com.quaviro.starpic.editpic.util.Utility;

import java.io.IOException;

public class EltText extends TElement {

    /**
     * Bounding points of the text in untransformed element coordinates; entries 0 and 2 are read
     * as the left and right x values.
     */
    protected float[] textBoundSrc;
    /**
     * textBoundSrc mapped through wMatrix, kept in step with it by every transform override.
     */
    protected float[] textBoundDes;
    /**
     * Vertical step between line baselines, derived from the font ascent, the box height and the
     * line count.
     */
    protected float offy;
    public float parentH;
    public float parentW;
    private Paint paint;
    private float textSize;
    private Paint.FontMetrics fontMetrics;

    /**
     * The fields parentH and parentW take wPx and wPy respectively; the parentW and parentH
     * arguments go only to the superclass.
     */
    public EltText(float wWidth, float wHeight, float parentW, float parentH, boolean canClose, boolean canRotate, boolean canScale, boolean canMove, boolean canEdit, float wPx, float wPy) {
        super(wWidth, wHeight, parentW, parentH, canClose, canRotate, canScale, canMove, canEdit);
        this.parentH = wPx;
        this.parentW = wPy;
    }

    @Override
    public Bitmap getDrawBitmap() {
        if (!init) {
            initBitmap();
        }
        if (needRefresh)
            refreshBitmap();
        return bitmap;
    }

    @Override
    public void initBitmap() {
        // init is set before the size check, so a zero or negative size leaves bitmap null and
        // getDrawBitmap does not call initBitmap again.
        init = true;
        // An existing bitmap is cleared and reused instead of being reallocated.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        } else {
            if (wWidth > 0 && wHeight > 0) {
                bitmap = Bitmap.createBitmap((int) wWidth, (int) wHeight, Bitmap.Config.ARGB_8888);
            } else {
                return;
            }
        }
        initPaint();
        Canvas canvas = new Canvas(bitmap);
        Rect rectText = new Rect();
        drawBg(canvas, rectText);
        fontMetrics = paint.getFontMetrics();
        int lines = Utility.getSplitStringLine(itemBaseTP.getTextItem().getText());
        // The first baseline sits one ascent down, less 6 px, plus half the slack between a line's
        // share of the height and the text size; for example ascent -37, wHeight 120, 2 lines and
        // textSize 40 give 37 - 6 + (60 - 40) / 2 = 41.
        offy = -fontMetrics.ascent - 6 + (wHeight / lines - textSize) / 2;
        drawHorizon(canvas, itemBaseTP.getTextItem().getText(), offy);
        // Caps the text item's maxLines from the ratio of text size to box height.
        calculateLines();
    }

    @Override
    public void refreshBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        } else {
            bitmap = Bitmap.createBitmap((int) wWidth, (int) wHeight, Bitmap.Config.ARGB_8888);
        }
        initPaint();
        fontMetrics = paint.getFontMetrics();
        int lines = Utility.getSplitStringLine(itemBaseTP.getTextItem().getText());
        offy = -fontMetrics.ascent - 6 + (wHeight / lines - textSize) / 2;
        needRefresh = false;
        Canvas canvas = new Canvas(bitmap);
        // Bounds are recomputed before drawBg, which sizes the background from textBoundSrc.
        initTextBoundSrc();
        Rect rectText = new Rect();
        drawBg(canvas, rectText);
        drawHorizon(canvas, itemBaseTP.getTextItem().getText(), offy);
    }

    /**
     * 水平绘制
     */
    private void drawHorizon(Canvas canvas, String string, float offy) {
        try {
            // Text longer than the item's maxLength, counted in UTF-8 bytes, is cut with
            // Utility.substring; if encoding fails, the error is printed and the full text is
            // drawn.
            int textLen = string.getBytes("UTF-8").length;
            if (textLen > itemBaseTP.getTextItem().getMaxLength()) {
                string = Utility.substring(string, itemBaseTP.getTextItem().getMaxLength());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] texts = Utility.getSplitString(string);
        int length = 0;
        if (texts != null) {
            length = texts.length;
        }
        // The extra gap between lines is 12% of the text size.
        float space = textSize * 0.12f;
        for (int i = 0; i < length; i++) {
            String text;
            // Orientation 0 draws the lines top to bottom in order; any other value draws them in
            // reverse.
            if (itemBaseTP.getTextItem().getLineOrientation() == 0)
                text = texts[i];
            else
                text = texts[length - i - 1];
            float widthText = paint.measureText(text);
            float offX = (bitmap.getWidth() - widthText) / 2;
            canvas.drawText(text, offX, (i + 1) * offy + i * space, paint);
        }
    }

    public void initTextBoundSrc() {
        // Lets the bounds be computed before any drawing has created the paint.
        if (paint == null) {
            initPaint();
            fontMetrics = paint.getFontMetrics();
            int lines = Utility.getSplitStringLine(itemBaseTP.getTextItem().getText());
            offy = -fontMetrics.ascent - 6 + (wHeight / lines - textSize) / 2;
        }
        String doText = itemBaseTP.getTextItem().getText();
        // Uses the same byte-length truncation as drawHorizon, so the bounds match the drawn text.
        try {
            int textLen = doText.getBytes("UTF-8").length;
            if (textLen > itemBaseTP.getTextItem().getMaxLength()) {
                doText = Utility.substring(doText, itemBaseTP.getTextItem().getMaxLength());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textBoundSrc = Utility.getTextBoundDes(doText, paint, textSize, wWidth, wHeight, offy);
        // The clone gives mapPoints an array of the right length to write into.
        textBoundDes = textBoundSrc.clone();
        wMatrix.mapPoints(textBoundDes, textBoundSrc);
    }

    @Override
    public void postRotate(float degrees, float px, float py) {
        super.postRotate(degrees, px, py);
        // Each transform override lets the superclass change wMatrix first and then re-maps the
        // bounds; this needs initTextBoundSrc to have run so that both arrays exist.
        wMatrix.mapPoints(textBoundDes, textBoundSrc);
    }

    @Override
    public void postScale(float s, float k, float px, float py) {
        super.postScale(s, k, px, py);
        wMatrix.mapPoints(textBoundDes, textBoundSrc);
    }

    @Override
    public void postTranslate(float x, float y) {
        super.postTranslate(x, y);
        wMatrix.mapPoints(textBoundDes, textBoundSrc);
    }

    @Override
    public void initPostTranslate(float x, float y) {
        super.initPostTranslate(x, y);
        wMatrix.mapPoints(textBoundDes, textBoundSrc);
    }

    /**
     * 得到变换后的文字边界点
     *
     * @return float[]
     */
    public float[] getTextBoundDes() {
        return textBoundDes;
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Anti-aliasing, bold and shadow are set only when the paint is first created; later calls
        // refresh just the color and the size.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(itemBaseTP.getTextItem().getColor()));
            // The text size is a fraction of parentH, given by the item's font height.
            textSize = parentH * itemBaseTP.getTextItem().getFontheight();
            paint.setFakeBoldText(itemBaseTP.getTextItem().isBold());
            paint.setTextSize(textSize);
            if (!TextUtils.isEmpty(itemBaseTP.getTextItem().getShadowColor())) {
                // The shadow blur radius is one fifth of the text size, with no offset.
                paint.setShadowLayer(textSize / 5f, 0, 0, Color.parseColor(itemBaseTP.getTextItem().getShadowColor()));
            }
        } else {
            paint.setColor(Color.parseColor(itemBaseTP.getTextItem().getColor()));
            textSize = parentH * itemBaseTP.getTextItem().getFontheight();
            paint.setTextSize(textSize);
        }
    }

    public float getTextWidth() {
        // Width between the left and right bound x values, measured in unrotated element space.
        return textBoundSrc[2] - textBoundSrc[0];
    }

    @Override
    public void changeBitmap(float tempW, float tempH, float mWidthScale, float mHeightScale, boolean useBycombine) {
        super.changeBitmap(tempW, tempH, mWidthScale, mHeightScale, useBycombine);
        // The bounds are recomputed after the superclass changes the size.
        initTextBoundSrc();
    }


    private void drawBg(Canvas canvas, Rect rectText) {
        String bgPath = itemBaseTP.getTextItem().getBackground();
        if (!TextUtils.isEmpty(bgPath)) {
            // Padding is the item's bgPadding scaled by parentW and added on both sides of the
            // text bounds; the rect spans the full element height.
            float setp = itemBaseTP.getTextItem().getBgPadding() * parentW;
            rectText.left = (int) textBoundSrc[0] - (int) setp;
            rectText.top = 0;
            rectText.bottom = (int) wHeight;
            rectText.right = (int) textBoundSrc[2] + (int) setp;
            Bitmap src;
            try {
                src = PhotoUtil.decodeSampledBitmapFromInputStream(StarpicApp.getInstance().getAssets().open(bgPath));
            } catch (IOException e) {
                // A missing or unreadable asset leaves the background undrawn.
                return;
            }
            BitmapDrawable bd = new BitmapDrawable(resizeBit(src, wHeight));
            // Repeat tiling fills a rect that is wider than the scaled image.
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bd.setBounds(rectText);
            bd.draw(canvas);
        }
    }

    private static Bitmap resizeBit(Bitmap src, float maxSide) {
        Matrix matrix = new Matrix();
        // Scales uniformly so the height becomes maxSide; a 50x200 source with maxSide 100 gives
        // scale 0.5 and a 25x100 result. The source is recycled afterwards, so the caller must not
        // reuse it.
        float scale = maxSide / src.getHeight();
        matrix.postScale(scale, scale);
        Bitmap resizedBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        return resizedBmp;
    }

    private void calculateLines() {
        // A ratio above 0.5 allows one line; a ratio between 0.3 and 0.5 allows two only when the
        // box is less than 1.2 times as wide as it is high. For example textSize 40 and wHeight
        // 100 give 0.4, so a wWidth under 120 gives two lines. A ratio of exactly 0.5, or of 0.3
        // or less, leaves maxLines unchanged.
        if (textSize / wHeight > 0.5f) {
            if (itemBaseTP != null && itemBaseTP.getTextItem() != null) {
                itemBaseTP.getTextItem().maxLines = 1;
            }
        } else if (textSize / wHeight < 0.5f && textSize / wHeight > 0.3f) {
            if (itemBaseTP != null && itemBaseTP.getTextItem() != null) {
                if (wWidth / wHeight < 1.2f)
                    itemBaseTP.getTextItem().maxLines = 2;
            }
        }
    }

}
