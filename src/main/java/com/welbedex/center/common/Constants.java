/*
 * Holds app-wide configuration: the choice of server base address, request endpoint addresses,
 * HTTP method names, timeouts and several mutable global flags. Each endpoint address is built by
 * appending a service query to the base address returned by getBaseUrl.
 */
package com.welbedex.center.common;

import java.util.HashMap;

public class Constants {

    public static final String VERSION_NAME = "";//暂留
    //接口版本
    public static final String VER  = "";//暂留

    
    public static final String BASE_URL = "http://api.center.example/v1/";
    public static final String BASE_TEST_URL = "http://api.center.lan.example/v1/";

	// 0 和 1 使用测试域名，其他值使用正式域名
	public static int sHostType = 0;
    /**
     * Host types 0 and 1 select the test address and any other value selects the production one;
     * for example, 2 gives BASE_URL and the default 0 gives BASE_TEST_URL.
     */
    public static String getBaseUrl() {
		if (sHostType == 0 || sHostType == 1) {
			return BASE_TEST_URL;
		} else {
			return BASE_URL;
		}
	}
    
	/**
	 * 字符转换为字节时是否压缩
	 */
	public static boolean isGzip = true;


	public static boolean isFirst = true;
	/**
	 * 是否停止网络请求
	 */
	public static boolean IS_STOP_REQUEST = false;
    public static final int    CONNECTION_COUNT   = 3;
    public static final String ERROR_MESSAGE      = "请求网络失败，请检查网络设置";
	public static String LOADING_CONTENTS = "加载中，请稍候...";


	public static HashMap<String, String> LOADING_CONTENT_MAP = new HashMap<String, String>();

	// 连接和读取超时时间
    public static final int CONNECTION_SHORT_TIMEOUT = 5 * 1000;
    public static final int READ_SHORT_TIMEOUT       = 5 * 1000;

    // GET请求和POST请求
    public static final String HTTP_POST           = "POST";
    public static final String HTTP_GET            = "GET";

    /**
     * These final fields are computed once, when the class is initialised, from the value
     * sHostType has at that moment. Changing sHostType afterwards affects only later getBaseUrl
     * calls, not these addresses.
     */
    public static final String BANNER_URL =  getBaseUrl() + "?service=Home.imageBanner";
    
    public static final String RECOMMEND_LIST_URL = getBaseUrl()+ "?service=Home.appList";
    
    public static final String APP_DETAIL_URL=getBaseUrl()+ "?service=App.details";
    
    public static final String NEWS_LIST_URL=getBaseUrl()+ "?service=News.newsList";
    
    public static final String NEWS_DETAIL_URL=getBaseUrl()+ "?service=News.details";
    
    public static final String SCAN_PAGE_VIEW_URL=getBaseUrl()+ "?service=Stat.pageViews";
    
    public static final String BEHAVIOR_STATISTICS_URL =getBaseUrl()+ "?service=Stat.userBehavior";
	  
    public static final String BANNER_STATISTICS_URL =getBaseUrl()+ "?service=Stat.banners";
    
    public static final String GET_GIFT_URL =getBaseUrl()+ "?service=Gift.getGift";
    


    // 网络加载标识
    public static boolean IS_REFRESH = false;
}
