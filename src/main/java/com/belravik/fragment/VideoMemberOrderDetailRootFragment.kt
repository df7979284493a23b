/*
 * Shows one video-member order and lets the user pay for it while it is still pending. initData
 * requests the order by id. The info observer then fills either the editable pending layout
 * (orderLayoutOne plus bottomLayout) or the read-only layout (orderLayoutTwo). The deduction and
 * pay-method rows write into isDeduction and getPayType. Confirm sends those values, along with
 * the loaded account, quantity and remarks, to the pay request. PayResultObserver handles the pay
 * reply and calls aliPay, which runs the blocking Alipay task on a worker thread and hands its
 * result to mHandler. Every path that closes the activity first checks that showBack is "show".
 */
package com.belravik.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.base.fragment.BaseFragment
import com.ext.goneViews
import com.ext.setUnderLine
import com.ext.showViews
import com.http.HttpResult
import com.utils.ColorHelper
import com.utils.PayResult
import com.utils.ToastHelper
import com.belravik.bean.VideoOrderInfoBean
import com.dorreria.BelraVikViewModel
import com.yb2020.hmb.R

class VideoMemberOrderDetailRootFragment : BaseFragment() {

    /**
     * Public so PayResultObserver and WeChatPayCallback can read it. A missing argument defaults
     * to "hide", which keeps the back row hidden and the activity open.
     */
    val getShowBack: String by lazy {
        arguments().getString("showBack") ?: "hide"
    }

    private val title: String by lazy {
        arguments().getString("title") ?: "订单详情"
    }

    /**
     * The order id. If it is missing, an empty string is still sent to the info, pay and delete
     * requests.
     */
    private val getId: String by lazy {
        arguments().getString("id") ?: ""
    }

    /**
     * Stays null until initViewModel runs. Until then, the ?. calls in the click handlers silently
     * send no request.
     */
    private var belraVikViewModel: BelraVikViewModel? = null
    /**
     * The quantity sent as a string with the pay request. It stays 1 unless a pending order is
     * loaded.
     */
    private var currentNumber = 1
    /**
     * The maximum gift-card deduction. It is compared with userMoney in setIsDeductionStatus, and
     * both stay 0.0 until a pending order loads.
     */
    private var deductionPrice = 0.0
    private var userMoney = 0.0
    /**
     * getRequestPayType, the type the pay request sent, is exposed so PayResultObserver can decide
     * between WeChat and Alipay after the pay request succeeds.
     */
    @JvmField
    var getPayType: String = "alipay"
    /**
     * A copy of getPayType taken at confirm. Tapping a pay row while the request is in flight
     * therefore cannot change which SDK PayResultObserver launches.
     */
    @JvmField
    var getRequestPayType: String = "alipay"
    /**
     * Holds "1" or "0" and is sent as-is. It is seeded from the server's is_de and then checked
     * against the balance by setIsDeductionStatus.
     */
    private var isDeduction: String = "0"
    /**
     * Filled only for orders in "wait" status; otherwise the pay request sends an empty string.
     */
    private var account: String = ""
    private var remarks: String = ""

