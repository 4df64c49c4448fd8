package com.dratetia.support.push;

public interface PushCallback {

    /**
     * pushType tells which channel issued the token; 4 is used for this push service.
     */
    void onRegistered(int pushType, String token);

    /**
     * 信鸽自定义消息
     *
     * @param content 自定义消息
     */
    void onMessage(String content);

    /**
     * 消息通知被点击
     *
     * @param content 自定义消息
     */
    void onNotificationClicked(String content);

    /**
     * 通知被展示
     *
     * @param content 自定义消息
     */
    void onNotificationShown(String content);

}
