/*
 * Each start spawns a thread that queries the name and number of every phone entry, swaps in the
 * new list and then broadcasts.
 */
package com.elvevo.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.elvevo.bean.ContactInfo

/**
 * Reads the device's contacts on a background thread each time it is started, keeps them in
 * contactListAll and sends "MY_ACTION" when done.
 */
class T9Service : Service() {

    /**
     * Makes the list written by the worker thread visible to other threads; it is replaced whole,
     * not changed in place.
     */
    @Volatile
    var contactListAll: List<ContactInfo> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        // Records the running service so getInstance can return it.
        instance = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread {
            try {
                val list = ArrayList<ContactInfo>()
                contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use {
                    // Column 0 is DISPLAY_NAME and column 1 is NUMBER, following the projection
                    // order.
                    while (it.moveToNext()) list.add(ContactInfo(it.getString(0), it.getString(1)))
                }
                contactListAll = list
                sendBroadcast(Intent("MY_ACTION"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
        return START_NOT_STICKY
    }

    companion object {
        private var instance: T9Service? = null

        /**
         * With no created service this returns a new, unattached T9Service whose contactListAll is
         * empty.
         */
        fun getInstance(): T9Service = instance ?: T9Service()
    }
}
