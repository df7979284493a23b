/*
 * Posts form-encoded requests on a new thread and delivers an HttpResult to the listener on the
 * main thread, sending the saved token in a token header when there is one. The reply must be a
 * JSON object with errcode; data is parsed with Gson into clazz, or into an ArrayList of clazz
 * when it is an array, and errmsg and the raw text are kept.
 */
package com.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.utils.PreferenceHelper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HttpHelper {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(context: Context?, url: String, params: Map<String, Any>, clazz: Class<*>, listener: INetListenner<IBaseModel>) {
        // The token is read on the caller's thread before the worker starts; a null context sends
        // no token.
        val token = context?.let { PreferenceHelper.getInstance(it).getToken() }
        Thread {
            val result = try {
                request(url, params, token, clazz)
            } catch (e: Exception) {
                // Any exception, including a reply that is not JSON or has no errcode, becomes
                // errcode -1 with the message appended.
                HttpResult<Any?>(-1, "网络请求失败：${e.message}", null, null)
            }
            // The listener runs on the main looper, so it may touch views.
            mainHandler.post { listener.onResult(result) }
        }.start()
    }

    private fun request(url: String, params: Map<String, Any>, token: String?, clazz: Class<*>): HttpResult<Any?> {
        // Keys and values are URL-encoded, e.g. mobile "1 2" becomes mobile=1+2.
        val body = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }.toByteArray(Charsets.UTF_8)
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            if (!token.isNullOrEmpty()) conn.setRequestProperty("token", token)
            conn.outputStream.use { it.write(body) }
            val text = conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val json = JsonParser.parseString(text).asJsonObject
            val d = json.get("data")
            // JSON null, or a primitive such as a string or number, gives null data.
            val data: Any? = when {
                d == null || d.isJsonNull -> null
                // Data holding two objects with clazz VideoOrderBean yields an ArrayList of two
                // VideoOrderBean.
                d.isJsonArray -> d.asJsonArray.mapTo(ArrayList()) { gson.fromJson(it, clazz) }
                d.isJsonObject -> gson.fromJson(d, clazz)
                else -> null
            }
            val msg = json.get("errmsg")
            return HttpResult(json.get("errcode").asInt, if (msg == null || msg.isJsonNull) null else msg.asString, data, text)
        } finally {
            conn.disconnect()
        }
    }
}
