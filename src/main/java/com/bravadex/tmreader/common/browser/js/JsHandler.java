package com.bravadex.tmreader.common.browser.js;

import org.json.JSONObject;

/**
 * 定义JsHandler接口，Handler处理Js请求,将Js Call请求传递给Handler处理
 */
public interface JsHandler {
    /**
     * 处理JS交互
     * @param params JS 调用的参数
     */
    boolean handle(JSONObject params);
}
