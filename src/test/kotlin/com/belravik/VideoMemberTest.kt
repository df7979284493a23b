/*
 * Robolectric tests for buying video memberships against a locally started backend. Before each
 * test, a fresh phone number is registered and its token saved. call lets tests create orders or
 * read data directly. Activities are then driven by clicks, and assertions read views, started
 * intents and toasts. Payment outcomes are steered through PayTask.resultStatusForTests and, for
 * WeChat, through simulated SDK answers.
 */
package com.belravik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.alipay.sdk.app.PayTask
import com.belravik.activity.*
import com.belravik.adapter.VideoMemberOrderAdapter
import com.belravik.bean.*
import com.http.HttpHelper
import com.http.HttpResult
import com.login.bean.LoginBean
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.utils.PreferenceHelper
import com.yb2020.hmb.R
import com.yb2020.hmb.TestSupport
import com.yb2020.hmb.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoMemberTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Makes the callback API blocking. The listener stores the result, and TestSupport.await is
     * given r != null as its condition before r!! is read; clazz is the type the data is parsed
     * into.
     */
    private fun call(path: String, p: Map<String, Any>, clazz: Class<*> = Any::class.java): HttpResult<*> {
        var r: HttpResult<*>? = null
        HttpHelper.post(app, app.getString(R.string.home_url) + path, p, clazz) { r = it as HttpResult<*> }
        TestSupport.await { r != null }
        return r!!
    }

    /**
     * Places a one-unit Alipay order for video id for the given account, with de sent as is_de.
     */
    private fun order(id: Int, account: String, de: String) = call("api/video/pay",
        mapOf("id" to id, "num" to 1, "account" to account, "pay_type" to "alipay", "is_de" to de, "remarks" to "r"))

    private fun video(i: Int) = (call("api/video/index", mapOf(), VideoBean::class.java).data as VideoBean).video[i]

    /**
     * Opens the pay screen for one item, passed as the serializable data extra, through full
     * setup.
     */
    private fun pay(item: VideoItemBean) = Robolectric.buildActivity(VideoMemberPayActivity::class.java,
        Intent(app, VideoMemberPayActivity::class.java).putExtra("data", item)).setup().get()

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    private fun toast(text: String) = TestSupport.await { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Reads each row's status label and colour without layout. For every position, a fresh holder
     * of view type 0 is created and bound; the unchecked cast lets bindViewHolder take the generic
     * holder.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { k ->
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val h = a.createViewHolder(rv, 0).also { a.bindViewHolder(it, k) }
        h.itemView.findViewById<TextView>(R.id.payStatusText)!!.let { it.text.toString() to it.currentTextColor }
    }

    @Before
    fun login() {
        TestSupport.startBackend()
        // Builds a new number per test from 139 plus the last eight digits of nanoTime,
        // zero-padded. A nanoTime ending in 00042731 gives 13900042731, so registrations don't
        // clash.
        val mobile = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        call("api/sms/send", mapOf("mobile" to mobile, "event" to "register"))
        val r = call("api/user/register", mapOf("mobile" to mobile, "password" to "123456",
            "captcha" to BackendServer.smsCode(mobile, "register")!!), LoginBean::class.java)
        // Saves the new account's token in preferences before any screen is built.
        PreferenceHelper.getInstance(app).setToken((r.data as LoginBean).userinfo.token)
    }

    @After
    fun unpaid() {
        // Restores the status under which the pay screens show their failure toast. The Alipay
        // test switches it to 9000 midway.
        PayTask.resultStatusForTests = "6001"
    }

    /**
     * The membership list has three rows. Clicking the second opens the pay screen with that item,
     * the right title layout opens order records, and the banner opens a page ending in
     * appview/useragreement.
     */
    @Test
    fun membershipPageShowsRowsAndOpensPages() {
        val a = Robolectric.buildActivity(VideoMemberActivity::class.java).setup().get()
        val list = a.v<RecyclerView>(R.id.recyclerView)
        TestSupport.await { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("订单记录", a.v<TextView>(R.id.rightText).text)
        assertEquals("会员充值即时到账，可用礼品卡抵扣", a.v<TextView>(R.id.contentTextView).text)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(VideoMemberPayActivity::class.java.name, next.component!!.className)
        assertEquals("影视会员季卡", (next.getSerializableExtra("data") as VideoItemBean).title)
        a.click(R.id.rightLayout)
        assertEquals(VideoMemberOrderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.click(R.id.bannerView)
        assertTrue(shadowOf(a).nextStartedActivity.getStringExtra("url")!!.endsWith("appview/useragreement"))
    }

    /**
     * Confirming with an empty account is refused with a toast. With an account, the unpaid status
     * gives a failure toast and keeps the screen open; status 9000 gives success and closes it.
     */
    @Test
    fun buyingWithAlipayAnswersUnpaidThenPaidAndCloses() {
        val a = pay(video(0))
        assertEquals("可用礼品卡：20.00", a.v<TextView>(R.id.userBalanceText).text)
        a.click(R.id.confirmTextView)
        toast("请输入充值账号")
        a.v<EditText>(R.id.inputAccountView).setText("13800000001")
        a.click(R.id.confirmTextView)
        toast("支付失败")
        assertFalse(a.isFinishing)
        PayTask.resultStatusForTests = "9000"
        a.click(R.id.confirmTextView)
        toast("支付成功")
        assertTrue(a.isFinishing)
    }

    /**
     * Three orders are spread over the status tabs, and the screen opens at tab 3 via a String
     * position extra. After one more order, cycling the activity back to resumed must reload the
     * lists.
     */
    @Test
    fun orderRecordsShowEachTabsOrdersAndReloadOnReturn() {
        order(1, "13800000001", "0")
        order(3, "abc", "1")
        order(3, "123", "1")
        // Waits over three seconds before opening the screen; the expected tabs assume the orders
        // have settled by then.
        Thread.sleep(3100)
        val ctl = Robolectric.buildActivity(VideoMemberOrderActivity::class.java,
            Intent(app, VideoMemberOrderActivity::class.java).putExtra("position", "3")).setup()
        val pager = ctl.get().v<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.currentItem)
        fun tab(i: Int) = rows((pager.adapter as FragmentPagerAdapter).getItem(i).requireView().findViewById(R.id.recyclerView)!!).map { it.first }
        // Per tab 0 to 4: all three orders, then one wait, none, one success and one error, using
        // the adapter's labels.
        val expected = listOf(listOf("充值成功", "充值失败", "待支付"), listOf("待支付"), listOf(), listOf("充值成功"), listOf("充值失败"))
        TestSupport.await { (0..4).map { tab(it) } == expected }
        order(2, "13800000001", "0")
        // Walks the activity through leaving and returning: pause, stop, restart, start, resume.
        ctl.pause().stop().restart().start().resume()
        TestSupport.await { tab(0).size == 4 && tab(1) == listOf("待支付", "待支付") }
    }

    /**
     * Eleven orders exceed a first page of ten, so scrolling far down must load the eleventh.
     */
    @Test
    fun loadMoreAppendsTheNextPage() {
        repeat(11) { order(1, "13800000001", "0") }
        val pager = Robolectric.buildActivity(VideoMemberOrderActivity::class.java).setup().get().v<ViewPager>(R.id.viewPager)
        val rv = (pager.adapter as FragmentPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        TestSupport.await { rv.adapter!!.itemCount == 10 }
        rv.scrollBy(0, 100000)
        TestSupport.await { rv.adapter!!.itemCount == 11 }
    }

    /**
     * A settled order shows its summary without the bottom bar. A waiting one shows the pay panel;
     * cancelling it closes the screen and the server no longer finds it.
     */
    @Test
    fun orderDetailShowsPayPanelOrSummaryAndCancels() {
        order(1, "13800000001", "0")
        order(3, "abc", "1")
        // ids come in the server's order for page 1 of all orders; the assertions treat ids[0] as
        // settled and ids[1] as waiting.
        val ids = (call("api/video/orders", mapOf("page" to 1, "pagesize" to 10, "status" to "all"), VideoOrderBean::class.java)
            .data as List<*>).map { (it as VideoOrderBean).id }
        fun detail(id: String) = Robolectric.buildActivity(VideoMemberOrderDetailActivity::class.java,
            Intent(app, VideoMemberOrderDetailActivity::class.java).putExtra("id", id)).setup().get()
        val done = detail(ids[0])
        TestSupport.await { done.v<View>(R.id.orderLayoutTwo).visibility == View.VISIBLE }
        assertEquals(View.GONE, done.v<View>(R.id.bottomLayout).visibility)
        assertEquals("礼品卡抵扣：-¥9.90", done.v<TextView>(R.id.deductionTextViewTwo).text)
        val wait = detail(ids[1])
        TestSupport.await { wait.v<View>(R.id.orderLayoutOne).visibility == View.VISIBLE }
        assertEquals(View.GONE, wait.v<View>(R.id.orderLayoutTwo).visibility)
        assertEquals("13800000001", wait.v<TextView>(R.id.accountTextViewOne).text)
        // Paying under the unpaid status fails with a toast and leaves the order there to cancel.
        wait.click(R.id.confirmTextView)
        toast("支付失败")
        wait.click(R.id.cancelTextView)
        toast("取消成功")
        assertTrue(wait.isFinishing)
        assertEquals("订单不存在", call("api/video/orderinfo", mapOf("id" to ids[1])).errmsg)
    }

    /**
     * With a short balance, deduction is refused and 58.0 remains to pay. On item 0, quantity is
     * raised to two before deduction is turned on, which gives 34.6.
     */
    @Test
    fun deductionIsRefusedOnShortBalanceAndTotalIsPriceTimesQuantityLessDeduction() {
        val short = pay(video(1))
        short.click(R.id.deductionLayout)
        assertEquals(View.VISIBLE, short.v<View>(R.id.balanceStatusText).visibility)
        assertEquals("支付金额：58.0", short.v<TextView>(R.id.payMoneyText).text.toString())
        val ok = pay(video(0))
        ok.click(R.id.addTextView)
        ok.click(R.id.deductionLayout)
        assertEquals(View.GONE, ok.v<View>(R.id.balanceStatusText).visibility)
        assertEquals("支付金额：34.6", ok.v<TextView>(R.id.payMoneyText).text.toString())
    }

    /**
     * Built offline from beans. An unknown status shows the same label and grey as success.
     */
    @Test
    fun orderRowsShowStatusTextAndColour() {
        val beans = listOf("wait", "rec", "error", "success", "other").map { s -> VideoOrderBean().also { it.status = s } }
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); adapter = VideoMemberOrderAdapter(beans) }
        assertEquals(listOf("待支付" to 0xFFFF7613.toInt(), "充值中" to 0xFF42A755.toInt(), "充值失败" to 0xFFFF5656.toInt(),
            "充值成功" to 0xFF666666.toInt(), "充值成功" to 0xFF666666.toInt()), rows(rv))
    }

    /**
     * Item 2 with deduction is covered fully by the gift card; that answer must show its toast and
     * close the screen.
     */
    @Test
    fun fullDeductionAnswer301ClosesTheScreen() {
        val a = pay(video(2))
        a.click(R.id.deductionLayout)
        a.v<EditText>(R.id.inputAccountView).setText("13800000001")
        a.click(R.id.confirmTextView)
        toast("礼品卡已全额抵扣，订单已支付")
        assertTrue(a.isFinishing)
    }

    /**
     * Simulates the WeChat app answering a payment. A PayResp with this errCode goes into a bundle
     * and is sent to WXPayEntryActivity; that activity is then built from the started intent.
     */
    private fun weChatAnswers(code: Int) {
        val b = Bundle().also { PayResp().apply { errCode = code }.toBundle(it) }
        // The SDK looks for this token key in the bundle it receives.
        b.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; bundle = b
        })
        // onResp finishes on any answer, whatever the code.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
    }

    /**
     * Choosing WeChat and confirming shows the sendReq-failure toast, but the callback is already
     * stored; a -2 answer leaves the pay screen open, and a 0 answer closes it.
     */
    @Test
    fun weChatSuccessAnswerClosesTheScreen() {
        val a = pay(video(0))
        a.v<EditText>(R.id.inputAccountView).setText("13800000001")
        a.click(R.id.weChatPayLayout)
        a.click(R.id.confirmTextView)
        toast("未安装微信或版本过低")
        weChatAnswers(-2)
        assertFalse(a.isFinishing)
        weChatAnswers(0)
        assertTrue(a.isFinishing)
    }
}
