/*
 * Forwards each call on a client proxy to a server instance created once per proxy. Lifecycle
 * method names are refused, and other methods are looked up on the server class by name and
 * parameter types and invoked reflectively. Any failure is logged and replaced by a default value
 * for the return type.
 */
package com.dratetia.support.courier;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Client端接口调用代理，用于调用Server端同名的接口
final class CourierInvocationHandler implements InvocationHandler {

    private Object target = null;

    private Class serverClass;

    CourierInvocationHandler(Class serverClass) throws InstantiationException, IllegalAccessException {
        this.serverClass = serverClass;
        // create a new instance that service class point
        try {
            // Needs an accessible no-argument constructor; failures are logged and rethrown, so
            // getService returns null instead of a proxy.
            target = serverClass.newInstance();
        } catch (InstantiationException e) {
            Logger.error("instantiate class " + serverClass.getSimpleName() + " failed!");
            throw e;
        } catch (IllegalAccessException e) {
            Logger.error("no access to instantiate class " + serverClass.getSimpleName());
            throw e;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            String methodName = method.getName();
            // These four names are reserved for Courier's own calls; a client calling them only
            // gets an error log and the default value.
            if (TextUtils.equals(methodName, "onApplication")) {
                Logger.error("init() is called only by CLCourier automatically, do not call it by yourself!");
                return defaultReturnValue(method);
            } else if (TextUtils.equals(methodName, "onAppStart")) {
                Logger.error("onAppStart() is called only by CLCourier automatically, do not call it by yourself!");
                return defaultReturnValue(method);
            } else if (TextUtils.equals(methodName, "onAppExit")) {
                Logger.error("onAppExit() is called only by CLCourier automatically, do not call it by yourself!");
                return defaultReturnValue(method);
            } else if (TextUtils.equals(methodName, "handleScheme")) {
                Logger.error("handleScheme() is called only by CLCourier with handleSchemeByOtherModule(), do not call it by yourself!");
                return defaultReturnValue(method);
            } else {
                // getMethod finds only public methods, so the server class need not implement the
                // client interface, only declare public methods with matching signatures. Calls to
                // equals, hashCode and toString on the proxy also land here and run on the server
                // instance.
                Method targetMethod = serverClass.getMethod(method.getName(), method.getParameterTypes());
                return targetMethod.invoke(target, args);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.error("Cannot invoke corresponding method of implementation! please check it out!");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("Cannot invoke method!");
            e.printStackTrace();
        }
        return defaultReturnValue(method);
    }

    /**
     * Primitive return types need a non-null value because the proxy cannot unbox null; reference
     * types get null.
     */
    private Object defaultReturnValue(Method method) {
        Class returnType = method.getReturnType();
        if (!returnType.isPrimitive()) {
            return null;
        } else {
            // base数据类型返回初始值
            if (returnType.isAssignableFrom(boolean.class)) {
                return false;
            } else if (returnType.isAssignableFrom(char.class)) {
                return (char) 0;
            } else if (returnType.isAssignableFrom(byte.class)) {
                return (byte) 0;
            } else if (returnType.isAssignableFrom(short.class)) {
                return (short) 0;
            } else if (returnType.isAssignableFrom(int.class)) {
                return 0;
            } else if (returnType.isAssignableFrom(long.class)) {
                return 0L;
            } else if (returnType.isAssignableFrom(float.class)) {
                return (float) 0.0;
            } else if (returnType.isAssignableFrom(double.class)) {
                return 0.0;
            }
        }
        // void counts as primitive but matches no branch above, so it ends here with null.
        return null;
    }
}
