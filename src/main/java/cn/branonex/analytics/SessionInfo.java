package cn.branonex.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.branonex.analytics.storage.LogStore;
import cn.branonex.analytics.upload.LogUploader;

import com.dratetia.support.common.util.NetUtils;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.utils.OpenUdidManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The analytics session: the log store, the heartbeat and the device facts sent with every upload.
 */
public class SessionInfo {

    /**
     * What the app knows of its user and place; empty values are left out of the logs.
     */
    public interface InfoProvider {
        String getUserId(Context context);

        String getCityCode();

        String getLatitude();

        String getLongitude();
    }

    private static final long HEARTBEAT_PERIOD = 60 * 1000;

    public final Context appContext;
    public final LogStore logStore;
    public final InfoProvider infoProvider;
    /**
     * volatile because startHeartbeat and onPause may run on different threads.
     */
    public volatile Timer heartbeatTimer;

    public final String deviceId;
    public final String platform = "android";
    public final String appKey;
    public final String deviceModel = Build.MODEL;
    public final String carrier;
    public final String screenResolution;
    public final String networkType;
    public final String connectionName;
    /**
     * The locale is read once, at construction; a later change is not reflected.
     */
    public final String country = Locale.getDefault().getCountry();
    public final String language = Locale.getDefault().getLanguage();
    public final boolean isTablet;

    public SessionInfo(Context context, InfoProvider infoProvider) {
        // The application context, because the session sits in a static field and outlives any one
        // activity.
        appContext = context.getApplicationContext();
        logStore = new LogStore(appContext);
        this.infoProvider = infoProvider;
        deviceId = OpenUdidManager.getInstance(appContext).getOpenUdid();
        appKey = appContext.getPackageName();
        carrier = NetUtils.getNetSystem(appContext);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // Width first, in pixels for the orientation at construction, e.g. "1080x2340".
        screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
        networkType = NetUtils.getNetworkType(appContext);
        NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // null when there is no active network.
        connectionName = network != null ? network.getExtraInfo() : null;
        // Large and xlarge screen layouts count as tablets.
        isTablet = (appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The id every log row carries: the device's client udid.
     */
    public String getGuid(Context context) {
        // Comes from DeviceInfo, not the OpenUdid held in deviceId.
        return DeviceInfo.getUdid(context);
    }

    /**
     * After a while in the foreground, brings the duration up to date and uploads; the upload starts the next beat.
     */
    public void startHeartbeat() {
        // A daemon timer, so it never keeps the process alive. It is scheduled once, 60 s out, and
        // does not repeat.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logStore.recordDuration();
                LogUploader.uploadAll(SessionInfo.this);
            }
        }, HEARTBEAT_PERIOD);
        heartbeatTimer = timer;
    }
}
