/*
 * Login reply data holding userinfo with token, shop_id and password.
 */
package com.login.bean

class LoginBean(val userinfo: UserInfo = UserInfo()) {
    class UserInfo(val token: String = "", val shop_id: String = "", val password: String = "")
}
