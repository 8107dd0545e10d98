/*
 * Holds the login session in memory as one shared instance whose public fields any caller reads
 * and writes directly; nothing here validates, persists or clears them.
 */
package com.belmenex.bookchildrensapp.config;

import com.common.commontool.update.UpdateInfo;

/**
 * 用户登录会话信息（内存单例），登录、心跳、首页和搜索共用
 */
public final class UserSession {

    private static UserSession instance = null;

    /**
     * Creates the instance on the first call, checking again inside the class lock so that two
     * threads racing here do not both construct one; every later call returns the same object.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /** AAA服务器地址与端口 */
    public String host = null;
    public String port = null;
    public String password = null;
    public String dataVersion = null;
    public String submitCategoryCode = null;
    public String functionCategoryCode = null;

    /** 登录结果 */
    public String userId = null;
    /**
     * BookSecondActivity puts this value into the usertoken parameter of every book-list request.
     */
    public String userToken = null;
    public String serverUserId = null;
    public String cpspId = null;
    public String epgHeartTime = null;
    public String epgHeartUrl = null;
    public String epgOfflineUrl = null;
    public String tokenExpireTime = null;
    public String tokenUpdateUrl = null;
    public String upgradeDomain = null;
    public String programListUrl = null;

    /** 心跳间隔（秒），为空时使用默认值 */
    public String heartbeatTimeout = null;
    public String maxHeartbeatTimeout = null;

    public UpdateInfo updateInfo = null;
    public String qrPath = null;
    public String[] hotWords = null;
}
