/*
 * Groups display settings for the feedback screens: a Q&A page URL for the home screen, and flags
 * choosing which optional fields the fill-in form shows.
 */
package com.dratetia.module.feedback.model;

public class FeedbackConfig {

    public HomeConfig homeConfig;
    public FillFeedbackConfig fillFeedbackConfig;

    public static class HomeConfig {
        public String qaUrl;
    }

    public static class FillFeedbackConfig {
        public boolean showCarNumber;
        public boolean showIssueCategory;
        public boolean showContact;
    }
}
