/*
 * Loading this class registers the feedback server under "clfeedback" and a Route for the
 * fill-feedback activity.
 */
package com.dratetia.support.courier;

import com.dratetia.module.feedback.courier.FeedbackCourierServer;

public final class ClfeedbackCourierIndex {

    static {
        Courier.getInstance().registerServer("clfeedback", new FeedbackCourierServer());

        Courier.getInstance().registerRoute(
                new Route("fillFeedback", "com.dratetia.module.feedback.FillFeedbackActivity", "clfeedback"));
    }
}
