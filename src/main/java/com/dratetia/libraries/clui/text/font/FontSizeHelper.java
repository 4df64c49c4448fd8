package com.dratetia.libraries.clui.text.font;

import android.content.Context;
import android.content.res.TypedArray;

import com.dratetia.libraries.clui.R;

/**
 * Reads font dimensions for one of the font-size theme styles.
 */
public class FontSizeHelper {

    public static int sizeMin = 0;
    public static int sizeSmall = 1;
    public static int sizeMedium = 2;
    public static int sizeLarge = 3;

    private static int[] fontAttrs = new int[]{
            R.attr.title_font,
            R.attr.content_font,
            R.attr.tips_font,
            R.attr.best_topic_font
    };

    /**
     * A size at or past the FontSize count falls back to the medium style; a negative value
     * would throw.
     */
    public static float getFontDimension(Context context, int size, int index) {
        int styleRes = R.style.ClFontMedium;
        if (size < FontSize.values().length) {
            styleRes = FontSize.values()[size].getStyleRes();
        }
        TypedArray typedArray = context.obtainStyledAttributes(styleRes, fontAttrs);
        int attrIndex = 0;
        // An index past the resolved attribute count falls back to attribute slot 0, and a missing
        // value yields 15 pixels.
        if (index < typedArray.getIndexCount()) {
            attrIndex = typedArray.getIndex(index);
        }
        float fontDimension = typedArray.getDimension(attrIndex, 15);
        // The TypedArray has to be recycled after the read and must not be used afterwards.
        typedArray.recycle();
        return fontDimension;
    }

    /**
     * The ordinal order matches the size indices used in getFontDimension, so reordering the
     * constants changes which style each index maps to.
     */
    public enum FontSize {
        /**
         * 字体大小，极小
         */
        MIN(R.style.ClFontMin, "极小"),

        /**
         * 字体大小，小
         */
        SMALL(R.style.ClFontSmall, "小"),

        /**
         * 字体大小，中
         */
        MEDIUM(R.style.ClFontMedium, "中"),

        /**
         * 字体大小，大
         */
        LARGE(R.style.ClFontLarge, "大"),

        /**
         * 字体大小，极大
         */
        MAXIMUM(R.style.ClFontXLarge, "极大");

        private int styleRes;
        private String label;

        FontSize(int styleRes, String label) {
            this.styleRes = styleRes;
            this.label = label;
        }

        public int getStyleRes() {
            return styleRes;
        }
    }
}
