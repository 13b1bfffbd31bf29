/*
 * Picks the base URL for every API call from the runtime environment. The match is exact and
 * case-sensitive, so any value other than development or test, such as "staging" or "Test", goes
 * to the online host.
 */
package com.tallevex.http;

import com.tallevex.Constant;
import com.tallevex.TallevexApp;

/**
 * 网络请求地址管理
 */
public class HostManager {

    /** 正式环境 */
    private static final String HOST_ONLINE = "https://api.example";

    /** 开发环境 */
    private static final String HOST_DEV = "http://127.0.0.1:18080";

    /** 测试环境 */
    private static final String HOST_TEST = "https://api-test.example";


    /**
     * 根据不同环境获取不用的请求地址
     */
    public static String getHost() {
        String host;
        switch (TallevexApp.getEnvironment()) {
            case Constant.Environment.DEVELOPMENT:
                host = HOST_DEV;
                break;

            case Constant.Environment.TEST:
                host = HOST_TEST;
                break;

            default:
                host = HOST_ONLINE;
                break;
        }
        return host;
    }
}
