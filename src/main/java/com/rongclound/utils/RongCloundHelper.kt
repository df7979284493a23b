/*
 * Fetches an IM token for an app key and connects the Rong IM client with it. requestGetToken
 * posts the key to api/im/gettoken under home_url and asks HttpHelper to parse the data as
 * IMTokenBean. On errcode 200 the listener connects; on any other code it logs errmsg.
 */
package com.rongclound.utils

import android.content.Context
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.utils.LogHelper
import com.yb2020.hmb.R
import io.rong.imlib.RongIMClient

class IMTokenBean(val token: String = "")

object RongCloundHelper {
    fun requestGetToken(context: Context, appKey: String) {
        val map = HashMap<String, String>()
        map.put("appkey", appKey)
        HttpHelper.post(context, context.getString(R.string.home_url) + "api/im/gettoken", map, IMTokenBean::class.java, object : INetListenner<IBaseModel> {
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                if (result.errcode == 200) {
                    // The cast holds because IMTokenBean is the class handed to HttpHelper.post.
                    // The connect callback only logs its outcome under the tag im.
                    RongIMClient.connect((result.data as IMTokenBean).token) {
                        LogHelper.i("im", "connect=" + it)
                    }
                } else {
                    LogHelper.i("im", "gettoken: " + result.errmsg)
                }
            }
        })
    }
}
