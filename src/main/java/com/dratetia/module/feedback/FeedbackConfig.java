package com.dratetia.module.feedback;

/**
 * The feedback module's facts about its host app, set by FeedbackCourierServer.onApplication.
 */
public class FeedbackConfig {

    /** The app's distribution channel. */
    public static String channel;

    /** 2 test, 1 pre-publish, 0 production. */
    public static int env;

    /** The product number the feedback server knows the app by. */
    public static int product;
}
