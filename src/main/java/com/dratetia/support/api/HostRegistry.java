package com.dratetia.support.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Host 配置及按后缀解析得到的地址的映射
 */
class HostRegistry {

    /**
     * key: host value: HostConfig
     */
    static final Map<String, HostConfig> hostConfigs = new HashMap<>();

    /**
     * key: hostSuffix value: include resolved host and scheme
     */
    static final Map<String, HttpUrl> resolvedUrls = new HashMap<>();

}
