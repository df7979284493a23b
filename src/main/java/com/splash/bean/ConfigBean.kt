/*
 * Server config flags, all strings: the IM switch, the IM app key and the WeChat login switch.
 */
package com.splash.bean

class ConfigBean(val im_open: String = "", val im_appkey: String = "", val wx_login_open: String = "")
