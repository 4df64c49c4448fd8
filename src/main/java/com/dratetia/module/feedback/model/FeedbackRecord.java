package com.dratetia.module.feedback.model;

import java.util.List;

/**
 * One entry of the feedback history: type 1 is the user's own feedback, other types are answers.
 */
public class FeedbackRecord {

    private int type;
    private String carNumber;
    private String categoryDesc;
    private String subCategoryDesc;
    private String subCategory3Desc;
    private String userName;
    private String content;
    /** Epoch seconds. */
    private Long cTime;
    private List<String> imageUrl;
    /** Whether the list shows the whole content; not part of the answer. */
    private transient boolean expanded;

    public int getType() {
        return type;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public String getSubCategoryDesc() {
        return subCategoryDesc;
    }

    public String getSubCategory3Desc() {
        return subCategory3Desc;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public Long getcTime() {
        return cTime;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
