/*
 * Shows a purchase screen for one video item and starts an Alipay or WeChat payment for it.
 * initData fills the views from the VideoItemBean argument, sets up the deduction, pay-method and
 * total states, and creates the view model last. The click handlers in setListener change the
 * quantity, deduction flag and pay method, and each change redraws the total through setMoney.
 * Confirm sends the order through the view model. Its observer then hands the returned payload to
 * the WeChat entry activity, or to the Alipay SDK on a worker thread whose result comes back
 * through mHandler.
 */
package com.belravik.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.base.fragment.BaseFragment
import com.ext.goneViews
import com.ext.initWebView
import com.ext.setUnderLine
import com.ext.showViews
import com.pay.bean.CommonPaybean
import com.utils.ColorHelper
import com.utils.PayResult
import com.utils.ToastHelper
import com.belravik.bean.VideoItemBean
import com.dorreria.BelraVikViewModel
import com.yb2020.hmb.R
import com.yb2020.hmb.wxapi.WXPayEntryActivity

class VideoMemberPayRootFragment: BaseFragment() {
    companion object {
        /**
         * Puts both values into the arguments Bundle, which the lazy getters below read back
         * later. The item must be Serializable for putSerializable to accept it.
         */
        fun newInstance(showBack: String, data: VideoItemBean): VideoMemberPayRootFragment {
            val fragment= VideoMemberPayRootFragment()
            val args=Bundle()
            args.putString("showBack",showBack)
            args.putSerializable("data",data)
            fragment.arguments=args
            return fragment
        }
    }
    /**
     * Falls back to "hide" when the argument is absent. Only the exact value "show" turns on the
     * white title bar, the back button and closing the activity after a payment.
     */
    private val getShowBack by lazy {
        arguments().getString("showBack")?:"hide"
    }
    private val getData by lazy {
        // The unchecked cast throws if the "data" argument is missing or has another type.
        arguments().getSerializable("data") as VideoItemBean
    }
    private var getId=""
    private var getCommodityPrice=0.0
    private var getDeductionPrice=0.0
    /**
     * Starts at 1, and the reduce button keeps it from dropping below 1.
     */
    private var getCurrentNumber=1
    private var getPayType="alipay"
    /**
     * A copy of getPayType taken at confirm time, so the response observer does not depend on
     * later taps.
     */
    private var getRequestPayType="alipay"
    private var getUserMoney=0.0
    /**
     * Holds "1" when the gift-card deduction is applied and "0" otherwise. setIsDeductionStatus
     * only keeps "1" if the balance covers the deduction.
     */
    private var getIsDeduction="0"
    private var belraVikViewModel: BelraVikViewModel?=null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        if("show"==getShowBack){
            setTitleLayoutColor(
                mBaseActivity(),
                ColorHelper.getColor(
                    mBaseActivity(),
                    R.color.white
                )
            )
        }
    }

    override fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.backLayout)?.setOnClickListener {
            if("show"==getShowBack) mBaseActivity().finish()
        }

        requireView().findViewById<TextView>(R.id.reduceTextView)?.setOnClickListener {
            // The quantity never goes below 1.
            if(getCurrentNumber<=1)
                ToastHelper.shortToast(mBaseActivity(),"数量不能为小于1！")
            else {
                getCurrentNumber -= 1
                setMoney(getCurrentNumber)
            }
        }
        requireView().findViewById<TextView>(R.id.addTextView)?.setOnClickListener {
            getCurrentNumber+=1
            setMoney(getCurrentNumber)
        }

        requireView().findViewById<RelativeLayout>(R.id.deductionLayout)?.setOnClickListener {
            // Flips the flag first. setIsDeductionStatus may then force it back to "0" and redraw
            // the total.
            getIsDeduction=if("0"==getIsDeduction) "1" else "0"
            setIsDeductionStatus(getIsDeduction)
        }

        requireView().findViewById<LinearLayout>(R.id.aliPayLayout)?.setOnClickListener {
            setPayStatus("alipay")
        }
        requireView().findViewById<LinearLayout>(R.id.weChatPayLayout)?.setOnClickListener {
            setPayStatus("wechat")
        }
        requireView().findViewById<LinearLayout>(R.id.contactCustomerService)?.setOnClickListener {


        }

        requireView().findViewById<TextView>(R.id.confirmTextView)?.setOnClickListener {
            val editText=requireView().findViewById<EditText>(R.id.inputAccountView)
            // The account field is required, and its hint is reused as the error message.
            if(TextUtils.isEmpty(editText?.text)){
                ToastHelper.shortToast(mBaseActivity(), editText?.hint)
                return@setOnClickListener
            }
            getRequestPayType=getPayType
            // Does nothing until initViewModel has assigned the view model. The result arrives
            // through the observer registered there, not as a return value.
            belraVikViewModel?.requestVideoPay(mBaseActivity(),getId,getCurrentNumber.toString(),editText?.text.toString(),getPayType,getIsDeduction,requireView().findViewById<EditText>(R.id.inputRemarksView)?.text.toString())
        }
    }

    @SuppressLint("NewApi")
    override fun initData() {
        if("show"==getShowBack){
            showViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        }else{
            goneViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        }
        getId=getData.id

        requireView().findViewById<TextView>(R.id.centerText)?.setText(getData.title)
        getCommodityPrice=getData.price.toDouble()
        requireView().findViewById<TextView>(R.id.priceTextView)?.setText(Html.fromHtml("<font color='#333333'>${getData.title}</font>  ¥${getData.price}"))
        requireView().findViewById<TextView>(R.id.saleNumberText)?.setText("销量：${getData.buy_num}")
        requireView().findViewById<TextView>(R.id.oldPriceText)?.let {
            setUnderLine(it)
            it.setText("市场价：¥${getData.old_price}")
        }

        getUserMoney=getData.user_money.toDouble()
        getDeductionPrice=getData.de_price.toDouble()
        requireView().findViewById<TextView>(R.id.deductionTextView)?.setText(Html.fromHtml("<font color='#666666'>本次礼品卡最多可抵扣</font>¥${getData.de_price}"))
        requireView().findViewById<TextView>(R.id.deductionTypeText)?.text=getData.de_types_list_text
        requireView().findViewById<TextView>(R.id.userBalanceText)?.text="可用${getData.de_types_list_text}：${getData.user_money}"
        // Applies the initial deduction and pay-method states. setIsDeductionStatus also calls
        // setMoney, so the first total and quantity are drawn here.
        setIsDeductionStatus(getIsDeduction)
        setPayStatus(getPayType)
        requireView().findViewById<TextView>(R.id.qqNumberText)?.text="支付失败请联系客服${getData.kefu}"

        requireView().findViewById<WebView>(R.id.webView)?.let {webView->
            initWebView(webView,getData.des)
        }

        // Runs last in initData. Any confirm tap before this point is skipped because of the
        // null-safe call.
        initViewModel()
    }
    @SuppressLint("NewApi")
    private fun setMoney(num:Int){
        requireView().findViewById<TextView>(R.id.numberTextView)?.text=num.toString()

        // The deduction is subtracted once, not per item. For example, a price of 10.0, quantity 3
        // and deduction 5.0 give 25.0, or 30.0 with the deduction off.
        val money=if("1"==getIsDeduction) getCommodityPrice*num-getDeductionPrice else getCommodityPrice*num
        requireView().findViewById<TextView>(R.id.payMoneyText)?.text=Html.fromHtml("<font color='#333333'>支付金额：</font>${money}")

        requireView().findViewById<TextView>(R.id.allNumberTextView)?.text=Html.fromHtml("<font color='#333333'>共</font>${num}<font color='#333333'>件</font>")
    }
    private fun initViewModel() {
        belraVikViewModel =
            ViewModelProvider(
                this
            ).get(BelraVikViewModel::class.java)
        // Registered with the fragment as lifecycle owner. A null result falls through to the else
        // branch, because result?.errcode is then null.
        belraVikViewModel?.requestVideoPayResult()?.observe(this, Observer { result ->
            when (result?.errcode) {
                200 -> {
                    // The payload must be a CommonPaybean, or this cast throws.
                    val data = result.data as CommonPaybean
                    // The pay type sent with the request picks the payload, even if the method
                    // was switched before the response arrived.
                    if(getRequestPayType=="wechat"){
                        WXPayEntryActivity.weChatPay(mBaseActivity(),getString(
                            R.string.wx_appid),data.wx_pay_data) { errCode, _ ->
                            if(errCode==0&&"show"==getShowBack){
                                mBaseActivity().finish()
                            }
                        }
                    }else{
                        aliPay(data.ali_pay_data.paystr,mBaseActivity())
                    }
                }
                // Shows the server message and, in "show" mode, closes the activity without
                // paying.
                301->{
                    ToastHelper.shortToast(mBaseActivity(),result.errmsg)
                    if("show"==getShowBack)mBaseActivity().finish()
                }
                else -> {
                    ToastHelper.shortToast(mBaseActivity(),result?.errmsg)
                }
            }
        })
    }
    /**
     * Only the exact value "alipay" checks the Alipay icon. Any other value checks WeChat instead.
     */
    private fun setPayStatus(status:String){
        getPayType=status
        if("alipay"==status){
            requireView().findViewById<ImageView>(R.id.aliPayImageView)?.setBackgroundResource(R.mipmap.video_member_pay_checked)
            requireView().findViewById<ImageView>(R.id.weChatPayImageView)?.setBackgroundResource(R.mipmap.video_member_pay_normal)
        }else{
            requireView().findViewById<ImageView>(R.id.aliPayImageView)?.setBackgroundResource(R.mipmap.video_member_pay_normal)
            requireView().findViewById<ImageView>(R.id.weChatPayImageView)?.setBackgroundResource(R.mipmap.video_member_pay_checked)
        }
    }

    private fun setIsDeductionStatus(status:String){
        getIsDeduction=status
        if("0"==status){
            requireView().findViewById<ImageView>(R.id.deductionImageView)?.setBackgroundResource(R.mipmap.video_member_pay_normal)
        }else{
            // The balance must cover the full deduction. For example, a user_money of 3.0 against
            // a de_price of 5.0 resets the flag to "0" and shows the balance warning.
            if(getUserMoney>=getDeductionPrice){
                getIsDeduction="1"
                requireView().findViewById<ImageView>(R.id.deductionImageView)?.setBackgroundResource(R.mipmap.video_member_pay_checked)
                goneViews(requireView().findViewById<TextView>(R.id.balanceStatusText))
            }else{
                getIsDeduction="0"
                requireView().findViewById<ImageView>(R.id.deductionImageView)?.setBackgroundResource(R.mipmap.video_member_pay_normal)
                showViews(requireView().findViewById<TextView>(R.id.balanceStatusText))
            }
        }
        // Every status change redraws the total so the shown amount matches the flag.
        setMoney(getCurrentNumber)
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                100 -> {
                    try {
                        // Unchecked cast of the SDK's result map. Any exception while reading the
                        // result is printed and no message is shown.
                        val payResult = PayResult(msg.obj as Map<String, String>)
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastHelper.shortToast(mBaseActivity(),"支付成功")
                            // After a successful payment the activity closes only in "show" mode.
                            if("show"==getShowBack)mBaseActivity().finish()
                        } else {
                            ToastHelper.shortToast(mBaseActivity(),"支付失败")
                        }
                    } catch (e: Exception) {e.printStackTrace()}
                }
            }
        }
    }

    /**
     * payV2 blocks until the payment UI finishes, so it runs on a new thread. Its result map is
     * posted to mHandler with what 100, which is the only code handleMessage acts on.
     */
    private fun aliPay(paystr: String, activity: Activity) {
        val payRunnable = Runnable {
            val alipay =
                PayTask(
                    activity
                )
            val result = alipay.payV2(paystr, true)
            val msg =
                Message()
            msg.what = 100
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * The layout must contain every view id looked up above. Missing optional views are tolerated
     * by the null-safe calls.
     */
    override fun getLayout(): Int {
        return R.layout.activity_video_member_pay
    }
}
