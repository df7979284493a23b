/*
 * Robolectric tests for the call log, contacts list, search and contact detail screens. Before
 * each test, an in-memory Rows provider is registered for both the call log and contacts
 * authorities. Tests insert rows through the content resolver, build the screens, and check lists,
 * started intents and toasts. They also check that destroyed screens leave no observers or
 * receivers behind.
 */
package com.elvevo

import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvevo.activity.ContactsActivity
import com.elvevo.activity.ContactsDetailActivity
import com.elvevo.activity.TelePhoneActivity
import com.elvevo.bean.ContactInfo
import com.elvevo.service.T9Service
import com.elvevo.view.SideBar
import com.yb2020.hmb.R
import com.yb2020.hmb.TestSupport.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The device's contacts and call log providers: rows as stored, sorted as asked ("column DESC"). */
class Rows : ContentProvider() {
    /**
     * Each provider instance keeps its own list. The uri and selection are ignored, so every query
     * returns all rows of that authority.
     */
    private val rows = ArrayList<ContentValues>()
    override fun onCreate() = true
    /**
     * Only the column before the first space of the sort order is used, and always descending;
     * getAsLong parses the stored strings. For example, dates 1000, 2000 and 3000 come back as
     * 3000, 2000, 1000.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
        (if (o == null) rows else rows.sortedByDescending { it.getAsLong(o.substringBefore(' ')) })
            .forEach { r -> addRow(p!!.map { r.get(it) }) }
    }
    /**
     * notifyChange lets observers on the uri refresh after every insert.
     */
    override fun insert(u: Uri, v: ContentValues?): Uri = u.also { rows.add(v!!); context!!.contentResolver.notifyChange(u, null) }
    override fun getType(u: Uri): String? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class PhoneTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun providers() {
        // Separate Rows instances, so call log rows and contact rows never mix.
        Robolectric.setupContentProvider(Rows::class.java, CallLog.AUTHORITY)
        Robolectric.setupContentProvider(Rows::class.java, ContactsContract.AUTHORITY)
    }

    /**
     * Every value is stored as its string; null stays null, as for a call without a cached name.
     */
    private fun put(uri: Uri, vararg kv: Pair<String, Any?>) =
        app.contentResolver.insert(uri, ContentValues().apply { kv.forEach { (k, v) -> put(k, v?.toString()) } })

    /**
     * Inserts one incoming 30-second call from number at date, with an optional cached name.
     */
    private fun call(number: String, date: Long, name: String? = null) = put(
        CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER to number, CallLog.Calls.DATE to date,
        CallLog.Calls.DURATION to 30, CallLog.Calls.TYPE to CallLog.Calls.INCOMING_TYPE, CallLog.Calls.CACHED_NAME to name
    )

