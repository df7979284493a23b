/*
 * Sends the SMS code and the login-style requests. requestSend shows the server message as a toast
 * and, on errcode 200, starts a countdown on the code button. requestLogin saves the token and the
 * raw reply, plus account and password when an account is given, then finishes the activity with
 * RESULT_OK and the shop id; any other code only shows errmsg.
 */
package com.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.base.bean.SendBean
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.login.bean.LoginBean
import com.utils.CountDownTimerUtils
import com.utils.PreferenceHelper
import com.utils.ProgressDialogHelper
import com.utils.ToastHelper
import com.yb2020.hmb.R

object LoginHelper {
    fun requestSend(activity: Activity, mobile: String, event: String, codeBtn: TextView) {
        ProgressDialogHelper.showProgressDialog(activity, "")

        val map = HashMap<String, String>()
        map.put("mobile", mobile)
        map.put("event", event)

        // HashMap<String, String> is accepted as Map<String, Any> because Kotlin's Map is
        // covariant in its values.
        HttpHelper.post(activity, activity.getString(R.string.home_url) + "api/sms/send", map, SendBean::class.java, object : INetListenner<IBaseModel> {
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                ToastHelper.shortToast(activity, result.errmsg)
                if (result.errcode == 200) {
                    CountDownTimerUtils(codeBtn, 1000 * 60, 1000).start()
                }
            }
        })
    }

    fun requestLogin(activity: Activity, path: String, map: HashMap<String, String>, account: String?) {
        ProgressDialogHelper.showProgressDialog(activity, "")

        HttpHelper.post(activity, activity.getString(R.string.home_url) + path, map, LoginBean::class.java, object : INetListenner<IBaseModel> {
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                if (result.errcode == 200) {
                    // A 200 reply is expected to carry a data object, parsed as LoginBean.
                    val bean = result.data as LoginBean
                    // account is null in the invite-code flow, which leaves any saved account and
                    // password as they are.
                    if (account != null) {
                        PreferenceHelper.getInstance(activity).setAccount(account)
                        PreferenceHelper.getInstance(activity).setPassword(bean.userinfo.password)
                    }
                    PreferenceHelper.getInstance(activity).setToken(bean.userinfo.token)
                    // Stores the whole raw JSON reply, not only the parsed bean.
                    PreferenceHelper.getInstance(activity).setUserInfo(result.text)

                    // The starting activity gets the shop id back in onActivityResult under
                    // shopId.
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("shopId", bean.userinfo.shop_id))
                    activity.finish()
                } else {
                    ToastHelper.shortToast(activity, result.errmsg)
                }
            }
        })
    }
}
