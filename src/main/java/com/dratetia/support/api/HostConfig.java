package com.dratetia.support.api;

/**
 * Host配置
 */
class HostConfig {
    /**
     * hostSuffix
     */
    String hostSuffix;
    /**
     * host
     */
    String host;
    /**
     * 需要系统参数
     */
    boolean needSystemParam;
    /**
     * 直接定义签名类型
     */
    int signMethod;
}
