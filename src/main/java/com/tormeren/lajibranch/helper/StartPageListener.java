/*
 * Callbacks PrivacyDialog uses for agreeing, requesting finish and opening links.
 */
package com.tormeren.lajibranch.helper;

public interface StartPageListener {
    void onAgreed();

    void onFinishRequested();

    void openUrl(String url);
}
