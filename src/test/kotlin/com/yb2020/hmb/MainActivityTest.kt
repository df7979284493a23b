/*
 * Starts MainActivity with the backend running and waits until its config fetch has stored
 * weChatLoginOpen as "1", matching the wx_login_open value BackendServer sends. It then taps the
 * three launcher buttons in turn: the login screen must be started for a result, the other two as
 * plain starts, and each start is taken off Robolectric's queue before the next tap.
 */
package com.yb2020.hmb

import android.widget.Button
import com.belravik.activity.VideoMemberActivity
import com.elvevo.activity.TelePhoneActivity
import com.login.activity.LoginActivity
import com.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensEachScreenAndKeepsTheConfig() {
        TestSupport.startBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prefs = PreferenceHelper.getInstance(activity)
        TestSupport.await { prefs.getString("weChatLoginOpen", "") == "1" }
        val buttons = listOf(R.id.loginButton, R.id.videoMemberButton, R.id.telePhoneButton).map { activity.findViewById<Button>(it)!! }
        println("Launcher screen: " + buttons.joinToString(" | ") { it.text })

        buttons[0].performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        buttons[1].performClick()
        assertEquals(VideoMemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        buttons[2].performClick()
        assertEquals(TelePhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
