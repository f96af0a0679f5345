/*
 * Directory kinds that PathManager turns into paths. Each constant holds a relative path and two
 * flags: whether it goes under a per-user folder, and whether it lives in the app's private files
 * directory.
 */
package com.bravadex.tmreader.common.stroage;

public enum DirTypeImpl implements PathManager.PathSpec {

    /**
     * 阅读器工作根路径
     */
    WORK_ROOT("/tmreader", false, false),

    /**
     * 用户数据根路径
     */
    USER_DATA("/data", true, false),

    /**
     * 默认下载路径
     */
    IDST_DOWNLOAD("/idst", false, true),

    /**
     * 默认备份路径
     */
    IDST_BACKUP("/idstbackup", false, true),

    /**
     * Logcat存储路径
     */
    LOGCAT_OUTPUT("/logcat", false, false),

    /**
     * 数据缓存目录
     **/
    PLAY_CACHE("/.playCache", false, false);;

    private String mPath;
    private boolean isUser;
    private boolean isPrivate;

    DirTypeImpl(String path, boolean isUser, boolean isPrivate) {
        this.mPath = path;
        this.isUser = isUser;
        this.isPrivate = isPrivate;
    }

    /**
     * Every constant returns WORK_ROOT's path, so all non-private kinds share the "/tmreader" work
     * root.
     */
    @Override
    public String getWorkRootPath() {
        return WORK_ROOT.mPath;
    }

    /**
     * The key is the ordinal, so reordering constants changes which custom root each one maps to.
     */
    @Override
    public int getKey() {
        return ordinal();
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public boolean isUser() {
        return isUser;
    }

    @Override
    public boolean isPrivate() {
        return isPrivate;
    }
}
