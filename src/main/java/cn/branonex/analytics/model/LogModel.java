package cn.branonex.analytics.model;

import com.google.gson.JsonElement;

/**
 * One row of the log table as it is uploaded; Gson writes the fields under these names.
 */
public class LogModel {

    public long id;
    public long createTime;
    public String osVersion;
    public String appVersion;
    public String appChannel;
    public String netWork;
    public String guid;
    public long uid;
    public String eventName;
    public String pjson;
    /**
     * A JsonElement is written as nested JSON, whereas pjson, a String, is written as one quoted
     * string.
     */
    public JsonElement p;
    public int uploadStatus;
    public int uploadCount;
    public int newInstall;
    public int newv;
    public int cold;
    public int login;
    public String sdkVersion;
    public String netd;
}
