package com.elvolix.dada.common;

/**
 * WeChat sign-in keys: placeholders, the WeChat service is a stand-in here.
 */
public class Constants {

    public static String WEIXIN_APP_ID = "wx_app_id";
    public static String WEIXIN_APP_SECRET = "wx_app_secret";
}