    /**
     * Runs pending main-looper tasks, so observer callbacks and list updates finish before
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun phoneScreen() = Robolectric.buildActivity(TelePhoneActivity::class.java).setup().get()
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * The phone tab changes the title, starts T9Service and opens ContactsActivity. twoLayout in
     * contacts finishes it and restores the call log title. backCallLayout in a separate
     * ContactsActivity also changes the phone screen's title.
     */
    @Test
    fun phoneScreenTabs() {
        shadowOf(app).grantPermissions(READ_CALL_LOG, READ_CONTACTS)
        val phone = phoneScreen()
        val title = phone.findViewById<TextView>(R.id.centerText)!!
        assertEquals("通话记录", title.text)
        phone.findViewById<View>(R.id.oneLayout)!!.performClick()
        assertEquals("电话", title.text)
        assertEquals(T9Service::class.java.name, shadowOf(phone).nextStartedService.component!!.className)
        // ContactsActivity is built from the very intent the phone screen started.
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java, shadowOf(phone).nextStartedActivity).setup().get()
        contacts.findViewById<View>(R.id.twoLayout)!!.performClick()
        assertTrue(contacts.isFinishing)
        assertEquals("通话记录", title.text)
        Robolectric.buildActivity(ContactsActivity::class.java).setup().get().findViewById<View>(R.id.backCallLayout)!!.performClick()
        assertEquals("电话", title.text)
    }

    /**
     * 10086 is called three times without a name, so it forms one unnamed row with count 3. That
     * row is ordered by its latest call at 3000, ahead of the named call at 2000. A newer call at
     * 4000 must then reach the top without reopening the screen.
     */
    @Test
    fun callLogNewestFirstOneRowPerNumber() {
        shadowOf(app).grantPermissions(READ_CALL_LOG)
        call("10086", 1000)
        call("13800000001", 2000, "张三")
        call("10086", 3000)
        call("10086", 500)
        val phone = phoneScreen()
        val rows = phone.findViewById<RecyclerView>(R.id.recyclerView)!!
        fun names() = (0 until rows.childCount).map { rows.getChildAt(it).text(R.id.nameText) }
        idle()
        assertEquals(listOf("未知(3)", "张三"), names())
        call("13900000002", 4000, "李四")
        idle()
        assertEquals(listOf("李四", "未知(3)", "张三"), names())
        // Row 1 is the grouped 10086 row, and its detail intent carries the unnamed label and the
        // number.
        rows.getChildAt(1).performClick()
        val intent = shadowOf(phone).nextStartedActivity
        assertEquals(ContactsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("未知" to "10086", intent.getStringExtra("name") to intent.getStringExtra("phone"))
    }

    /**
     * With nothing granted, the screen requests a permission. Feeding back a denial must show the
     * toast and open the app's settings page.
     */
    @Test
    fun callLogRefusedSaysSoAndOpensSettings() {
        val phone = phoneScreen()
        val request = shadowOf(phone).lastRequestedPermission
        phone.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请打开通话记录权限后再使用", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(phone).nextStartedActivity.action)
    }

    /**
     * After both screens are destroyed, no observer stays on the call log uri, and no MY_ACTION
     * receiver remains.
     */
    @Test
    fun closedScreensStopListening() {
        shadowOf(app).grantPermissions(READ_CALL_LOG, READ_CONTACTS)
        val phone = Robolectric.buildActivity(TelePhoneActivity::class.java).setup()
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup()
        phone.destroy()
        contacts.destroy()
        call("10086", 1000)
        idle()
        assertTrue(shadowOf(app.contentResolver).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty())
        shadowOf(app).assertNoBroadcastListenersOfActionRegistered(contacts.get(), "MY_ACTION")
    }

    /**
     * Inserts five contacts with Chinese, Latin and digit-led names, starts the contacts screen
     * and T9Service, then waits for the toast 联系人加载完毕.
     */
    private fun contacts(): ContactsActivity {
        shadowOf(app).grantPermissions(READ_CONTACTS)
        listOf("张三" to "13800000001", "10086客服" to "10086", "赵六" to "13900000006", "Bob" to "15500000002", "李四" to "13700000004")
            .forEach { put(Phone.CONTENT_URI, Phone.DISPLAY_NAME to it.first, Phone.NUMBER to it.second) }
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        Robolectric.buildService(T9Service::class.java).create().startCommand(0, 1)
        await { ShadowToast.getTextOfLatestToast() == "联系人加载完毕" }
        return contacts
    }

    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ContactInfo).name }

    /**
     * Latin name first, then Chinese names by pinyin (Li, Zhang, Zhao), and the digit-led name
     * last; position 2 opens Zhang's detail.
     */
    @Test
    fun contactsSortedByPinyinNoLetterLastAndOpenDetail() {
        val contacts = contacts()
        val list = contacts.findViewById<ListView>(R.id.contactListView)!!
        assertEquals(listOf("Bob", "李四", "张三", "赵六", "10086客服"), names(list))
        list.performItemClick(null, 2, 0)
        val intent = shadowOf(contacts).nextStartedActivity
        assertEquals(ContactsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("张三" to "13800000001", intent.getStringExtra("name") to intent.getStringExtra("phone"))
    }

    @Test
    fun sideBarJumpsToLetterAndSearchFiltersByNameOrNumber() {
        val contacts = contacts()
        val list = contacts.findViewById<ListView>(R.id.contactListView)!!
        val bar = contacts.findViewById<SideBar>(R.id.sideBar)!!
        // The touch lands mid-band in the 26th of 27 equal bands, 25.5/27 of the height. The list
        // must then select position 2, the first Z name.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, bar.height * 25.5f / 27, 0))
        idle()
        assertEquals(2, list.selectedItemPosition)
        val search = contacts.findViewById<EditText>(R.id.searchContact)!!
        // Digits match phone numbers, so 1390 keeps only 13900000006; a Chinese character matches
        // names.
        search.setText("1390")
        await { names(list) == listOf("赵六") }
        search.setText("李")
        await { names(list) == listOf("李四") }
    }

    @Test
    fun detailShowsNameAndNumber() {
        val intent = Intent(app, ContactsDetailActivity::class.java).putExtra("name", "张三").putExtra("phone", "13800000001")
        val detail = Robolectric.buildActivity(ContactsDetailActivity::class.java, intent).setup().get()
        assertEquals("张三", detail.window.decorView.text(R.id.nameText))
        assertEquals("13800000001", detail.window.decorView.text(R.id.phoneText))
    }
}
