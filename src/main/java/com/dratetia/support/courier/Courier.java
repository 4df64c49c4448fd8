/*
 * Central registry for module services and activity routes. init stores app details in AppInfo,
 * then loads each module's index class by name so that its static block registers servers and
 * routes here, then calls onApplication on every registered server except "app". getService hands
 * out a cached dynamic proxy per client interface, which forwards calls to a new instance of the
 * server class. navigate turns a request into an explicit Intent through a route found by name, by
 * clcourier URI, or by group and path.
 */
package com.dratetia.support.courier;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.support.courier.annotation.CourierInject;
import com.dratetia.support.courier.api.CourierClient;
import com.dratetia.support.courier.api.CourierServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Courier {

    private static Courier INSTANCE = new Courier();

    private final Map<String, CourierServer> servers = new ConcurrentHashMap<>();

    /**
     * One proxy per client interface, created on the first getService call and reused afterwards.
     */
    private final Map<Class, CourierClient> proxies = new ConcurrentHashMap<>();

    private final List<Route> routes = new ArrayList<>();

    private final Map<String, List<Route>> routesByGroup = new HashMap<>();

    /**
     * Keyed by each route's class name, so a request name must be the full activity class name to
     * match here.
     */
    private final Map<String, Route> routesByName = new HashMap<>();

    private AppInfo appInfo = new AppInfo();

    private Courier() {
    }

    public static Courier getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before getService or navigate, because servers and routes exist only after the
     * module index classes are loaded. A second call keeps the first AppInfo values but calls
     * onApplication on each server again.
     */
    public void init(Application application, String[] modules) {
        appInfo.setApplication(application);
        appInfo.setContext(application.getApplicationContext());
        appInfo.setAppName(readAppIdentity(application));
        appInfo.setPackageName(application.getPackageName());
        appInfo.setAppVersion(readVersionCode(application));
        loadModuleIndexes(modules);
    }

    /**
     * Returns "" when the package cannot be found, has no meta-data or lacks the
     * application_identity key.
     */
    private String readAppIdentity(Application application) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null)
                return "";
            if (applicationInfo.metaData.containsKey("application_identity")) {
                return applicationInfo.metaData.getString("application_identity");
            } else
                return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("cannot get application name!");
        }
        return "";
    }

    private int readVersionCode(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("cannot get version code!");
        }
        return 0;
    }

    /**
     * The first pass loads every index class before the second pass calls any onApplication, so
     * each server is already registered when start-up code runs. Example: module "clfeedback"
     * loads ClfeedbackCourierIndex.
     */
    private void loadModuleIndexes(String[] modules) {
        for (String module : modules) {
            try {
                Class.forName("com.dratetia.support.courier." + capitalize(module) + "CourierIndex");
            } catch (ClassNotFoundException e) {
                Logger.error("cannot find class com.dratetia.support.courier." + capitalize(module) + "CourierIndex");
            }
        }
        for (String module : modules) {
            try {
                // The "app" module only registers a server and never gets onApplication; a failure
                // in one module is logged without stopping the others.
                if (!TextUtils.equals(module, "app")) {
                    if (!servers.containsKey(module)) {
                        Logger.warn("cannot find server of module: " + module);
                    } else {
                        servers.get(module).onApplication(module);
                    }
                }
            } catch (Exception e) {
                Logger.error("init module " + module + " failed!");
                e.printStackTrace();
            }
        }
    }

    // 获取服务
    public <T extends CourierClient> T getService(Class<T> clazz) {
        try {
            if (proxies.containsKey(clazz)) {
                return (T) proxies.get(clazz);
            } else {
                // For an interface without @CourierInject, getAnnotation returns null and the
                // resulting exception ends in the last catch, so null is returned.
                String nickName = clazz.getAnnotation(CourierInject.class).value();
                if (!servers.containsKey(nickName)) {
                    Logger.error("cannot find implementation with nick name: " + nickName + ". forget add module key when initialize CLCourier?");
                    return null;
                } else {
                    // The proxy wraps a fresh instance of the registered server's class, so state
                    // in the registered instance is not shared with it.
                    T proxy = (T) createProxy(clazz, servers.get(nickName).getClass());
                    proxies.put(clazz, proxy);
                    return proxy;
                }
            }
        } catch (ClassCastException e) {
            Logger.error("cannot create proxy!");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Logger.error("cannot find class with nick name: " + servers);
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("cannot create proxy!");
            e.printStackTrace();
        }
        return null;
    }

    // 路由
    public boolean navigate(Context context, @NonNull CourierRequest request) {
        // Returns false without starting anything when no route matches or the route's class does
        // not resolve to an activity.
        Intent intent = buildIntent(context, findRoute(request), request);
        if (intent != null) {
            context.startActivity(intent, request.getOptions());
            return true;
        } else
            return false;
    }

    @Nullable
    private Intent buildIntent(Context context, @Nullable Route route, @NonNull CourierRequest request) {
        if (route == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, route.getClassName());
        // check whether the activity exists
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // replaces any other flags on this new intent.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Nullable
    private Route findRoute(CourierRequest request) {
        // 根据路由名称寻找Route
        if (!TextUtils.isEmpty(request.getName()) && routesByName.containsKey(request.getName())) {
            return routesByName.get(request.getName());
        }

        if (request.getUri() != null && TextUtils.equals(request.getUri().getScheme(), "clcourier")) {
            Uri uri = request.getUri();
            request.setGroup(uri.getHost());
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                request.setPath(path.startsWith("/") ? path.substring(1) : path);
            }

            Bundle bundle = request.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
            request.setExtras(bundle);
        }
        // Each pass repeats the same group lookup. The result is null when no routes exist or the
        // group is unknown, the group's first registered route when the path is empty, and
        // otherwise the first route of that group with an equal path.
        for (Route route : routes) {
            if (routesByGroup.containsKey(request.getGroup())) {
                List<Route> routesOfGroup = routesByGroup.get(request.getGroup());
                if (!TextUtils.isEmpty(request.getPath())) {
                    for (Route r : routesOfGroup) {
                        if (TextUtils.equals(r.getPath(), request.getPath())) {
                            return r;
                        }
                    }
                } else {
                    return routesOfGroup.get(0);
                }
            }
        }
        return null;
    }

    /**
     * The proxy implements only the client interface. Creating the handler instantiates the server
     * class, and its failures propagate to getService.
     */
    private CourierClient createProxy(Class serviceClass, Class implClass) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return (CourierClient) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass}, new CourierInvocationHandler(implClass));
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    void registerServer(String nickname, CourierServer server) {
        servers.put(nickname, server);
    }

    /**
     * Routes without a group stay in the list but can only be found by name. A later route with
     * the same class name replaces the earlier one in the name map.
     */
    void registerRoute(Route route) {
        routes.add(route);
        if (!TextUtils.isEmpty(route.getGroup())) {
            if (!routesByGroup.containsKey(route.getGroup())) {
                routesByGroup.put(route.getGroup(), new ArrayList<Route>());
            }
            routesByGroup.get(route.getGroup()).add(route);
        }
        if (!TextUtils.isEmpty(route.getClassName())) {
            routesByName.put(route.getClassName(), route);
        }
    }

    /**
     * Upper-cases only an ASCII lowercase first letter by subtracting 32, so "app" becomes "App";
     * other input is returned unchanged.
     */
    private String capitalize(String input) {
        char[] c = input.toCharArray();
        if (c[0] >= 'a' && c[0] <= 'z') {
            c[0] -= 'a' - 'A';
            input = String.valueOf(c);
        }
        return input;
    }
}
