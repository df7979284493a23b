/*
 * Posts a category id to the point shop item-class endpoint and publishes the response through
 * LiveData; callers observe requestItemClassResult, then call requestItemClass.
 */
package com.dorreria

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.pointshop.bean.PointShopItemClassBean
import com.utils.ProgressDialogHelper
import com.yb2020.hmb.R

class PointShopViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Used as a plain mutable holder that keeps only the latest result.
     */
    private val itemClassLiveData = MediatorLiveData<HttpResult<*>>()

    fun requestItemClass(context: Context?, cid: String, showProgressDialog: Boolean = true) {
        if (showProgressDialog) {
            ProgressDialogHelper.showProgressDialog(context, "")
        }
        val map: MutableMap<String, Any> = HashMap()
        map["cid"] = cid
        HttpHelper.post(context,
                context?.getString(R.string.home_url) + "api/pointshop/itemclass",
                map, PointShopItemClassBean::class.java, object : INetListenner<IBaseModel> {
            override fun onResult(result: IBaseModel) {
                // Assumes the listener always passes an HttpResult; any other IBaseModel throws
                // ClassCastException.
                val httpResult = result as HttpResult<*>
                // Closes the dialog only when this call opened it.
                if (showProgressDialog) {
                    ProgressDialogHelper.cancelProgressDialog()
                }
                // postValue may be called from any thread and delivers to observers on the main
                // thread.
                itemClassLiveData.postValue(httpResult)
            }
        })
    }

    /**
     * Exposes the holder read-only, so only this class can set values.
     */
    fun requestItemClassResult(): LiveData<HttpResult<*>> {
        return itemClassLiveData
    }

}
