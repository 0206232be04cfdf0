package com.welrolio.groupforpad.activity;

/**
 * 
 * Settings class for the application.
 * 
 * 这里设置启动模式、程序属于开发模式调试
 *
 */
public class GroupPurchaseSettings {

    /**
     * Debug flag for the application.
     */
    public static final boolean DEBUG = true ;

    /**
     * Location debug flag for the application. Note that this flag has no effect when
     * {@link GroupPurchaseSettings#DEBUG} is set to <code>false</code>.
     * 定位获取启动 调试模式
     */
    public static final boolean LOCATION_DEBUG = DEBUG && true;
    
    /**
     * Parser debug flag for the application. Note that this flag has no effect when
     * {@link GroupPurchaseSettings#DEBUG} is set to <code>false</code>.
     * 异常调试
     */
    public static final boolean PARSER_DEBUG = DEBUG && true ;
    
}
