package com.dratetia.support.clwebview;

/**
 * WebView 选项（setWebViewOption 调用带来的；当前无人读取其中的字段）
 */
public class CLWebViewOption {
}
