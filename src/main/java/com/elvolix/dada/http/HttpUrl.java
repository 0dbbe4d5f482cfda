/*
 * Holds WeChat OAuth URL prefixes that end in '=', so the caller appends a code or an access
 * token. The app id and secret are read from Constants once, when the class initializes.
 */
package com.elvolix.dada.http;

import com.elvolix.dada.common.Constants;

public class HttpUrl {

    public static String WEIXIN_GET_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?"
            + "appid=" + Constants.WEIXIN_APP_ID
            + "&secret=" + Constants.WEIXIN_APP_SECRET
            + "&code=";

    public static String WEIXIN_GET_USERINFO = "https://api.weixin.qq.com/sns/userinfo?access_token=";
}
