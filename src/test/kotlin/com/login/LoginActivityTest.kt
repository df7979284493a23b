/*
 * Drives LoginActivity under Robolectric against the local BackendServer and checks that every way
 * of logging in closes the screen with RESULT_OK and leaves the stored user info, token and push
 * alias in agreement. Each test builds a fresh activity through login() and acts on its views by
 * id. Each wait goes through TestSupport.await, because replies come back on other threads.
 * toasted, loggedIn, sms and finishIn bundle the steps the tests repeat: a new toast, a finished
 * login, an SMS code read from the backend, and a sub-screen started for a result whose answer is
 * handed back to LoginActivity.
 */
package com.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.google.gson.JsonParser
import com.login.activity.BindPhoneInvitationCodeActivity
import com.login.activity.InvitationCodeActivity
import com.login.activity.LoginActivity
import com.login.activity.RegisterActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.utils.PreferenceHelper
import com.utils.WebViewActivity
import com.yb2020.hmb.R
import com.yb2020.hmb.TestSupport
import com.yb2020.hmb.wxapi.WXEntryActivity
import io.rong.imlib.RongIMClient
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceHelper.getInstance(app)

    @Before
    fun up() {
        // BackendServer.start returns at once when a server already exists, so users, SMS codes,
        // WeChat bindings and config carry over between tests in one JVM; each test therefore uses
        // its own phone number, and imLeftAloneWhenNotOpen restores the config it changes.
        TestSupport.startBackend()
    }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id)!!.setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun toasted(s: String, act: () -> Unit) {
        // Counting toasts rather than reading the latest text tells a second identical toast apart
        // from the first, as the repeated terms message in
        // rulesStopBeforeSendingAndWrongPasswordIsShown needs.
        val n = ShadowToast.shownToastCount()
        act()
        TestSupport.await { ShadowToast.shownToastCount() > n }
        assertEquals(s, ShadowToast.getTextOfLatestToast())
    }

    private fun pwdLogin(a: LoginActivity) {
        // 13800000000 with 123456 is the one user BackendServer is seeded with (id 1).
        a.type(R.id.inputPhoneNumber, "13800000000")
        a.type(R.id.inputPwdView, "123456")
        a.click(R.id.checkBoxLayout)
        a.click(R.id.loginBtn)
    }

    /** Closed with RESULT_OK; the stored token is the stored user's, and the push alias is bound to its shop id. */
    private fun loggedIn(a: LoginActivity): String {
        TestSupport.await { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // userInfo holds the whole reply as BackendServer builds it (errcode, errmsg, data), so
        // the user sits under data.userinfo; a missing or differently shaped entry makes this
        // chain throw and fails the test.
        val u = JsonParser.parseString(prefs.getString("userInfo", "")).asJsonObject["data"].asJsonObject["userinfo"].asJsonObject
        assertEquals(u["token"].asString, prefs.getToken())
        // The alias is read from the "jpush" preferences, where the JPushInterface stub's setAlias
        // writes it.
        assertEquals(u["shop_id"].asString, app.getSharedPreferences("jpush", 0).getString("alias", null))
        // For the seeded user this is 100000 + 1 = "100001"; tests compare it to show the same
        // account came back.
        return u["shop_id"].asString
    }

    private fun Activity.sms(mobile: String, event: String) {
        type(R.id.mobileEdit, mobile)
        click(R.id.getCodeBtn)
        // The code is looked up under the same mobile/event key that api/sms/send stores it with,
        // so event must match what the screen sends.
        TestSupport.await { BackendServer.smsCode(mobile, event) != null }
        type(R.id.codeEdit, BackendServer.smsCode(mobile, event)!!)
    }

    /** Runs the screen LoginActivity started for a result and hands its result back. */
    @Suppress("UNCHECKED_CAST")
    private fun finishIn(login: LoginActivity, cls: Class<out Activity>, fill: Activity.() -> Unit) {
        var s: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult takes the entry off Robolectric's queue, so it is kept in
        // s; the start follows a backend reply, hence the polling.
        TestSupport.await { s = shadowOf(login).nextStartedActivityForResult; s != null }
        assertEquals(cls.name, s!!.intent.component!!.className)
        val sub = Robolectric.buildActivity(cls, s!!.intent).setup().get()
        sub.fill()
        TestSupport.await { sub.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sub).resultCode)
        // receiveResult delivers the sub-screen's result intent to LoginActivity's
        // onActivityResult, as the system does when a screen started for a result closes.
        shadowOf(login).receiveResult(s!!.intent, Activity.RESULT_OK, shadowOf(sub).resultIntent)
    }

    /** WeChat's answer to the auth request, as WeChat delivers it to WXEntryActivity. */
    private fun weChatAnswers(code: String) {
        val b = Bundle()
        // errCode 0 marks a successful auth response; the backend turns code into the WeChat id
        // openid-<code>, so reusing a code returns the same WeChat account.
        SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(b)
        // The extras name WeChat's package and SDK version 1, and the checksum is computed from
        // those same two values.
        val i = Intent(app, WXEntryActivity::class.java).putExtras(b)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 1, "com.tencent.mm"))
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, i).setup().get().isFinishing)
    }

    @Test
    fun passwordLoginConnectsIm() {
        RongIMClient.init(app, "")
        val a = login()
        pwdLogin(a)
        assertEquals("100001", loggedIn(a))
        // api/im/gettoken hands out a token only when the requested appkey equals
        // config["im_appkey"], so both conditions together show the IM client took the backend's
        // key and connected.
        TestSupport.await { RongIMClient.appKey == BackendServer.config["im_appkey"] && RongIMClient.connectedToken != null }
    }

    @Test
    fun smsCodeLogin() {
        val a = login()
        a.click(R.id.codeLoginBtn)
        // An unregistered number: api/user/mobilelogin creates the account on first use.
        a.type(R.id.inputPhoneNumber, "13900000031")
        toasted("发送成功") { a.click(R.id.getCodeBtn) }
        assertFalse(a.findViewById<View>(R.id.getCodeBtn)!!.isEnabled)
        // No wait is needed: the backend stores the code before replying, and toasted has already
        // seen the reply's message.
        a.type(R.id.inputCodeView, BackendServer.smsCode("13900000031", "mobilelogin")!!)
        a.click(R.id.checkBoxLayout)
        a.click(R.id.loginBtn)
        loggedIn(a)
    }

    @Test
    fun weChatLoginBindsPhoneThenInviterThenLogsIn() {
        prefs.put("weChatLoginOpen", "1")
        fun wx(): LoginActivity {
            val a = login()
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.weChatLoginLayout)!!.visibility)
            a.click(R.id.checkBoxLayout)
            a.click(R.id.weChatLoginBtn)
            weChatAnswers("wx-code-1")
            return a
        }
        var a = wx()
        // Round one: the WeChat account is unbound, so the backend answers 30101; binding without
        // an invite code creates user 13900000011 with no inviter.
        finishIn(a, BindPhoneInvitationCodeActivity::class.java) { sms("13900000011", "bindmobile"); click(R.id.submitBtn) }
        val shop = loggedIn(a)
        a = wx()
        // Round two: bound but without inviter gives 30102; 100001, the seeded user's shop id, is
        // accepted because it is not the user's own.
        finishIn(a, InvitationCodeActivity::class.java) { type(R.id.inviteEdit, "100001"); click(R.id.submitBtn) }
        assertEquals(shop, loggedIn(a))
        a = wx()
        // Round three: an inviter is set, so api/user/wxlogin logs straight in and no sub-screen
        // opens.
        assertEquals(shop, loggedIn(a))
    }

    @Test
    fun register() {
        val a = login()
        a.click(R.id.rightLayout)
        finishIn(a, RegisterActivity::class.java) { sms("13900000021", "register"); type(R.id.pwdEdit, "pw21"); click(R.id.submitBtn) }
        loggedIn(a)
    }

    @Test
    fun agreementOpensPageAndEyeTogglesPassword() {
        val a = login()
        a.click(R.id.agreementText)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, i.component!!.className)
        assertEquals(a.getString(R.string.home_url) + "appview/useragreement", i.getStringExtra("url"))
        val pwd = a.findViewById<EditText>(R.id.inputPwdView)!!
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        a.click(R.id.showPwdLayout)
        assertTrue(pwd.transformationMethod is HideReturnsTransformationMethod)
    }

    @Test
    fun rulesStopBeforeSendingAndWrongPasswordIsShown() {
        val a = login()
        // Checks come in a fixed order, agreement, then phone, then password or code; each step
        // fixes only the previous complaint so the next one surfaces.
        toasted("您需要阅读并同意服务条款。") { a.click(R.id.loginBtn) }
        toasted("您需要阅读并同意服务条款。") { a.click(R.id.weChatLoginBtn) }
        a.click(R.id.checkBoxLayout)
        toasted("请输入手机号") { a.click(R.id.loginBtn) }
        toasted("请输入手机号") { a.click(R.id.getCodeBtn) }
        a.type(R.id.inputPhoneNumber, "13800000000")
        toasted("请输入密码") { a.click(R.id.loginBtn) }
        a.click(R.id.codeLoginBtn)
        toasted("请输入验证码") { a.click(R.id.loginBtn) }
        assertNull(ShadowDialog.getLatestDialog())
        // The phone typed earlier is kept, so only the wrong password reaches api/user/login,
        // whose failure message is checked next.
        a.click(R.id.pwdLoginBtn)
        a.type(R.id.inputPwdView, "wrong")
        toasted("账号或密码错误") { a.click(R.id.loginBtn) }
        assertFalse(a.isFinishing)
    }

    @Test
    fun imLeftAloneWhenNotOpen() {
        // The copy keeps the original values; putAll in finally writes both changed keys back for
        // later tests.
        val saved = HashMap(BackendServer.config)
        BackendServer.config["im_open"] = "0"
        BackendServer.config["im_appkey"] = "closed-key"
        try {
            val a = login()
            pwdLogin(a)
            loggedIn(a)
            // The key reaching imAppKey shows the config reply arrived; the IM client's key then
            // differing from it shows IM was not set up with it.
            TestSupport.await { prefs.getString("imAppKey", "") == "closed-key" }
            assertNotEquals("closed-key", RongIMClient.appKey)
        } finally {
            BackendServer.config.putAll(saved)
        }
    }
}
