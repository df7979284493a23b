/*
 * Checks three point-shop pieces: PointShopViewModel's item-class request answered by the local
 * BackendServer, ClipboardManagerHelper's copy and clear, and the icon CommodityImageHelper puts
 * in front of a title. Icons are compared by the top-left pixel of the span's bitmap against the
 * same pixel of the expected mipmap, because the drawables themselves are separate objects.
 */
package com.pointshop

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import org.robolectric.RuntimeEnvironment
import com.dorreria.PointShopViewModel
import com.http.HttpResult
import com.pointshop.bean.PointShopItemClassBean
import com.utils.ClipboardManagerHelper
import com.utils.CommodityImageHelper
import com.utils.MyImageSpan
import com.yb2020.hmb.R
import com.yb2020.hmb.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PointShopTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun itemClassesOfTheAskedCidArrive() {
        TestSupport.startBackend()
        val viewModel = PointShopViewModel(app)
        viewModel.requestItemClassResult().observeForever { }
        // BackendServer returns only classes whose cid matches; for "1" that is three of its five
        // entries, so a wrong cid shows up as a foreign cid or an empty list.
        viewModel.requestItemClass(app, "1", false)
        TestSupport.await { viewModel.requestItemClassResult().value != null }
        val result = viewModel.requestItemClassResult().value as HttpResult<*>
        // 200 is the errcode BackendServer sends on success.
        assertEquals(200, result.errcode)
        val list = result.data as List<*>
        assertTrue(list.isNotEmpty())
        list.forEach { assertEquals("1", (it as PointShopItemClassBean).cid) }
    }

    @Test
    fun copyClearAndEmptyContent() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        ClipboardManagerHelper.copy(app, "code-123", "复制成功", "复制失败")
        assertEquals("code-123", clipboard.text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Copying an empty string leaves the earlier clipboard text in place and shows the failure
        // message instead.
        ClipboardManagerHelper.copy(app, "", "复制成功", "复制失败")
        assertEquals("code-123", clipboard.text.toString())
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast())

        ClipboardManagerHelper.clear(app)
        assertEquals("", clipboard.text.toString())
    }

    private fun iconColor(sp: SpannableString): Int {
        // Exactly one MyImageSpan, over the first character only, is the shape every helper below
        // is expected to produce.
        val spans = sp.getSpans(0, sp.length, MyImageSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(0, sp.getSpanStart(spans[0]))
        assertEquals(1, sp.getSpanEnd(spans[0]))
        return (spans[0].drawable as BitmapDrawable).bitmap.getPixel(0, 0)
    }

    private fun color(id: Int) = BitmapFactory.decodeResource(app.resources, id).getPixel(0, 0)

    @Test
    fun titlesCarryTheIconOfTheirFlag() {
        val title = CommodityImageHelper.setCommodityLeftImage(app, "2", "耳机")
        // The helper prefixes two spaces to the title, and the icon span covers the first of them.
        assertEquals("  耳机", title.toString())
        assertEquals(color(R.mipmap.commodity_icon_jingdong), iconColor(title))
        assertEquals(color(R.mipmap.commodity_icon_qianggou), iconColor(CommodityImageHelper.setCommodityLeftImage(app, "100", "t")))
        assertEquals(color(R.mipmap.commodity_mogujie), iconColor(CommodityImageHelper.setCommodityLeftBGImage(app, "4", "t")))
        assertEquals(color(R.mipmap.free_mail), iconColor(CommodityImageHelper.setCommodityFreeMailImage(app, "t")))
        assertEquals(color(R.mipmap.earn_image), iconColor(CommodityImageHelper.setCommodityEarnImage(app, "t")))
    }

    @Test
    fun unknownFlagsFallBackToTheDefaultIcon() {
        // Flag "9" for the left image and "100" for the background image both take the default
        // icons.
        assertEquals(color(R.mipmap.commodity_icon_taobaotianmao), iconColor(CommodityImageHelper.setCommodityLeftImage(app, "9", "t")))
        assertEquals(color(R.mipmap.commodity_taobao), iconColor(CommodityImageHelper.setCommodityLeftBGImage(app, "100", "t")))
    }
}
