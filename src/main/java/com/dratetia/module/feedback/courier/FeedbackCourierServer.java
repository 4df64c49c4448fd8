/*
 * Module entry point exported to Courier under "clfeedback". onApplication fills the static
 * FeedbackConfig fields: the channel from device info, the environment from the main app's
 * AppCourierClient, and a numeric product code chosen from the build flavor, or from the package
 * name when there is no flavor. The remaining methods only forward to the scheme handler and to
 * the activity starters. Because the config fields are static, each call to onApplication
 * overwrites them for the whole process.
 */
package com.dratetia.module.feedback.courier;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.module.feedback.FeedbackActivity;
import com.dratetia.module.feedback.FeedbackConfig;
import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.module.feedback.FeedbackSchemeHandler;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.api.CourierServer;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.utils.DeviceInfo;

import java.util.HashMap;

@CourierExported("clfeedback")
public class FeedbackCourierServer implements CourierServer {
    /**
     * Empty hook; nothing happens on app start.
     */
    public void onAppStart() {

    }

    /**
     * Empty hook; nothing happens on app exit.
     */
    public void onAppExit() {

    }

    @Override
    public void onApplication(String module) {
        // The channel is stored before the client lookup, so it is kept even when the method
        // returns early below. Courier hands over the module's name, not the app's channel.
        FeedbackConfig.channel = DeviceInfo.getChannel(Courier.getInstance().getAppInfo().getContext()); //初始化config参数

        // Without this client, env and product keep whatever values they held before this call.
        AppCourierClient client = Courier.getInstance()
                .getService(AppCourierClient.class);
        if (client == null) {
            Logger.debug("cannot get proxy of main project, init module Feedback failed!");
            return;
        }
        // Test is checked first, so a client reporting both test and pre-publish gets env 2;
        // pre-publish alone gives 1 and neither gives 0.
        if(client.isTestEvn()){
            FeedbackConfig.env = 2;
        }else if(client.isPrePublishEvn()){
            FeedbackConfig.env = 1;
        }else{
            FeedbackConfig.env = 0;
        }

        // A non-empty flavor always wins: the package name is read only when the flavor is null or
        // empty.
        String flavor = Courier.getInstance().getAppInfo().getFlavor();
        if (!TextUtils.isEmpty(flavor)) {
            // The String switch is case-sensitive, so a flavor must match a case exactly, for
            // example "DrivingTest" gives 3 but "drivingtest" falls to the default. Both tables
            // use each code from 1 to 27 once and list matching products in the same order, so a
            // new product needs an entry in both.
            switch (flavor) {
                case "QueryViolations":
                    FeedbackConfig.product = 1;
                    break;
                case "Dratetia":
                    FeedbackConfig.product = 2;
                    break;
                case "DrivingTest":
                    FeedbackConfig.product = 3;
                    break;
                case "drivingExam":
                    FeedbackConfig.product = 6;
                    break;
                case "SuperCoach":
                    FeedbackConfig.product = 4;
                    break;
                case "DrateTiaHeadLine":
                    FeedbackConfig.product = 5;
                    break;
                // The package-name table below maps its counterpart to 7 as well.
                case "TZBaohb":
                    FeedbackConfig.product = 7;
                    break;
                case "TZBaofn":
                    FeedbackConfig.product = 16;
                    break;
                case "NewEnergyCar":
                    FeedbackConfig.product = 8;
                    break;
                case "FreeDuoBao":
                    FeedbackConfig.product = 9;
                    break;
                case "FKBiao":
                    FeedbackConfig.product = 10;
                    break;
                case "TZBao":
                    FeedbackConfig.product = 11;
                    break;
                case "BDXiao":
                    FeedbackConfig.product = 12;
                    break;
                case "FKMao":
                    FeedbackConfig.product = 13;
                    break;
                case "KXShuzi":
                    FeedbackConfig.product = 14;
                    break;
                case "Shuzlxx":
                    FeedbackConfig.product = 15;
                    break;
                case "TZBaofn2":
                    FeedbackConfig.product = 17;
                    break;
                case "KPintu":
                    FeedbackConfig.product = 18;
                    break;
                case "TZBaofn3":
                    FeedbackConfig.product = 19;
                    break;
                case "KPintu2":
                    FeedbackConfig.product = 20;
                    break;
                case "KXShuzi2":
                    FeedbackConfig.product = 21;
                    break;
                case "KPintu3":
                    FeedbackConfig.product = 22;
                    break;
                case "CyBao":
                    FeedbackConfig.product = 23;
                    break;
                case "PPintu":
                    FeedbackConfig.product = 24;
                    break;
                case "FKCat":
                    FeedbackConfig.product = 25;
                    break;
                case "QMFruit":
                    FeedbackConfig.product = 26;
                    break;
                case "YYLaJi":
                    FeedbackConfig.product = 27;
                    break;
                // An unrecognised flavor gets 11 without the package name being consulted, so a
                // known package built with an unknown flavor still reports 11.
                default:
                    FeedbackConfig.product = 11;
                    break;
            }
        } else {
            // The package name must be non-null here, because a switch on a null String throws
            // NullPointerException.
            switch (Courier.getInstance().getAppInfo().getPackageName()) {
                case "cn.branonex.wzsearch":
                    FeedbackConfig.product = 1;
                    break;
                case "cn.branonex.dratetia":
                    FeedbackConfig.product = 2;
                    break;
                case "cn.branonex.drivingtest":
                    FeedbackConfig.product = 3;
                    break;
                case "cn.branonex.drivingexam":
                    FeedbackConfig.product = 6;
                    break;
                case "com.fzcx.supercoach.assistant":
                    FeedbackConfig.product = 4;
                    break;
                case "cn.branonex.news":
                    FeedbackConfig.product = 5;
                    break;
                case "cn.branonex.qingmang":
                    FeedbackConfig.product = 7;
                    break;
                case "cn.branonex.qingmang.m":
                    FeedbackConfig.product = 16;
                    break;
                case "cn.branonex.newenergycar":
                    FeedbackConfig.product = 8;
                    break;
                case "com.tormeren.duobao":
                    FeedbackConfig.product = 9;
                    break;
                case "com.tormeren.fkbbb":
                    FeedbackConfig.product = 10;
                    break;
                case "com.tormeren.tzbwz":
                    FeedbackConfig.product = 11;
                    break;
                case "com.tormeren.bdxxx":
                    FeedbackConfig.product = 12;
                    break;
                case "com.tormeren.fkjsm":
                    FeedbackConfig.product = 13;
                    break;
                case "com.tormeren.kxszjl":
                    FeedbackConfig.product = 14;
                    break;
                case "cn.branonex.transfer":
                    FeedbackConfig.product = 15;
                    break;
                case "cn.branonex.litetransfer":
                    FeedbackConfig.product = 17;
                    break;
                case "cn.branonex.kkppl":
                    FeedbackConfig.product = 18;
                    break;
                case "cn.branonex.funiu":
                    FeedbackConfig.product = 19;
                    break;
                case "cn.branonex.kkppl2":
                    FeedbackConfig.product = 20;
                    break;
                case "com.tormeren.kxszjl2":
                    FeedbackConfig.product = 21;
                    break;
                case "cn.branonex.kkppl3":
                    FeedbackConfig.product = 22;
                    break;
                case "com.tormeren.cybwz":
                    FeedbackConfig.product = 23;
                    break;
                case "com.tormeren.ppppl":
                    FeedbackConfig.product = 24;
                    break;
                case "com.tormeren.fkmao":
                    FeedbackConfig.product = 25;
                    break;
                case "com.tormeren.qmcsg":
                    FeedbackConfig.product = 26;
                    break;
                case "com.tormeren.yylaji":
                    FeedbackConfig.product = 27;
                    break;
                // An unknown package also gets product 11, so an unrecognised app cannot be told
                // apart from the "com.tormeren.tzbwz" package.
                default:
                    FeedbackConfig.product = 11;
                    break;
            }
        }
    }

    public boolean handleScheme(Context context, Uri uri) {
        // Returns the handler's result unchanged, so callers learn whether it accepted the uri.
        return FeedbackSchemeHandler.handle(context, uri);
    }

    public void enterFeedbackActivity(Context context) {
        // Opens the main feedback screen from the given context.
        FeedbackActivity.start(context);
    }

    public void enterFillFeedbackActivity(Context context, String categoryId, String title,
                                          HashMap<String, String> extras) {
        // Passes the category id, title and extras straight to the fill-in screen's starter
        // without checking them.
        FillFeedbackActivity.start(context, categoryId, title, extras);
    }
}
