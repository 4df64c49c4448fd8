/*
 * Holds application details that Courier.init fills in at startup. Each setter keeps only the
 * first value it is given and logs a warning for later ones, and the name getters log an error and
 * return null until set.
 */
package com.dratetia.support.courier;

import android.app.Application;
import android.content.Context;

public final class AppInfo {

    private Context context = null;

    private Application application = null;

    private String appName = null;

    private String packageName = null;

    /**
     * Zero means unset, so a version of 0 from a failed lookup can later be replaced.
     */
    private int appVersion = 0;

    void setContext(Context context) {
        if (this.context == null)
            this.context = context;
        else
            Logger.warn("appContext has been set before, ignore.");
    }

    public Context getContext() {
        return context;
    }

    public void setApplication(Application application) {
        if (this.application == null) {
            this.application = application;
        } else
            Logger.warn("application has been set before, ignore.");
    }

    public String getAppName() {
        if (appName != null)
            return appName;
        Logger.error("please set appName before get it!");
        return null;
    }

    /**
     * An empty name counts as set, so once init stores "" for an app without identity meta-data,
     * later calls are ignored.
     */
    void setAppName(String appName) {
        if (this.appName == null) {
            this.appName = appName;
        } else
            Logger.warn("appName has been set before, ignore.");
    }

    public String getPackageName() {
        if (packageName != null)
            return packageName;
        Logger.error("please set packageName before get it!");
        return null;
    }

    void setPackageName(String packageName) {
        if (this.packageName == null) {
            this.packageName = packageName;
        } else
            Logger.warn("packageName has been set before, ignore.");
    }

    /**
     * The build flavor; this app is built without flavors.
     */
    public String getFlavor() {
        return null;
    }

    void setAppVersion(int appVersion) {
        if (this.appVersion == 0) {
            this.appVersion = appVersion;
        } else
            Logger.warn("appVersion has been set before, ignore.");
    }

}
