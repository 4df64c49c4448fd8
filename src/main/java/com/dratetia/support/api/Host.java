package com.dratetia.support.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义接口服务的host
 * <p/>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Host {
    /**
     * Required. It is also the fallback when the environment's host is empty.
     */
    String productionHost();

    String testHost() default "";

    /**
     * Used when environment is 2; testHost is used when it is 1.
     */
    String devHost() default "";

    /**
     * 域名后缀, 组成的host为 serviceHost + "." + hostSuffix
     *
     * @return 可为空
     */
    String hostSuffix() default "";


    /**
     * 签名方式, -1 表示不签名
     * signMethod=1 generateDratetiaSign
     * signMethod=2 generateQueryViolationsSign（附加GET参数appid=1）
     * signMethod=3 generateCommonSign
     * signMethod=4 generateTokenSign
     * signMethod=5 generateCommonSign（参数末尾不追加&）
     * signMethod=6 generateDrivingTestSign
     */
    int signMethod() default -1;

    /**
     * 是否添加系统参数
     */
    boolean needSystemParam() default true;

}
