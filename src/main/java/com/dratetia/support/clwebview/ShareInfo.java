package com.dratetia.support.clwebview;

import org.json.JSONObject;

/**
 * 网页 doShare 调用给出的分享内容，每个渠道一份
 */
public class ShareInfo {

    /**
     * The default onShare passes this as the platform name.
     */
    public String channel;
    public ShareItem clMessage;
    public ShareItem wxTimeline;
    public ShareItem wxMessage;
    public ShareItem qq;
    public ShareItem sina;
    public ShareItem sms;
    public ShareItem defaultMessage;
    /**
     * The default onShare hands this on as its toString() text.
     */
    public JSONObject extra;

    public static class ShareItem {
        public String title;
        public String desc;
        public String link;
        public String imgUrl;
        public String type;
        public String dataUrl;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
