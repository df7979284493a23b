/*
 * Shows the phone's contacts as a list sorted by pinyin initial, with a side letter bar to jump to
 * a letter, a search box that filters the list, and taps that open a detail screen. initView
 * creates the adapter and, once READ_CONTACTS is granted, registers a receiver for "MY_ACTION".
 * initData fills contactList from T9Service's cached list, sorts it and binds it. Each broadcast
 * reloads the same list from T9Service, so contacts gathered later in the background replace the
 * first snapshot. Intent extras set the title and back button, and the bottom tabs pass a tab
 * index to TelePhoneActivity and close this screen.
 */
package com.elvevo.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.base.activity.BaseActivity
import com.elvevo.adapter.ContactsAdapter
import com.elvevo.bean.ContactInfo
import com.elvevo.service.T9Service
import com.elvevo.utils.PinyinComparator
import com.elvevo.view.SideBar
import com.utils.ColorHelper
import com.utils.LogHelper
import com.utils.PermissionsCallBackHelper
import com.utils.PermissionsHelper
import com.yb2020.hmb.R
import java.util.Collections

class ContactsActivity : BaseActivity() {

    //获取一个显示在title上的字，默认为联系人
    private var getTitle = "联系人"

    //获取一个字指示是否显示back，show显示，hide隐藏
    private var getShowBack = "show"

    private var contactAdapter: ContactsAdapter? = null
    /**
     * The only list instance, never reassigned: initData and the receiver both refill it in place
     * and hand it to updateListView.
     */
    private val contactList = ArrayList<ContactInfo>()
    private var pinyinComparator: PinyinComparator? = null//首字母比较器
    private var headerView: View? = null

    private var serviceTelephoneLayout: LinearLayout? = null//客服热线


