/*
 * Shows one switch bound to AccountManager.isAlarmNotice and, while it is on, a row that opens
 * AlarmTypeNoticeActivity. Toggling the switch writes the flag directly. The row's visibility is
 * set once from the flag at creation, then kept in step by the switch listener. The presenter
 * reports failures as toasts, and the resume and pause hooks feed page statistics.
 */
package com.weltarix.operation.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.more.constract.AlarmConfigConstract.AlarmConfigPresenter
import com.weltarix.operation.more.constract.AlarmConfigConstract.AlarmConfigView
import com.weltarix.operation.more.impl.AlarmConfigPresenterImpl
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_alarm_config.*

class AlarmConfigActivity : BaseViewActivity<AlarmConfigPresenter>(), AlarmConfigView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_config)
        tvTitle.text = getString(R.string.alarm_notice_config)
        rlBack?.setOnClickListener {
            finish()
        }
        // Set before the listener is attached, so restoring the stored state does not run the
        // listener and write the flag back.
        swNotice.isChecked = AccountManager.isAlarmNotice

        swNotice.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                rlNotice.visibility = View.VISIBLE
                AccountManager.isAlarmNotice = true
            } else {
                AccountManager.isAlarmNotice = false
                rlNotice.visibility = View.INVISIBLE
            }
        }
        // The listener does not fire for the initial value, so the row's visibility has to be set
        // here as well; INVISIBLE keeps the row's space in the layout.
        if (AccountManager.isAlarmNotice) {
            rlNotice.visibility = View.VISIBLE
        } else {
            rlNotice.visibility = View.INVISIBLE
        }
        rlNotice.setOnClickListener {
            val intent = Intent(this, AlarmTypeNoticeActivity::class.java)
            startActivity(intent)
        }
    }

    override fun AlarmConfigSuccess() {

    }

    override fun AlarmConfigFailed(msg: String?) {
        showToast(this, getString(R.string.request_error) + msg)
    }

    override fun createPresenter(): AlarmConfigPresenter {
        return AlarmConfigPresenterImpl()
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