    companion object {
        /**
         * Stores the three arguments under the same keys that the lazy properties read.
         */
        fun newInstance(
            showBack: String,
            title: String,
            id: String
        ): VideoMemberOrderDetailRootFragment {
            val fragment = VideoMemberOrderDetailRootFragment()
            val bundle = Bundle()
            bundle.putString("showBack", showBack)
            bundle.putString("title", title)
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_video_member_order_detail
    }

    override fun initView() {
        // Only in "show" mode does the title bar turn white.
        if ("show" == getShowBack) {
            setTitleLayoutColor(mBaseActivity(), ColorHelper.getColor(mBaseActivity(), R.color.white))
        }
    }

    override fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.backLayout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // The back row is also hidden by initData outside "show" mode, so this check only
                // matters if the row is visible.
                if ("show" == getShowBack) {
                    mBaseActivity().finish()
                }
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.deductionLayout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // Requests the opposite state. If the balance is too low, setIsDeductionStatus
                // resets it to "0", so the next tap asks for "1" again.
                isDeduction = if ("0" == isDeduction) "1" else "0"
                setIsDeductionStatus(isDeduction)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.aliPayLayout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                setPayStatus("alipay")
            }
        })
        requireView().findViewById<LinearLayout>(R.id.weChatPayLayout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    setPayStatus("wechat")
                }
            })
        requireView().findViewById<LinearLayout>(R.id.contactCustomerService)
            ?.setOnClickListener(ContactServiceClickListener)
        requireView().findViewById<TextView>(R.id.cancelTextView)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The reply arrives in the delete observer registered in initViewModel.
                    belraVikViewModel?.requestVideoOrderDel(mBaseActivity(), getId)
                }
            })
        requireView().findViewById<TextView>(R.id.confirmTextView)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The current selection is frozen before the request so the reply is read
                    // against the method that was actually sent.
                    getRequestPayType = getPayType
                    // The arguments are passed in the view model's order: id, quantity, account,
                    // pay type, deduction flag, remarks.
                    belraVikViewModel?.requestVideoOrderPay(
                        mBaseActivity(),
                        getId,
                        currentNumber.toString(),
                        account,
                        getPayType,
                        isDeduction,
                        remarks
                    )
                }
            })
    }

    override fun initData() {
        if ("show" == getShowBack) {
            showViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        } else {
            goneViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        }
        requireView().findViewById<TextView>(R.id.centerText)?.text = title
        // The view model must exist before the next line; otherwise the ?. call skips the request
        // and nothing loads.
        initViewModel()
        belraVikViewModel?.requestVideoOrderInfo(mBaseActivity(), getId)
    }

    private fun initViewModel() {
        belraVikViewModel =
            ViewModelProvider(this).get(BelraVikViewModel::class.java)
        // Runs for each order-info reply. A 200 reply rebuilds the screen from VideoOrderInfoBean;
        // any other reply only shows the message.
        belraVikViewModel?.requestVideoOrderInfoResult()?.observe(this, Observer<HttpResult<*>> { result ->
            if (result?.errcode == 200) {
                val data: VideoOrderInfoBean = result.data as VideoOrderInfoBean
                requireView().findViewById<TextView>(R.id.priceTextView)?.text =
                    Html.fromHtml("<font color='#333333'>${data.video.title}</font>  ¥${data.video.price}")
                requireView().findViewById<TextView>(R.id.saleNumberText)?.text =
                    "销量：${data.video.buy_num}"
                requireView().findViewById<TextView>(R.id.oldPriceText)?.apply {
                    setUnderLine(this)
                    text = "市场价：¥${data.video.old_price}"
                }
                //是否抵扣
                isDeduction = data.is_de
                //选择支付方式
                getPayType = data.pay_type
                // is_de and pay_type are copied into fields before this branch, so even finished
                // orders overwrite the user's last selections.
                if ("wait" == data.status) {
                    //待支付
                    account = data.account
                    requireView().findViewById<TextView>(R.id.accountTextViewOne)?.text =
                        account
                    // num must be an integer string, or toInt throws inside the observer.
                    currentNumber = data.num.toInt()
                    requireView().findViewById<TextView>(R.id.numberTextViewOne)?.text =
                        "x${data.num}"
                    remarks = data.remarks
                    requireView().findViewById<TextView>(R.id.remarkTextViewOne)?.text =
                        remarks
                    // user_money and de_price must parse as doubles. For example, "20" and "30.5"
                    // give 20.0 and 30.5.
                    userMoney = data.video.user_money.toDouble()
                    deductionPrice = data.video.de_price.toDouble()
                    requireView().findViewById<TextView>(R.id.deductionTextViewOne)?.text =
                        Html.fromHtml("<font color='#666666'>本次礼品卡最多可抵扣</font>¥${data.video.de_price}")
                    requireView().findViewById<TextView>(R.id.deductionTypeText)?.text =
                        data.video.de_types_list_text
                    requireView().findViewById<TextView>(R.id.userBalanceText)?.text =
                        "可用${data.video.de_types_list_text}：${data.video.user_money}"
                    // Must come after userMoney and deductionPrice are set, because the balance
                    // check reads those fields.
                    setIsDeductionStatus(isDeduction)
                    // Marks the server's chosen method in the pay-method images and stores it in
                    // getPayType.
                    setPayStatus(getPayType)
                    requireView().findViewById<TextView>(R.id.qqNumberText)?.text =
                        "支付失败请联系客服${data.video.kefu}"
                    showViews(
                        requireView().findViewById<LinearLayout>(R.id.orderLayoutOne),
                        requireView().findViewById<LinearLayout>(R.id.bottomLayout)
                    )
                    goneViews(requireView().findViewById<LinearLayout>(R.id.orderLayoutTwo))
                } else {
                    //不是待支付
                    when (data.status) {
                        "rec" -> {
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.text = "充值中"
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.setTextColor(Color.parseColor("#42A755"))
                        }
                        "wait" -> {
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.text = "待支付"
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.setTextColor(Color.parseColor("#FF7613"))
                        }
                        "error" -> {
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.text = "充值失败"
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.setTextColor(Color.parseColor("#FF5656"))
                        }
                        else -> {
                            // Any status string other than the listed ones, including an empty
                            // one, is shown as success in grey.
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.text = "充值成功"
                            requireView().findViewById<TextView>(R.id.orderStatusText)
                                ?.setTextColor(Color.parseColor("#666666"))
                        }
                    }
                    requireView().findViewById<TextView>(R.id.timeTextView)?.text =
                        "购买日期：${data.createtime}"
                    requireView().findViewById<TextView>(R.id.orderNumberText)?.text =
                        "订单号码：${data.order_number}"
                    requireView().findViewById<TextView>(R.id.accountTextViewTwo)?.text =
                        "充值账号：${data.account}"
                    requireView().findViewById<TextView>(R.id.numberTextViewTwo)?.text =
                        "购买数量：x${data.num}"
                    requireView().findViewById<TextView>(R.id.payTypeText)?.text =
                        if ("alipay" == data.pay_type) "支付方式：支付宝" else "支付方式：微信"
                    requireView().findViewById<TextView>(R.id.deductionTextViewTwo)?.text =
                        "${data.video.de_types_list_text}抵扣：-¥${data.de_price}"
                    requireView().findViewById<TextView>(R.id.payMoneyText)?.text =
                        "支付金额：¥${data.price}"
                    requireView().findViewById<TextView>(R.id.remarkTextViewTwo)?.text =
                        "备注：${data.remarks}"
                    // This is the reverse of the pending case, so only one of the two order
                    // layouts is ever visible after a 200 reply.
                    showViews(requireView().findViewById<LinearLayout>(R.id.orderLayoutTwo))
                    goneViews(
                        requireView().findViewById<LinearLayout>(R.id.orderLayoutOne),
                        requireView().findViewById<LinearLayout>(R.id.bottomLayout)
                    )
                }
            } else {
                // errmsg may be null; it is passed through unchanged.
                ToastHelper.shortToast(mBaseActivity(), result?.errmsg)
            }
        })
        belraVikViewModel?.requestVideoOrderPayResult()?.observe(this, PayResultObserver(this))

        // The toast shows for every delete reply, success or not. The activity closes only on a
        // 200 reply in "show" mode.
        belraVikViewModel?.requestVideoOrderDelResult()
            ?.observe(this, Observer<HttpResult<*>> { result ->
                ToastHelper.shortToast(mBaseActivity(), result?.errmsg)
                if (result?.errcode == 200) {
                    if ("show" == getShowBack) {
                        mBaseActivity().finish()
                    }
                }
            })
    }

    /**
     * 设置当前是否抵扣状态
     */
    private fun setIsDeductionStatus(isDeduction: String) {
        // The requested value is stored first, and the balance check may override it below.
        this@VideoMemberOrderDetailRootFragment.isDeduction = isDeduction
        if ("0" == isDeduction) {
            requireView().findViewById<ImageView>(R.id.deductionImageView)
                ?.setBackgroundResource(R.mipmap.video_member_pay_normal)
        } else {
            // Deduction is allowed only when the balance covers the full deduction. For example, a
            // balance of 20.0 against a deduction of 30.5 forces "0" and shows balanceStatusText.
            // With nothing loaded, 0.0 >= 0.0 allows it.
            if (userMoney >= deductionPrice) {
                this@VideoMemberOrderDetailRootFragment.isDeduction = "1"
                requireView().findViewById<ImageView>(R.id.deductionImageView)
                    ?.setBackgroundResource(R.mipmap.video_member_pay_checked)
                goneViews(requireView().findViewById<TextView>(R.id.balanceStatusText))
            } else {
                this@VideoMemberOrderDetailRootFragment.isDeduction = "0"
                requireView().findViewById<ImageView>(R.id.deductionImageView)
                    ?.setBackgroundResource(R.mipmap.video_member_pay_normal)
                showViews(requireView().findViewById<TextView>(R.id.balanceStatusText))
            }
        }
    }


    /**
     * 设置支付方式
     */
    private fun setPayStatus(payType: String) {
        // Updates the field that confirm copies. Any value other than "alipay" ticks the WeChat
        // image.
        getPayType = payType
        if ("alipay" == payType) {
            requireView().findViewById<ImageView>(R.id.aliPayImageView)
                ?.setBackgroundResource(R.mipmap.video_member_pay_checked)
            requireView().findViewById<ImageView>(R.id.weChatPayImageView)
                ?.setBackgroundResource(R.mipmap.video_member_pay_normal)
        } else {
            requireView().findViewById<ImageView>(R.id.aliPayImageView)
                ?.setBackgroundResource(R.mipmap.video_member_pay_normal)
            requireView().findViewById<ImageView>(R.id.weChatPayImageView)
                ?.setBackgroundResource(R.mipmap.video_member_pay_checked)
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. The worker thread in aliPay posts here so that toasts and finish run on that
     * thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // The code 100 matches msg.what set in aliPay; other codes are ignored.
                100 -> {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val payResult = PayResult(msg.obj as Map<String?, String?>)
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastHelper.shortToast(mBaseActivity(), "支付成功")
                            if ("show" == getShowBack) {
                                mBaseActivity().finish()
                            }
                        } else {
                            // Any other status, including null, keeps the screen open.
                            ToastHelper.shortToast(mBaseActivity(), "支付失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Called by PayResultObserver with the server's Alipay order string. It returns at once, and
     * the result arrives later in mHandler.
     */
    fun aliPay(payData: String, activity: Activity) {
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            // payV2 blocks until the Alipay flow ends and returns its result fields as a map.
            val result: Map<String, String> = alipay.payV2(payData, true)
            val msg = Message()
            msg.what = 100
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 在子线程中调用支付
        val payThread = Thread(payRunnable)
        payThread.start()
    }

}
