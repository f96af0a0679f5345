package com.bravadex.tmreader.common.account;

/**
 * <p>
 *     账号数据存储提供器，提供了获取、更新和判断账号数据是否存在的功能。
 * </p>
 * <p>
 *     通过此提供器获取、更新和判断账号数据是否存在。
 * </p>
 *
 */
interface AccountProvider {

    /**
     * 保存Account对象中的账户信息。
     *
     * @param account
     *          包含用户账户信息的Account对象。
     */
    public void saveAccount(Account account);

    /**
     * 根据属性名获取属性值
     *
     * @param itemName
     *          属性名
     * @return
     *          属性值
     */
    public String getAccountValue(String itemName);

    /**
     * 应用是否包含用户的账户信息
     *
     * @return
     *          true：存在用户账户；false：不存在用户账户
     */
    public boolean hasAccount();
}
