/*
 * Holds a title and a subtitle and carries them across Parcel-based transfer.
 */
package com.dratetia.libraries.clui.text.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class TextInfo implements Parcelable {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: title first, then
        // subtitle.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
    }

    public TextInfo() {
    }

    protected TextInfo(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
    }

    /**
     * Used by the Parcel machinery to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
