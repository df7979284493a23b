/*
 * Carries one authtoken string, which stays empty unless a value is passed in.
 */
package com.login.bean

class WeChatLoginBean(val authtoken: String = "")
