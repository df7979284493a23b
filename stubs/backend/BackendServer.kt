// Stand-in for the app's backend server (home_url): in-memory state with seed data; SMS codes are printed on the console.
// A paid order (rec) settles 3 s after payment: success when its account is all digits, else error.
package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object BackendServer {
    class User(val id: Int, val mobile: String, val password: String) {
        val token = uid()
        val im = uid()
        val shopId = (100000 + id).toString()
        var inviter: String? = null
        var regId = ""
        var money = 2000
    }

    class Video(val id: Int, val title: String, val price: Int, val old: Int, var buy: Int, val de: Int)

    class Order(val id: Int, val user: User, val video: Video) {
        val time = Date()
        val number = "VM" + SimpleDateFormat("yyyyMMddHHmmss").format(time) + id
        var num = 1
        var account = ""
        var payType = ""
        var remarks = ""
        var de = 0
        var price = 0
        var state = "wait"
        var paid = 0L
        val status: String
            get() = if (state == "rec" && Date().time - paid >= 3000) (if (Regex("\\d+").matches(account)) "success" else "error") else state
    }

    val config: MutableMap<String, String> = ConcurrentHashMap(mapOf("im_open" to "1", "im_appkey" to "im_stand_in_appkey", "wx_login_open" to "1"))
    private val codes = ConcurrentHashMap<String, String>()
    private val users = mutableListOf(User(1, "13800000000", "123456"))
    private val videos = listOf(
        Video(1, "影视会员月卡", 1980, 3000, 120, 500),
        Video(2, "影视会员季卡", 5800, 7500, 56, 3000),
        Video(3, "影视会员周卡", 990, 1500, 300, 990)
    )
    private val classes = listOf(1 to "话费充值", 1 to "影视会员", 1 to "生活缴费", 2 to "美食外卖", 2 to "出行优惠")
    private val colors = intArrayOf(0xE8343B, 0xFF7613, 0x42A755, 0x3F7FD8, 0x8E44AD, 0x16A085)
    private val orders = mutableListOf<Order>()
    private val wx = HashMap<String, User>()
    private val auth = HashMap<String, String>()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var home = ""
    private var seq = 0

    @Synchronized
    fun start(port: Int = 18080) {
        if (server != null) return
        try {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also { it.createContext("/") { ex -> handle(ex) }; it.start() }
        } catch (e: BindException) {
            return
        }
        home = "http://127.0.0.1:$port/"
        println("Backend stand-in listening on $home")
    }

    fun smsCode(mobile: String, event: String): String? = codes["$mobile/$event"]

    private fun uid() = UUID.randomUUID().toString().replace("-", "")

    private fun m(c: Int) = "${c / 100}." + "${c % 100}".padStart(2, '0')

    private fun r(code: Int, msg: String, data: Any? = null) = mapOf("errcode" to code, "errmsg" to msg, "data" to data)

    private fun err(msg: String) = r(0, msg)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val (type, body) = when {
            path.startsWith("static/") -> "image/png" to png(path)
            path == "appview/useragreement" -> "text/html; charset=utf-8" to ("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>" +
                "<h3>用户协议</h3><p>使用本服务即表示您同意遵守本协议。账号仅限本人使用，请妥善保管密码与验证码。</p></body></html>").toByteArray()
            else -> {
                val p = (ex.requestURI.rawQuery.orEmpty() + "&" + String(ex.requestBody.readBytes(), Charsets.UTF_8)).split("&").filter { "=" in it }
                    .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                "application/json; charset=utf-8" to gson.toJson(api(path, p, users.find { it.token == ex.requestHeaders.getFirst("token") })).toByteArray()
            }
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun png(path: String): ByteArray {
        val img = BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 120, 60, IntArray(7200) { colors[Math.floorMod(path.hashCode(), colors.size)] }, 0, 120)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun codeOk(p: Map<String, String>, event: String) = codes["${p["mobile"]}/$event"].let { it != null && it == p["captcha"] }

    private fun newUser(mobile: String, password: String) = User(users.size + 1, mobile, password).also { users += it }

    private fun userOf(mobile: String) = users.find { it.mobile == mobile } ?: newUser(mobile, (100000..999999).random().toString())

    private fun invites(code: String, self: User?) = users.any { it.shopId == code && it !== self }

    private fun login(u: User) = mapOf("userinfo" to mapOf("id" to u.id, "mobile" to u.mobile, "token" to u.token, "shop_id" to u.shopId, "password" to u.password))

    private fun item(v: Video, u: User?) = mapOf("id" to v.id, "title" to v.title, "price" to m(v.price), "old_price" to m(v.old), "buy_num" to v.buy,
        "user_money" to m(u?.money ?: 0), "de_price" to m(v.de), "de_types_list_text" to "礼品卡", "kefu" to "800800800",
        "des" to "<p>${v.title}：开通后即时到账，支持礼品卡抵扣。</p>", "backimage_url" to "${home}static/video${v.id}.png")

    private fun api(path: String, p: Map<String, String>, u: User?): Map<String, Any?> {
        fun a(k: String) = p[k].orEmpty()
        return when (path) {
            "api/sms/send" -> {
                val c = (1000..9999).random().toString()
                codes["${a("mobile")}/${a("event")}"] = c
                println("SMS to ${a("mobile")} (${a("event")}): $c")
                r(200, "发送成功")
            }
            "api/user/register" -> when {
                !codeOk(p, "register") -> err("验证码错误")
                users.any { it.mobile == a("mobile") } -> err("该手机号已注册")
                else -> r(200, "注册成功", login(newUser(a("mobile"), a("password"))))
            }
            "api/user/login" -> users.find { it.mobile == a("account") && it.password == a("password") }?.let { r(200, "登录成功", login(it)) } ?: err("账号或密码错误")
            "api/user/mobilelogin" -> if (codeOk(p, "mobilelogin")) r(200, "登录成功", login(userOf(a("mobile")))) else err("验证码错误")
            "api/user/wxlogin" -> {
                val nu = wx["openid-" + a("code")]
                if (nu?.inviter != null) return r(200, "登录成功", login(nu))
                val t = uid()
                auth[t] = "openid-" + a("code")
                if (nu == null) r(30101, "请绑定手机号") + ("authtoken" to t) else r(30102, "请填写邀请码") + ("authtoken" to t)
            }
            "api/user/wxbindmobile" -> {
                val oid = auth[a("authtoken")] ?: return err("授权已失效")
                if (!codeOk(p, "bindmobile")) return err("验证码错误")
                if (a("invitecode").isNotEmpty() && !invites(a("invitecode"), users.find { it.mobile == a("mobile") })) return err("邀请码无效")
                val nu = userOf(a("mobile"))
                wx[oid] = nu
                if (a("invitecode").isNotEmpty()) nu.inviter = a("invitecode")
                r(200, "绑定成功", login(nu))
            }
            "api/user/wxinvitecode" -> {
                val nu = wx[auth[a("authtoken")].orEmpty()] ?: return err("授权已失效")
                if (!invites(a("invitecode"), nu)) return err("邀请码无效")
                nu.inviter = a("invitecode")
                r(200, "绑定成功", login(nu))
            }
            "api/common/config" -> r(200, "获取成功", HashMap(config))
            "api/video/index" -> r(200, "获取成功", mapOf(
                "banner" to videos.map { mapOf("smallimage" to "${home}static/banner${it.id}.png", "type" to "web", "url" to "${home}appview/useragreement", "title" to it.title) },
                "title" to "影视会员", "content" to "会员充值即时到账，可用礼品卡抵扣", "video" to videos.map { item(it, u) }))
            "api/pointshop/itemclass" -> r(200, "获取成功", classes.withIndex().filter { it.value.first.toString() == a("cid") }
                .map { mapOf("id" to it.index + 1, "cid" to it.value.first, "name" to it.value.second, "image" to "${home}static/class${it.index + 1}.png") })
            else -> if (u == null) r(401, "请先登录") else userApi(path, p, u)
        }
    }

    private fun userApi(path: String, p: Map<String, String>, u: User): Map<String, Any?> {
        fun a(k: String) = p[k].orEmpty()
        val o = orders.find { it.id.toString() == a("id") && it.user === u }
        return when (path) {
            "api/push/bind" -> {
                u.regId = a("registration_id")
                r(200, "绑定成功", mapOf("registration_id" to u.regId))
            }
            "api/im/gettoken" -> if (a("appkey") == config["im_appkey"]) r(200, "获取成功", mapOf("token" to u.im)) else err("appkey无效")
            "api/video/pay" -> videos.find { it.id.toString() == a("id") }?.let { pay(Order(++seq, u, it), p, true) } ?: err("会员不存在")
            "api/video/orders" -> {
                val size = a("pagesize").toIntOrNull() ?: 10
                r(200, "获取成功", orders.filter { it.user === u && (a("status") == "all" || a("status") == it.status) }.reversed()
                    .drop(((a("page").toIntOrNull() ?: 1) - 1) * size).take(size).map {
                        mapOf("id" to it.id, "video" to item(it.video, u), "status" to it.status, "createtime" to date(it), "order_number" to it.number, "price" to m(it.price))
                    })
            }
            "api/video/orderinfo" -> if (o == null) err("订单不存在") else r(200, "获取成功", mapOf("video" to item(o.video, u), "is_de" to if (o.de > 0) "1" else "0",
                "pay_type" to o.payType, "status" to o.status, "account" to o.account, "num" to o.num, "remarks" to o.remarks, "createtime" to date(o),
                "order_number" to o.number, "de_price" to m(o.de), "price" to m(o.price)))
            "api/video/orderpay" -> if (o == null || o.status != "wait") err("订单不可支付") else pay(o, p, false)
            "api/video/orderdel" -> if (o == null) err("订单不存在") else {
                if (o.status == "wait") u.money += o.de
                orders.remove(o)
                r(200, "取消成功")
            }
            else -> r(404, "接口不存在")
        }
    }

    private fun date(o: Order) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.time)

    private fun pay(o: Order, p: Map<String, String>, add: Boolean): Map<String, Any?> {
        val n = p["num"]?.toIntOrNull() ?: 0
        if (n < 1) return err("购买数量错误")
        if (add) orders += o
        val u = o.user
        val v = o.video
        u.money += o.de
        o.num = n
        o.account = p["account"].orEmpty()
        o.payType = p["pay_type"].orEmpty()
        o.remarks = p["remarks"].orEmpty()
        o.de = if (p["is_de"] == "1" && u.money >= v.de) v.de else 0
        u.money -= o.de
        o.price = maxOf(v.price * n - o.de, 0)
        if (o.price > 0) return r(200, "下单成功", payData(o))
        o.state = "rec"
        o.paid = Date().time
        v.buy += n
        return r(301, "礼品卡已全额抵扣，订单已支付")
    }

    private fun payData(o: Order): Map<String, Any?> {
        if (o.payType != "wechat") return mapOf("ali_pay_data" to mapOf("paystr" to "out_trade_no=${o.number}&total_amount=${m(o.price)}&subject=${o.video.title}"))
        val w = sortedMapOf("appid" to "wx_stand_in_appid", "partnerid" to "1900000001", "prepayid" to "wx${o.number}", "package" to "Sign=WXPay",
            "noncestr" to uid(), "timestamp" to (Date().time / 1000).toString())
        val sign = MessageDigest.getInstance("MD5").digest(w.entries.joinToString("&").toByteArray()).joinToString("") { "%02x".format(it) }
        return mapOf("wx_pay_data" to w + ("sign" to sign))
    }
}

fun main() {
    BackendServer.start()
}