    /**
     * Runs on each "MY_ACTION" broadcast, but only after the permission callback in initView has
     * registered it.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //更新电话通讯录数据
            contactList.clear()

            contactAdapter?.updateListView(contactList)
            val t9Service = T9Service.getInstance()

            // The clear at the top keeps this reload from doubling entries that initData already
            // added.
            contactList.addAll(t9Service.contactListAll)

            //对contacts重新排序
            Collections.sort(contactList, pinyinComparator)
            // Sorting before handing over groups entries by initial, which the side bar's
            // first-position lookup depends on.
            contactAdapter?.updateListView(contactList)
            contactAdapter?.notifyDataSetChanged()

            LogHelper.i("data===","===contactList.size2===" + contactList.size)

            // Wrapped so that a failing toast cannot escape onReceive after the list has already
            // been updated.
            try {
                Toast.makeText(mBaseActivity(), "联系人加载完毕", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    override fun initView() {
        // Publishes this instance through the companion so other screens can reach it.
        mActivity = this@ContactsActivity

        headerView = LayoutInflater.from(mBaseActivity()).inflate(R.layout.header_contacts,null)
        serviceTelephoneLayout = findView(headerView!!, R.id.serviceTelephoneLayout) as LinearLayout?

        contactAdapter = ContactsAdapter(mBaseActivity())


        // If READ_CONTACTS is refused, the receiver is never registered and the list keeps only
        // the snapshot loaded in initData.
        PermissionsHelper.getPermissions(
            mBaseActivity(), object : PermissionsCallBackHelper() {
                override fun back(isAll: Boolean) {
                    if (isAll) {

                        //注册广播接收者，接收异步获取的联系人
                        registerReceiver(receiver, IntentFilter("MY_ACTION"))

                    }
                }
            }, "android.permission.READ_CONTACTS"
        )

    }

    override fun setListener() {
        findViewById<LinearLayout>(cn.rongcloud.im.R.id.backLayout)?.setOnClickListener {
            finish()
        }

        // backCallLayout and oneLayout both select tab 0 on TelePhoneActivity. Any exception from
        // reaching that activity is swallowed, so finish still runs.
        findViewById<ImageView>(cn.rongcloud.im.R.id.backCallLayout)?.setOnClickListener {
            //返回键
            try {
                TelePhoneActivity.mActivity.setTabStatus(0)
            } catch (e: Exception) {
                e.toString()
            }
            finish()
        }


        findViewById<LinearLayout>(cn.rongcloud.im.R.id.oneLayout)?.setOnClickListener {
            try {
                TelePhoneActivity.mActivity.setTabStatus(0)
            } catch (e: Exception) {
                e.toString()
            }
            finish()
        }

        // Same as the tab-0 handlers, but selects tab 1.
        findViewById<LinearLayout>(cn.rongcloud.im.R.id.twoLayout)?.setOnClickListener {
            try {
                TelePhoneActivity.mActivity.setTabStatus(1)
            } catch (e: Exception) {
                e.toString()
            }
            finish()
        }

    }

    override fun initData() {
        // A missing or empty extra keeps the default "show". Any other value, for example "hide",
        // hides the back button.
        val tempShowBack = intent.getStringExtra("showBack")
        if (!TextUtils.isEmpty(tempShowBack)) {
            getShowBack = tempShowBack!!
        }

        if ("show" == getShowBack) {
            findViewById<LinearLayout>(cn.rongcloud.im.R.id.backLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(cn.rongcloud.im.R.id.backLayout)?.visibility = View.GONE
        }

        // A missing or empty title keeps the default; otherwise the extra's text is shown.
        val tempTitle = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(tempTitle)) {
            getTitle = tempTitle!!
        }

        findViewById<TextView>(cn.rongcloud.im.R.id.centerText)?.text = getTitle

        // setTabStatus(0) writes centerText again, with the same title.
        setTabStatus(0)

        // 实例化拼音比较器
        pinyinComparator = PinyinComparator()

        // This may be empty if T9Service has not finished loading; the broadcast fills the list
        // later.
        contactList.addAll(T9Service.getInstance().contactListAll)
        LogHelper.i("data===","===contactList.size1===" + contactList.size)
        // 根据a-z进行排序源数据
        Collections.sort(contactList, pinyinComparator)

        contactAdapter?.updateListView(contactList)
        findViewById<ListView>(cn.rongcloud.im.R.id.contactListView)?.setAdapter(contactAdapter)

        findViewById<SideBar>(cn.rongcloud.im.R.id.sideBar)?.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener{
            // Only the first character of s is used. A result of -1 means no contact sits under
            // that letter, so the list does not move.
            override fun onTouchingLetterChanged(s: String) {
                // 该字母首次出现的位置
                val position = contactAdapter?.getPositionForSection(s[0])
                if (position != -1) {
                    findViewById<ListView>(cn.rongcloud.im.R.id.contactListView)?.setSelection(position!!)
                }
            }

        })

        findViewById<EditText>(cn.rongcloud.im.R.id.searchContact)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, including one that clears the box, and hands the whole
                // current text to the adapter's filter.
                contactAdapter?.getFilter()?.filter(charSequence)
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        findViewById<ListView>(cn.rongcloud.im.R.id.contactListView)?.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            // Name and phone are read from the adapter's list, not contactList, at the tapped
            // position. If that list is null, both extras are null.
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val mIntent = Intent(mBaseActivity(), ContactsDetailActivity::class.java)
                mIntent.putExtra("name",contactAdapter?.list?.get(position)?.name)

                mIntent.putExtra("phone",contactAdapter?.list?.get(position)?.phone)

                startActivity(mIntent)

            }

        })
    }

    /**
     * pos 0 shows the title, hides the right-side items and highlights the first tab. Any other
     * value clears the title, shows the right-side items and highlights the second tab.
     */
    private fun setTabStatus(pos: Int) {
        if (pos == 0) {
            findViewById<TextView>(cn.rongcloud.im.R.id.centerText)?.text = getTitle

            findViewById<TextView>(cn.rongcloud.im.R.id.rightText)?.visibility = View.GONE
            findViewById<LinearLayout>(cn.rongcloud.im.R.id.rightLayout)?.visibility = View.INVISIBLE

            findViewById<ImageView>(cn.rongcloud.im.R.id.oneImageView)?.setBackgroundResource(R.mipmap.call_checked)
            findViewById<TextView>(cn.rongcloud.im.R.id.oneTextView)?.setTextColor(ColorHelper.getColor(mBaseActivity(),R.color.main_color))

            findViewById<ImageView>(cn.rongcloud.im.R.id.twoImageView)?.setBackgroundResource(R.mipmap.call_log_normal)
            findViewById<TextView>(cn.rongcloud.im.R.id.twoTextView)?.setTextColor(ColorHelper.getColor(mBaseActivity(),R.color.gray_C1))


        } else {
            findViewById<TextView>(cn.rongcloud.im.R.id.centerText)?.text = ""
            findViewById<TextView>(cn.rongcloud.im.R.id.rightText)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(cn.rongcloud.im.R.id.rightLayout)?.visibility = View.VISIBLE

            findViewById<ImageView>(cn.rongcloud.im.R.id.oneImageView)?.setBackgroundResource(R.mipmap.call_normal)
            findViewById<TextView>(cn.rongcloud.im.R.id.oneTextView)?.setTextColor(ColorHelper.getColor(mBaseActivity(),R.color.gray_C1))

            findViewById<ImageView>(cn.rongcloud.im.R.id.twoImageView)?.setBackgroundResource(R.mipmap.call_log_checked)
            findViewById<TextView>(cn.rongcloud.im.R.id.twoTextView)?.setTextColor(ColorHelper.getColor(mBaseActivity(),R.color.main_color))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Not registered when READ_CONTACTS was refused.
        try {
            unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.toString()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_contacts
    }

    companion object {

        /**
         * Set in initView. Reading it before then throws UninitializedPropertyAccessException, and
         * it is never cleared in onDestroy.
         */
        lateinit var mActivity : ContactsActivity
    }

}
