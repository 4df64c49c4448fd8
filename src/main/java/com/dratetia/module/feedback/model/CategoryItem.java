/*
 * Holds a feedback issue category with its nested sub-categories, filled from JSON by Gson with
 * the children under the sub_categories key. Implementing Parcelable lets it be passed between
 * Android components, with children written and restored recursively.
 */
package com.dratetia.module.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem implements Parcelable {

    /**
     * 问题分类名称
     */
    private String name;

    /**
     * 问题分类id
     */
    private String id;

    /**
     * 问题的二级分类
     */
    @SerializedName("sub_categories")
    private List<CategoryItem> subCategories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CategoryItem> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<CategoryItem> subCategories) {
        this.subCategories = subCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor: name, id, then the nested list, with
     * each child written through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeList(this.subCategories);
    }

    public CategoryItem() {
    }

    protected CategoryItem(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        // A fresh list is created before reading, so a restored item never has a null sub-category
        // list; the class loader lets readList rebuild the CategoryItem children.
        this.subCategories = new ArrayList<>();
        in.readList(this.subCategories, CategoryItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel source) {
            return new CategoryItem(source);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
