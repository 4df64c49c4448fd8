/*
 * Sends stored analytics logs to the collection server on the shared thread pool of AsyncTask.
 * Each upload fetches a batch from the session's LogStore, wraps it with device parameters from
 * buildParams, serializes it with Gson, signs the JSON text, gzips it and posts it. A response
 * whose JSON code is 0 marks the batch uploaded. Unless an exception is thrown first, each row's
 * upload count is raised whatever the outcome, so LogStore drops failing rows after ten tries.
 * uploadAll sends every type and restarts the session heartbeat, while uploadEvents sends only
 * custom events.
 */
package cn.branonex.analytics.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.branonex.analytics.Analytics;
import cn.branonex.analytics.SessionInfo;
import cn.branonex.analytics.model.LogModel;
import cn.branonex.analytics.model.ReqData;

import com.github.kevinsawicki.http.HttpRequest;
import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.util.NetUtils;
import com.dratetia.support.common.utils.codec.Encoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Upload logs to server
 */
public class LogUploader {

    /**
     * Returns at once. The work runs on a pool thread, where every exception is caught and logged,
     * so callers get no result.
     */
    public static void uploadAll(final SessionInfo session) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Analytics.isEnabled()) {
                        return;
                    }
                    if (!NetUtils.isConnected(session.appContext)) {
                        return;
                    }
                    // Any running heartbeat timer is cancelled before startHeartbeat is called.
                    // This happens on every attempt that is enabled and connected, even when the
                    // batch turns out empty.
                    if (session.heartbeatTimer != null) {
                        session.heartbeatTimer.cancel();
                        session.heartbeatTimer = null;
                    }
                    session.startHeartbeat();
                    List<LogModel> list = session.logStore.getPendingLogs();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    ReqData data = new ReqData();
                    data.c = buildParams(session);
                    data.d = list;
                    String json = Analytics.gson.toJson(data);
                    // The signature covers the uncompressed JSON plus a fixed suffix and is sent
                    // as the sign query parameter, while the body carries the gzipped bytes of the
                    // same JSON.
                    String sign = Encoder.encode(json + "YOUR_SIGN_SALT");
                    Logger.log(json);
                    byte[] bytes = json.getBytes("utf-8");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
                    GZIPOutputStream gos = new GZIPOutputStream(baos);
                    gos.write(bytes);
                    gos.flush();
                    // finish() writes the gzip trailer, so the byte array taken below holds a
                    // complete stream.
                    gos.finish();
                    gos.close();
                    byte[] content = baos.toByteArray();
                    HttpRequest request = HttpRequest.post("https://analytics.example/rtanalysis/dcdatacoll.do?sign=" + sign);
                    request.connectTimeout(30000);
                    request.readTimeout(30000);
                    request.send(content);
                    String res = request.body();
                    boolean success = false;
                    // Success needs a non-empty body that parses as JSON with code 0, and a
                    // missing code counts as -1. A body that is not JSON throws, which skips
                    // incrementUploadCount for this batch.
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject resObj = new JSONObject(res);
                        int code = resObj.optInt("code", -1);
                        if (code == 0) {
                            Logger.log("alldata success");
                            success = true;
                            // mark status success
                            session.logStore.markUploaded(list);
                        }
                    }
                    if (!success) {
                        Logger.log("responseBody: " + res);
                        Logger.log("alldata fail");
                    }
                    // The upload count is raised after a success as well; those rows are deleted
                    // on the next fetch anyway, because they are marked uploaded.
                    baos.close();
                    // increment upload count
                    session.logStore.incrementUploadCount(list);
                } catch (Exception e) {
                    Logger.log("alldata exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * Event-only variant with the same request and response handling, but the batch comes from
     * getEventLogs and the heartbeat is left alone.
     */
    public static void uploadEvents(final SessionInfo session) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Analytics.isEnabled()) {
                        return;
                    }
                    if (!NetUtils.isConnected(session.appContext)) {
                        return;
                    }
                    // The counter is cleared before the fetch, so events recorded from here on
                    // count towards the next event upload, even if this one fails or finds
                    // nothing.
                    session.logStore.resetEventCount();
                    List<LogModel> list = session.logStore.getEventLogs();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    ReqData data = new ReqData();
                    data.c = buildParams(session);
                    data.d = list;
                    String json = Analytics.gson.toJson(data);
                    String sign = Encoder.encode(json + "YOUR_SIGN_SALT");
                    Logger.log(json);
                    byte[] bytes = json.getBytes("utf-8");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
                    GZIPOutputStream gos = new GZIPOutputStream(baos);
                    gos.write(bytes);
                    gos.flush();
                    gos.finish();
                    gos.close();
                    byte[] content = baos.toByteArray();
                    HttpRequest request = HttpRequest.post("https://analytics.example/rtanalysis/dcdatacoll.do?sign=" + sign);
                    request.connectTimeout(30000);
                    request.readTimeout(30000);
                    request.send(content);
                    boolean success = false;
                    String res = request.body();
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject resObj = new JSONObject(res);
                        int code = resObj.optInt("code", -1);
                        if (code == 0) {
                            Logger.log("event success");
                            success = true;
                            // mark status success
                            session.logStore.markUploaded(list);
                        }
                    }
                    if (!success) {
                        Logger.log("event fail");
                    }
                    // increment upload count
                    session.logStore.incrementUploadCount(list);
                    baos.close();
                } catch (Exception e) {
                    Logger.log("event exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the device section sent as ReqData.c, and returns an empty map for a null session.
     * oudid, os, app, model and ck are always put; the other keys are added only when their
     * session value is non-empty.
     */
    private static Map<String, Object> buildParams(SessionInfo session) {
        Map<String, Object> params = new HashMap<>();
        if (session != null) {
            params.put("oudid", session.deviceId);
            params.put("os", session.platform);
            params.put("app", session.appKey);
            params.put("model", session.deviceModel);
            if (!TextUtils.isEmpty(session.carrier)) {
                params.put("dt", session.carrier);
            }
            if (!TextUtils.isEmpty(session.screenResolution)) {
                params.put("res", session.screenResolution);
            }
            params.put("ck", session.isTablet);
            if (!TextUtils.isEmpty(session.networkType)) {
                params.put("mac", session.networkType);
            }
            if (!TextUtils.isEmpty(session.connectionName)) {
                params.put("imei", session.connectionName);
            }
            if (!TextUtils.isEmpty(session.country)) {
                params.put("ct", session.country);
            }
            if (!TextUtils.isEmpty(session.language)) {
                params.put("la", session.language);
            }
        }
        return params;
    }
}
