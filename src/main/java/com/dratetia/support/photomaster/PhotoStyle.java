/*
 * Parcelable set of album display values: items, column count, spacings, bar heights, colors,
 * labels, text size and flags for camera and multi-select. Its only constructor reads a Parcel, so
 * every value comes from whatever wrote the parcel, and the getters return fields as stored.
 * writeToParcel and that constructor must handle the 16 fields in the same order with the same
 * types.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;

import java.util.List;

public class PhotoStyle implements Parcelable {
    /**
     * 相册选择条目
     */
    private List<String> items;
    /**
     * 每行照片数
     */
    private int columnCount;
    /**
     * 照片间距
     */
    private float spacing;
    /**
     * 顶部或底部色带颜色
     */
    private int[] colors;
    /**
     * 顶部或底部条目文字大小
     */
    private float textSize;
    /**
     * 顶部或底部条目文字行间距
     */
    private float lineSpacing;
    /**
     * 顶部或底部条目文字内容
     */
    private String[] labels;
    /**
     * 相册模式
     */
    private int mode;
    /**
     * 是否显示相机
     */
    private boolean showCamera;
    /**
     * 顶部状态栏背景高度
     */
    private int topBarHeight;
    /**
     * 底部状态栏背景高度
     */
    private int bottomBarHeight;
    /**
     * 预览图内边距
     */
    private int previewPadding;
    /**
     * 预览图背景颜色
     */
    private int backgroundColor;
    /**
     * 是否支持多选
     */
    private boolean multiSelect;
    /**
     * 预览图之间的边距
     */
    private int itemSpacing;

    private int textColor;


    /**
     * NonNull is only an annotation; a null list written into the parcel is read back as null.
     */
    @NonNull
    public List<String> getItems() {
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public float getSpacing() {
        return spacing;
    }

    public int[] getColors() {
        return colors;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Same as items: an array written as null comes back null.
     */
    @NonNull
    public String[] getLabels() {
        return labels;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    /**
     * Pixels, not density-independent units, as the annotation states.
     */
    @Dimension(unit = Dimension.PX)
    public int getPreviewPadding() {
        return previewPadding;
    }

    /**
     * A packed ARGB color int, not a resource id.
     */
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Dimension(unit = Dimension.PX)
    public int getItemSpacing() {
        return itemSpacing;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists and arrays are written with their length first, which lets a null value survive
        // the round trip.
        dest.writeStringList(this.items);
        dest.writeInt(this.columnCount);
        dest.writeFloat(this.spacing);
        dest.writeIntArray(this.colors);
        dest.writeFloat(this.textSize);
        dest.writeFloat(this.lineSpacing);
        dest.writeStringArray(this.labels);
        dest.writeInt(this.mode);
        // Booleans travel as single bytes, 1 for true and 0 for false.
        dest.writeByte(this.showCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.topBarHeight);
        dest.writeInt(this.bottomBarHeight);
        dest.writeInt(this.previewPadding);
        dest.writeInt(this.backgroundColor);
        dest.writeByte(this.multiSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemSpacing);
        // textColor is written last and must also be read last.
        dest.writeInt(this.textColor);
    }

    public static final Creator<PhotoStyle> CREATOR = new Creator<PhotoStyle>() {
        @Override
        public PhotoStyle createFromParcel(Parcel dest) {
            return new PhotoStyle(dest);
        }

        @Override
        public PhotoStyle[] newArray(int size) {
            return new PhotoStyle[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly: swapping two int reads, such as topBarHeight and
     * bottomBarHeight, exchanges their values without any error.
     */
    protected PhotoStyle(Parcel in) {
        this.items = in.createStringArrayList();
        this.columnCount = in.readInt();
        this.spacing = in.readFloat();
        this.colors = in.createIntArray();
        this.textSize = in.readFloat();
        this.lineSpacing = in.readFloat();
        this.labels = in.createStringArray();
        this.mode = in.readInt();
        this.showCamera = in.readByte() != 0;
        this.topBarHeight = in.readInt();
        this.bottomBarHeight = in.readInt();
        this.previewPadding = in.readInt();
        this.backgroundColor = in.readInt();
        // Any nonzero byte reads as true.
        this.multiSelect = in.readByte() != 0;
        this.itemSpacing = in.readInt();
        this.textColor = in.readInt();
    }
}
