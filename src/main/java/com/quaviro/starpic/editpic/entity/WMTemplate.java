package com.quaviro.starpic.editpic.entity;

/**
 * Watermark template, stored as JSON (fastjson) in the mytemplate table of Watermark.db. The nested
 * ItemBaseTP/TextItem describe the element a TElement is drawn from (TemplateLayerConstructor).
 */
public class WMTemplate {
    private String name;
    private int state;
    private String tag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Source of one element: an image (path, read from a file when custom, else from the assets)
     * or a text (textItem).
     */
    public static class ItemBaseTP {
        private String path;
        private boolean custom;
        private TextItem textItem;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isCustom() {
            return custom;
        }

        public void setCustom(boolean custom) {
            this.custom = custom;
        }

        public TextItem getTextItem() {
            return textItem;
        }

        public void setTextItem(TextItem textItem) {
            this.textItem = textItem;
        }
    }

    /**
     * Text element settings. fontheight is the text size as a fraction of the photo height and
     * bgPadding the background margin as a fraction of the photo width; maxLength is counted in
     * UTF-8 bytes; background is a plain asset path or empty. Shadow, bold and line orientation keep
     * their defaults (none, false, top to bottom).
     */
    public static class TextItem {
        private String text;
        private String color;
        private String shadowColor;
        private String background;
        private float fontheight;
        private float bgPadding;
        private int maxLength;
        private int lineOrientation;
        private boolean bold;
        public int maxLines;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public float getFontheight() {
            return fontheight;
        }

        public void setFontheight(float fontheight) {
            this.fontheight = fontheight;
        }

        public float getBgPadding() {
            return bgPadding;
        }

        public void setBgPadding(float bgPadding) {
            this.bgPadding = bgPadding;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public int getLineOrientation() {
            return lineOrientation;
        }

        public boolean isBold() {
            return bold;
        }

    }
}
