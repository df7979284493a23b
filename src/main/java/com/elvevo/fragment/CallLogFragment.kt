/*
 * Shows the device call log as a single-column list with one row per distinct number, and a tapped
 * row opens a contact detail screen with that row's name and number. initData builds the adapter
 * over the shared dataList, registers a content observer on the call log URI and runs
 * queryCallLog. The observer runs the query again on every change until onDestroyView unregisters
 * it. queryCallLog first asks for READ_CALL_LOG. If it is granted, it rebuilds dataList from the
 * provider, merging rows that share a number; if not, it shows a toast and opens the permission
 * settings.
 */
package com.elvevo.fragment

import android.Manifest
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import android.provider.CallLog
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R

import com.base.fragment.BaseFragment
import com.elvevo.activity.ContactsDetailActivity
import com.elvevo.adapter.CallLogAdapter
import com.elvevo.bean.CallLogBean
import com.utils.PermissionsCallBackHelper
import com.utils.PermissionsHelper
import com.utils.ToastHelper

import java.util.TreeMap

/**
 * des:通话记录列表
 *
 */
class CallLogFragment : BaseFragment() {

    private var mAdapter: CallLogAdapter? = null

    /**
     * The adapter and the click listener hold this same list object, so it is cleared and refilled
     * in place rather than replaced; a new list would leave the adapter showing stale rows.
     */
    private var dataList: ArrayList<CallLogBean> = arrayListOf()

    override fun getLayout(): Int {
        return com.yb2020.hmb.R.layout.fragment_call_log
    }

    override fun setListener() {
    }

    override fun initView() {
        // A span count of 1 lays the rows out as one vertical column.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(mContext(), 1)
    }

    override fun initData() {
        // The adapter is created first so the notify calls in queryCallLog reach the RecyclerView.
        initAdapter()
        // Passing true for notifyForDescendants makes changes under any URI below the call log URI
        // trigger onChange as well.
        mContext().contentResolver.registerContentObserver(
            CallLog.Calls.CONTENT_URI, true,
            mCallLogObserver
        )
        dataList.clear()
        mAdapter?.notifyDataSetChanged()
        queryCallLog()
    }

    override fun onDestroyView() {
        // This pairs with the register call in initData and stops the observer from running
        // queryCallLog after the view is gone.
        mContext().contentResolver.unregisterContentObserver(mCallLogObserver)
        super.onDestroyView()
    }

    private fun initAdapter() {
        mAdapter = CallLogAdapter(dataList)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // position indexes dataList directly, which lines up with the adapter because both use the
        // same list.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val intent =
                Intent(mContext(), ContactsDetailActivity::class.java)
            intent.putExtra("name", dataList[position].name)
            intent.putExtra("phone", dataList[position].number)
            startActivity(intent)
        }
    }

    //通话记录的观察者
    private val mCallLogObserver = object : ContentObserver(Handler()) {
        // The no-argument Handler binds to the looper of the thread that built this field, so each
        // call log change reruns the full query there.
        override fun onChange(selfChange: Boolean) {
            queryCallLog()
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun queryCallLog() {
        // The query runs inside the callback, and only when isAll is true.
        PermissionsHelper.getPermissions(
            this.mBaseActivity(),
            object : PermissionsCallBackHelper() {
                override fun back(isAll: Boolean) {
                    if (isAll) {
                        var cursor: Cursor? = null
                        try {
                            // Clearing happens before the query, so a failed query or a null
                            // cursor leaves the list empty rather than showing old rows.
                            dataList.clear()
                            mAdapter?.notifyDataSetChanged()
                            //查询通话记录的cursor对象
                            val columns = arrayOf(
                                CallLog.Calls._ID,
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.DATE,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.CACHED_NUMBER_TYPE,
                                CallLog.Calls.CACHED_NUMBER_LABEL
                            )
                            // The default sort order of CallLog.Calls is newest date first, so the
                            // first row seen for a number is its latest call.
                            cursor = activity!!.contentResolver.query(
                                CallLog.Calls.CONTENT_URI,
                                columns,
                                null,
                                null, CallLog.Calls.DEFAULT_SORT_ORDER
                            )
                            //遍历结果
                            if (cursor == null) {
                                // Returning from inside try still runs the finally block, where
                                // the null cursor is skipped.
                                return
                            }
                            // The first row for each number goes into both the map and dataList,
                            // and later rows only add to its count. Example: rows A, B, A give
                            // dataList [A, B], with A's count incremented once.
                            val mNumberMap = TreeMap<String, CallLogBean>() //按号码合并，同号码只保留首条并累计次数
                            while (cursor.moveToNext()) {
                                val info = CallLogBean()
                                info.name = cursor.getString(
                                    cursor.getColumnIndex(
                                        CallLog.Calls.CACHED_NAME
                                    )
                                ) //名称
                                // A null number becomes an empty string because a TreeMap with
                                // natural ordering rejects null keys.
                                info.number = cursor.getString(
                                    cursor.getColumnIndex(
                                        CallLog.Calls.NUMBER
                                    )
                                ) ?: "" //号码
                                info.type = cursor.getString(
                                    cursor.getColumnIndex(
                                        CallLog.Calls.TYPE
                                    )
                                ) //类型
                                info.date = cursor.getString(
                                    cursor.getColumnIndex(
                                        CallLog.Calls.DATE
                                    )
                                )
                                info.duration = cursor.getString(
                                    cursor.getColumnIndex(
                                        CallLog.Calls.DURATION
                                    )
                                )

                                // A null or empty cached name is shown as 未知.
                                if (TextUtils.isEmpty(info.name)) {
                                    info.name = "未知"
                                }
                                // Rows with no number are kept under the empty number.
                                if (mNumberMap.containsKey(info.number)) {
                                    val callLog = mNumberMap[info.number]
                                    // This changes the object that is already in dataList, so the
                                    // visible row's count updates without adding a row.
                                    callLog!!.count++
                                } else {
                                    mNumberMap[info.number] = info
                                    dataList.add(info)
                                }

                            }
                            // The list is refreshed once after the loop instead of once per row.
                            mAdapter?.notifyDataSetChanged()

                        } catch (e: Exception) {
                            // On an exception, dataList keeps the rows that were read before the
                            // failure.
                            e.printStackTrace()
                        } finally {
                            try {
                                cursor?.close()
                            } catch (e: Exception) {
                            }

                        }
                    } else {
                        ToastHelper.shortToast(
                            mBaseActivity(),
                            "请打开通话记录权限后再使用"
                        )
                        // After the toast, the user is sent to the settings screen to grant the
                        // permission.
                        PermissionsHelper.gotoPermissionSettings(mBaseActivity())
                    }
                }
            }, Manifest.permission.READ_CALL_LOG
        )
    }

}
