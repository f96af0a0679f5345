/*
 * Holds one server-announced release; isValid requires URL, version and description all to be
 * non-empty before the release is offered or downloaded.
 */
package com.bravadex.tmreader.business.update;

import android.text.TextUtils;

/**
 * 应用更新信息
 */
public class UpdateInfo {

    /**
     * 新版本安装包下载地址
     */
    public String url;

    /**
     * 新版本号
     */
    public String version;

    /**
     * 新版本描述
     */
    public String desc;

    public boolean isValid() {
        return !TextUtils.isEmpty(url) &&
                !TextUtils.isEmpty(version) &&
                !TextUtils.isEmpty(desc);
    }
}
