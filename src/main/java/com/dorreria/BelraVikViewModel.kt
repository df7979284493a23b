/*
 * Sends the video, payment and order requests and publishes each reply on its own LiveData. Every
 * request method builds a form map and goes through post, which shows the optional progress
 * dialog, calls HttpHelper.post with home_url plus the path, hides the dialog when the reply comes
 * back and hands the HttpResult on for posting. Callers observe the matching Result getter, where
 * data holds the parsed bean, an ArrayList of beans, or null.
 */
package com.dorreria

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.belravik.bean.VideoBean
import com.belravik.bean.VideoOrderBean
import com.belravik.bean.VideoOrderInfoBean
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.pay.bean.CommonPaybean
import com.utils.ProgressDialogHelper
import com.yb2020.hmb.R

class BelraVikViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * LiveData keeps the latest reply, so an observer that subscribes later still receives the
     * last result.
     */
    private val videoLiveData = MediatorLiveData<HttpResult<*>>()
    private val videoPayLiveData = MediatorLiveData<HttpResult<*>>()
    private val videoOrderLiveData = MediatorLiveData<HttpResult<Any?>>()
    private val videoOrderInfoLiveData = MediatorLiveData<HttpResult<*>>()
    private val videoOrderPayLiveData = MediatorLiveData<HttpResult<*>>()
    private val videoOrderDelLiveData = MediatorLiveData<HttpResult<*>>()

    fun requestVideo(context: Context?, showProgressDialog: Boolean = true) {
        post(context, "api/video/index", HashMap(), VideoBean::class.java, showProgressDialog) {
            videoLiveData.postValue(it)
        }
    }

    fun requestVideoPay(context: Context?, id: String, num: String, account: String, payType: String,
                        isDeduction: String, remarks: String, showProgressDialog: Boolean = true) {
        // Same form as requestVideoOrderPay, sent to api/video/pay; data parses as CommonPaybean.
        post(context, "api/video/pay", payParams(id, num, account, payType, isDeduction, remarks),
                CommonPaybean::class.java, showProgressDialog) {
            videoPayLiveData.postValue(it)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun requestVideoOrder(context: Context?, page: String, pageSize: String, status: String,
                          showProgressDialog: Boolean = true) {
        // HttpHelper sends these as URL-encoded pairs such as page=1&pagesize=10&status=0, in
        // HashMap order.
        val map: MutableMap<String, Any> = HashMap()
        map["page"] = page
        map["pagesize"] = pageSize
        map["status"] = status
        post(context, "api/video/orders", map, VideoOrderBean::class.java, showProgressDialog) {
            // The cast only changes the static type; when the server sends data as an array, data
            // is an ArrayList of VideoOrderBean.
            videoOrderLiveData.postValue(it as HttpResult<Any?>)
        }
    }

    fun requestVideoOrderInfo(context: Context?, id: String, showProgressDialog: Boolean = true) {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        post(context, "api/video/orderinfo", map, VideoOrderInfoBean::class.java, showProgressDialog) {
            videoOrderInfoLiveData.postValue(it)
        }
    }

    fun requestVideoOrderPay(context: Context?, id: String, num: String, account: String, payType: String,
                             isDeduction: String, remarks: String, showProgressDialog: Boolean = true) {
        post(context, "api/video/orderpay", payParams(id, num, account, payType, isDeduction, remarks),
                CommonPaybean::class.java, showProgressDialog) {
            videoOrderPayLiveData.postValue(it)
        }
    }

    fun requestVideoOrderDel(context: Context?, id: String, showProgressDialog: Boolean = true) {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        // With Any as the class, Gson parses a data object into generic maps rather than into a
        // bean.
        post(context, "api/video/orderdel", map, Any::class.java, showProgressDialog) {
            videoOrderDelLiveData.postValue(it)
        }
    }

    /**
     * Shared form for both pay endpoints; isDeduction goes out under the key is_de.
     */
    private fun payParams(id: String, num: String, account: String, payType: String,
                          isDeduction: String, remarks: String): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        map["num"] = num
        map["account"] = account
        map["pay_type"] = payType
        map["is_de"] = isDeduction
        map["remarks"] = remarks
        return map
    }

    /**
     * HttpHelper calls the listener on the main thread, so the dialog is hidden and postValue is
     * called there.
     */
    private fun post(context: Context?, path: String, map: MutableMap<String, Any>, clazz: Class<*>,
                     showProgressDialog: Boolean, onResult: (HttpResult<*>) -> Unit) {
        if (showProgressDialog) {
            // Network errors come back as an HttpResult with errcode -1, so the dialog is closed
            // on failure too.
            ProgressDialogHelper.showProgressDialog(context, "")
        }
        HttpHelper.post(context, context?.getString(R.string.home_url) + path, map, clazz,
                object : INetListenner<IBaseModel> {
            override fun onResult(result: IBaseModel) {
                if (showProgressDialog) {
                    ProgressDialogHelper.cancelProgressDialog()
                }
                // The cast holds because HttpHelper.post only delivers HttpResult objects.
                onResult(result as HttpResult<*>)
            }
        })
    }

    fun requestVideoResult(): LiveData<HttpResult<*>> {
        return videoLiveData
    }

    fun requestVideoPayResult(): LiveData<HttpResult<*>> {
        return videoPayLiveData
    }

    fun requestVideoOrderResult(): LiveData<HttpResult<Any?>> {
        return videoOrderLiveData
    }

    fun requestVideoOrderInfoResult(): LiveData<HttpResult<*>> {
        return videoOrderInfoLiveData
    }

    fun requestVideoOrderPayResult(): LiveData<HttpResult<*>> {
        return videoOrderPayLiveData
    }

    fun requestVideoOrderDelResult(): LiveData<HttpResult<*>> {
        return videoOrderDelLiveData
    }
}
