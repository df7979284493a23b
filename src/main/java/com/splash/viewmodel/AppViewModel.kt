/*
 * Requests the app config and hands the parsed HttpResult to observers. requestConfig posts an
 * empty body to api/common/config with ConfigBean as the data type, and the listener pushes the
 * result into configLiveData. requestConfigResult exposes that data read-only; MainActivity
 * subscribes to it before calling requestConfig.
 */
package com.splash.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.splash.bean.ConfigBean
import com.yb2020.hmb.R

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val configLiveData = MediatorLiveData<HttpResult<*>>()

    fun requestConfig(context: Context?) {
        val map: MutableMap<String, Any> = HashMap()
        HttpHelper.post(context,
                context?.getString(R.string.home_url) + "api/common/config",
                map, ConfigBean::class.java, object : INetListenner<IBaseModel> {
            override fun onResult(result: IBaseModel) {
                // postValue may be called from any thread. If two results arrive before the main
                // thread runs, observers see only the last one.
                configLiveData.postValue(result as HttpResult<*>)
            }
        })
    }

    fun requestConfigResult(): LiveData<HttpResult<*>> {
        return configLiveData
    }
}
