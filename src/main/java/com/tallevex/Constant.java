package com.tallevex;

/**
 * 应用的通用常量
 */
public class Constant {
    /**
     * 应用环境
     */
    public static final class Environment {
        /** 开发环境 */
        public static final String DEVELOPMENT = "development";
        /** 测试环境 */
        public static final String TEST = "test";
        /** 正式环境 */
        public static final String ONLINE = "online";
    }
}
