package com.welbedex.center.util;

/**
 * @Description 状态码
 */
public class StatusCode {
    // 文件已存在
    public static final String ERROR_FILE_EXIST = "100";

    // 下载地址错误
    public static final String ERROR_URL = "101";

    // 空间不够
    public static final String ERROR_NOMEMORY = "102";

    // 下载中断
    public static final String ERROR_DOWNLOAD_INTERRUPT = "103";
}
