/*
 * Shows one alarm's details in three tabs (info, images and video) and lets the operator open its
 * vehicle's monitor or send it a text message. onCreate parses the AlarmMessage JSON from the
 * launch intent, wires the buttons, builds the tabs in initPage and then asks the presenter for
 * the details. The presenter answers through getAlarmDetailsSuccess or getAlarmDetailsFailed. On
 * success the result is stored in alarmDetailsRes, which both buttons read, and is pushed to all
 * three fragments. Back presses and activity results go to the video fragment as well.
 */
package com.weltarix.operation.alarm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.baidu.mobstat.StatService
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.adapter.ViewPagerAdapter
import com.weltarix.operation.alarm.constract.AlarmDetailsConstract
import com.weltarix.operation.alarm.impl.AlarmDetailsPresentImpl
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.bean.AlarmMessage
import com.weltarix.operation.bean.AlarmTextParam
import com.weltarix.operation.monitor.MonitorVideoActivity
import com.weltarix.operation.util.showToast
import com.weltarix.operation.widget.NonSwipeableViewPager
import com.weltarix.operation.widget.ToastTextDialog

class AlarmDetailsActivity : BaseViewActivity<AlarmDetailsConstract.AlarmDetailsPresenter>(), AlarmDetailsConstract.AlarmDetailsView{

    companion object {
        const val alarmDetailsInfo = "alarmDetailsInfo"

        /**
         * alarmInfo is expected to be an AlarmMessage serialized as JSON, because onCreate parses
         * it back with Gson.
         */
        fun launchAlarmDetails(context: Context, alarmInfo: String) {
            val launchIntent = Intent(context, AlarmDetailsActivity::class.java)
            launchIntent.putExtra(alarmDetailsInfo, alarmInfo)
            context.startActivity(launchIntent)
        }
    }

    private var alarmMessage: AlarmMessage? = null

    /**
     * These are assigned only in initPage, and onBackPressed, onActivityResult and the presenter
     * callbacks use them, so initPage must run before any of those.
     */
    private lateinit var alarmInfoFragment: AlarmInfoFragment
    private lateinit var alarmImageFragment: AlarmImageFragment
    private lateinit var alarmVideoFragment: AlarmVideoFragment
    /**
     * This is set only by getAlarmDetailsSuccess. Until then the deal button does nothing and a
     * sent text carries alarm id 0.
     */
    var alarmDetailsRes: AlarmDetailsRes? = null

    private val fragments = ArrayList<Fragment>()
    /**
     * The dialog is built on the first send tap and reused for every later tap.
     */
    var dialog: ToastTextDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_details)

        //标题
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.alarm_type2)
        findViewById<RelativeLayout>(R.id.rlBack)?.setOnClickListener { finish() }
        Log.d("AlarmDetailsActivity", intent.getStringExtra(alarmDetailsInfo))
        alarmMessage = Gson().fromJson(intent.getStringExtra(alarmDetailsInfo), AlarmMessage::class.java)

        findViewById<TextView>(R.id.tvDeal).setOnClickListener {
            // The tap is ignored while the details have not loaded yet.
            alarmDetailsRes?.let { alarmDetailsRes ->
                MonitorVideoActivity.launch(this, alarmDetailsRes.vehicleId)
            }
        }

        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            if (dialog == null) {
                dialog = ToastTextDialog(this).apply {
                    setTitle(getString(R.string.sendTTS))
                    setVlue("")
                    setNegativeButton(getString(R.string.cancel), View.OnClickListener {
                        dismiss()
                    })
                    setPositiveButton(getString(R.string.send), View.OnClickListener {
                        // Empty or null text keeps the dialog open and only shows a toast.
                        if (dialog!!.value.isNullOrEmpty()) {
                            showToast(this@AlarmDetailsActivity, getString(R.string.PleaseEnterValue))
                        } else {
                            // An id of 0 is sent when the details are still missing.
                            presenter?.dealAlarm(AlarmTextParam(alarmDetailsRes?.id ?: 0, dialog!!.value!!))
                            dismiss()
                        }
                    })
                }
            }
            // The text and title are reset on each tap, so a reused dialog does not show the
            // previous input.
            dialog?.setVlue("")
            dialog?.setTitle(getString(R.string.sendTTS))
            dialog?.show()
        }
        // This runs before the request so the lateinit fragments exist by the time the success
        // callback arrives.
        initPage()

        // An empty identity number is sent when the message failed to parse.
        presenter?.getAlarmDetails(alarmMessage?.alarmIdentityNo ?: "", alarmMessage?.alarmNo)

    }

    /**
     * 初始化页面
     */
    private fun initPage() {
        // The order of the titles must match the order of the fragments: 0 is info, 1 is images, 2
        // is video. onPageSelected relies on these indices.
        var titles = listOf<String>(
            getString(R.string.alarmInfo),
            getString(R.string.alarmImage),
            getString(R.string.alarmVideo)

        )
        alarmInfoFragment = AlarmInfoFragment()
        alarmImageFragment = AlarmImageFragment()
        alarmVideoFragment = AlarmVideoFragment()
        fragments.add(alarmInfoFragment)
        fragments.add(alarmImageFragment)
        fragments.add(alarmVideoFragment)

        findViewById<NonSwipeableViewPager>(R.id.vpAlarm).adapter =
            ViewPagerAdapter(supportFragmentManager, fragments, titles)

        // With three pages, a limit of 2 keeps every fragment attached, so none loses its view
        // when another tab is selected.
        findViewById<NonSwipeableViewPager>(R.id.vpAlarm).offscreenPageLimit = 2

        findViewById<TabLayout>(R.id.tlAlarm).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.vpAlarm))

        findViewById<NonSwipeableViewPager>(R.id.vpAlarm).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The pager does not hide fragments through transactions, so each fragment is told
            // directly. For example, position 1 passes true, false and true, and only the image
            // fragment is treated as visible.
            override fun onPageSelected(position: Int) {
                alarmInfoFragment.onHiddenChanged(position != 0)
                alarmImageFragment.onHiddenChanged(position != 1)
                alarmVideoFragment.onHiddenChanged(position != 2)
            }

        })
    }

    override fun onBackPressed() {
        // If the video fragment reports the press as consumed, the activity does not finish.
        if (alarmVideoFragment.onBackPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun getAlarmDetailsSuccess(res: AlarmDetailsRes) {
        alarmDetailsRes = res
        alarmInfoFragment.activityChangeInfo(res)
        alarmImageFragment.activityChangeInfo(res)
        alarmVideoFragment.activityChangeInfo(res)
        // The title falls back to the generic alarm title when the source value is null.
        findViewById<TextView>(R.id.tvTitle).text = res.alarmSourceValue ?: getString(R.string.alarm_type2)
        // Shows the deal bar, whose buttons need the details, once they arrive.
        findViewById<RelativeLayout>(R.id.rlDeal).visibility = View.VISIBLE
    }

    override fun getAlarmDetailsFailed(msg: String?) {
        showToast(this, getString(R.string.request_error) + msg)
    }

    override fun dealAlarmSuccess() {
        showToast(this, getString(R.string.sendSuccess))
    }

    override fun dealAlarmFailed(msg: String?) {
        showToast(this, getString(R.string.request_error) + msg)
    }

    override fun createPresenter(): AlarmDetailsConstract.AlarmDetailsPresenter = AlarmDetailsPresentImpl()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also forwarded to the video fragment, whatever the request code.
        alarmVideoFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Baidu Mobile Stats page timing, paired with the call in onPause.
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }

}
