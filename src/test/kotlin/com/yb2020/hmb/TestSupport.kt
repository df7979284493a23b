package com.yb2020.hmb

import android.os.Looper
import backend.BackendServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

object TestSupport {
    fun startBackend() = BackendServer.start()

    /** Runs the paused main looper until [done] holds (network replies arrive from other threads). */
    fun await(done: () -> Boolean) {
        // Gives up after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            // Pauses briefly so replies from other threads can arrive before the next pass.
            Thread.sleep(20)
        }
    }
}
