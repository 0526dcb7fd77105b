/*
 * Lists alarm types with per-type settings and sends each change back through the presenter.
 * onCreate wires an initially empty adapter into the RecyclerView and requests the list. The
 * presenter answers through the success or failed callbacks, which swap between the list and a
 * network-error panel. A failed change triggers a reload, so the list falls back to what the
 * server returns.
 */
package com.weltarix.operation.more

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.AlarmTypeConfigAdapter
import com.weltarix.operation.application.OperationApplication
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.AlarmConfigRes
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.more.constract.AlarmTypeNoticeContractConstract.AlarmTypeNoticeContractPresenter
import com.weltarix.operation.more.constract.AlarmTypeNoticeContractConstract.AlarmTypeNoticeContractView
import com.weltarix.operation.more.impl.AlarmTypeNoticePresentImpl
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_alarm_type_notice.*

class AlarmTypeNoticeActivity : BaseViewActivity<AlarmTypeNoticeContractPresenter>(), AlarmTypeNoticeContractView {

    // Created in onCreate and refilled on every successful load.
    private var alarmTypeConfigAdapter: AlarmTypeConfigAdapter? = null

    override fun createPresenter(): AlarmTypeNoticeContractPresenter {
        return AlarmTypeNoticePresentImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_type_notice)
        tvTitle.text = getString(R.string.alarm_type_notice)
        rlBack?.setOnClickListener {
            finish()
        }
        alarmTypeConfigAdapter = AlarmTypeConfigAdapter(emptyList()).apply {
            // Called by the adapter with the changed entry; the result comes back through
            // changeAlarmTypeConfigSuccess or changeAlarmTypeConfigFailed.
            uploadAlarmConfig = {
                presenter?.changeAlarmTypeConfig(it)
            }
        }
        rvAlarm.layoutManager = LinearLayoutManager(rvAlarm.context)
        rvAlarm.addItemDecoration(DividerItemDecoration(rvAlarm.context, LinearLayoutManager.VERTICAL))
        rvAlarm.adapter = alarmTypeConfigAdapter

        presenter?.getAlarmTypeConfig()
    }

    override fun getAlarmTypeConfigSuccess(list: List<AlarmConfigRes>) {
        alarmTypeConfigAdapter?.setNewData(list)
        // Hides the error panel too, so a successful retry from the refresh button brings the list
        // back.
        llNetworkError.visibility = View.GONE
        rvAlarm.visibility = View.VISIBLE
    }

    override fun getAlarmTypeConfigFailed(msg: String?) {
        // When connectivity is reported, the failure is treated as a request error and only a
        // toast is shown; otherwise the list is swapped for the error panel.
        if (Constants.NET_CONNECTIVITY) {
            showToast(this, OperationApplication.instance!!.getString(R.string.request_error) + msg)
        } else {
            showToast(this, OperationApplication.instance!!.getString(R.string.please_check_network))
            rvAlarm.visibility = View.GONE
            llNetworkError.visibility = View.VISIBLE
            // Reassigned on each offline failure, replacing the previous listener, so repeated
            // failures still leave a single retry action.
            tvRefresh.setOnClickListener {
                presenter?.getAlarmTypeConfig()
            }
        }
    }

    override fun changeAlarmTypeConfigSuccess() {

    }

    override fun changeAlarmTypeConfigFailed(msg: String?) {
        presenter?.getAlarmTypeConfig()
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
