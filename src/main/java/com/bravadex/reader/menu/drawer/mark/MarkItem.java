package com.bravadex.reader.menu.drawer.mark;

/**
 * 书签和笔记的抽象.
 */
public interface MarkItem {

    /** 视图类型. */
    int getViewType();

    /**
     * 获取父级ID.
     *
     * @return 父级ID.
     */
    int getParentId();

    /**
     * 获取分组ID.
     *
     * @return 分组ID.
     */
    int getGroupId();

    /**
     * 获取层级.
     *
     * @return 层级.
     */
    int getLevel();

    /**
     * 获取父级名称.
     *
     * @return 父级名称.
     */
    String getParentTitle();

    /**
     * 获取名称.
     */
    String getTitle();

    /**
     * Groups return 0.
     */
    int getSortOrder();

    /**
     * 获取章节ID.
     */
    String getChapterId();

    /**
     * 获取过滤类型.
     */
    int getFilterType();

    int getOffsetType();

    int getPercent();

    /**
     * 获取更新时间.
     */
    long getUpdateTime();

    /**
     * 获取关联的值.
     *
     * @return 值.
     */
    <T> T getValue();

}
