/*
 * MonitorActivity hosts three tab pages (monitor, alarm, more) in a pager and keeps the bottom tab
 * buttons and the pages' visibility callbacks in step with the selected page. onCreate builds the
 * pages and wires the page listener in initPage, then attaches the tab click handlers in
 * initListener. A tab click moves the pager and restyles the buttons through selectButton.
 * Touch-down and touch-up events are also copied to the alarm page while it is showing. Resume and
 * pause are reported to the Baidu statistics service.
 */
package com.weltarix.operation.monitor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.ViewPagerAdapter
import com.weltarix.operation.alarm.AlarmFragment
import com.weltarix.operation.base.BaseActivity
import com.weltarix.operation.more.MoreFragment
import com.weltarix.operation.widget.NonSwipeableViewPager

class MonitorActivity : BaseActivity() {

    private val tag :String = "MonitorActivity"
    /**
     * Insertion order in initPage sets page indices: 0 monitor, 1 alarm, 2 more; onPageSelected,
     * selectButton and the click handlers all rely on this mapping.
     */
    val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Assigned in initPage; the page listener and dispatchTouchEvent read these, so touching them
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var monitorFragment: MonitorFragment
    lateinit var alarmFragment: AlarmFragment
    lateinit var moreFragment: MoreFragment


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent() calls see the extras from the newest
        // launch instead of those from first creation.
        setIntent(intent)
    }

    companion object {

        const val typeCarID = "CarID"
        const val typeCarNo = "CarNo"

        /**
         * Passes the car id under CarID and the number under CarNo; the no-argument overload
         * starts the activity without either extra.
         */
        fun launch(context: Context, carId: Long, carNo: String) {
            val intent = Intent(context, MonitorActivity::class.java)
            intent.putExtra(typeCarID, carId)
            intent.putExtra(typeCarNo, carNo)
            context.startActivity(intent)
        }

        fun launch(context: Context) {
            context.startActivity(Intent(context,MonitorActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor)
        // initPage must run first because it assigns the lateinit fragments that later callbacks
        // use.
        initPage()
        initListener()
    }

    private fun initPage(){

        monitorFragment = MonitorFragment()
        alarmFragment = AlarmFragment()
        moreFragment = MoreFragment()

        fragments.add(monitorFragment)
        fragments.add(alarmFragment)
        fragments.add(moreFragment)

        val adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        val vp_page = findViewById<NonSwipeableViewPager>(R.id.vpPage)
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // destroy and recreate fragments.
        vp_page.setOffscreenPageLimit(2)
        vp_page.setAdapter(adapter)
        vp_page.setCurrentItem(0)
        //页面切换时通知各 Fragment 显示/隐藏状态
        findViewById<NonSwipeableViewPager>(R.id.vpPage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // Each fragment is told it is hidden unless its index matches; for position 1 the
                // monitor and more pages get true and the alarm page gets false. Button styling is
                // not changed here.
                monitorFragment.onHiddenChanged(position != 0);
                alarmFragment.onHiddenChanged(position != 1);
                moreFragment.onHiddenChanged(position != 2);
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Matches the initial page 0 chosen above, since the page listener never restyles buttons.
        updateMonitorBtnStatus(true)
        updateAlarmBtnStatus(false)
        updateMoreBtnStatus(false)
    }

    private fun updateMonitorBtnStatus(isSelected:Boolean){
        if(isSelected){
            Log.d(tag,"btn monitor select")
            findViewById<ImageButton>(R.id.btnMonitor).setImageResource(R.mipmap.monitor_selected)
            findViewById<TextView>(R.id.tvMonitor).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorSelected))
        }else {
            Log.d(tag,"btn monitor un select")
            findViewById<ImageButton>(R.id.btnMonitor).setImageResource(R.mipmap.monitor_unselect)
            findViewById<TextView>(R.id.tvMonitor).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorUnSelected))
        }
    }

    private fun updateAlarmBtnStatus(isSelected:Boolean){
        if(isSelected){
            Log.d(tag,"btn alarm select")
            findViewById<ImageButton>(R.id.btnAlarm).setImageResource(R.mipmap.alarm_selected)
            findViewById<TextView>(R.id.tvAlarm).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorSelected))
        }else {
            Log.d(tag,"btn alarm un select")
            findViewById<ImageButton>(R.id.btnAlarm).setImageResource(R.mipmap.alarm_unselect)
            findViewById<TextView>(R.id.tvAlarm).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorUnSelected))
        }
    }

    private fun updateMoreBtnStatus(isSelected:Boolean){
        if(isSelected){
            Log.d(tag,"btn more select")
            findViewById<ImageButton>(R.id.btnMore).setImageResource(R.mipmap.more_selected)
            findViewById<TextView>(R.id.tvMore).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorSelected))
        }else {
            Log.d(tag,"btn more un select")
            findViewById<ImageButton>(R.id.btnMore).setImageResource(R.mipmap.more_unselect)
            findViewById<TextView>(R.id.tvMore).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorUnSelected))
        }
    }

    /**
     * Indices outside 0 to 2 match no branch and leave every button as it was.
     */
    private fun selectButton(index:Int){
        when(index){
            0->{
                updateMonitorBtnStatus(true)
                updateAlarmBtnStatus(false)
                updateMoreBtnStatus(false)
            }
            1->{
                updateMonitorBtnStatus(false)
                updateAlarmBtnStatus(true)
                updateMoreBtnStatus(false)
            }
            2->{
                updateMonitorBtnStatus(false)
                updateAlarmBtnStatus(false)
                updateMoreBtnStatus(true)
            }
        }
    }

    private fun initListener(){

        findViewById<LinearLayout>(R.id.llMonitor).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val vp_page = findViewById<NonSwipeableViewPager>(R.id.vpPage)
                // The pager is moved first and the buttons are then restyled; the pager move fires
                // onPageSelected, which handles the fragments' hidden state.
                vp_page.setCurrentItem(0)
                selectButton(0)
            }
        })

        findViewById<LinearLayout>(R.id.llAlarm).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val vp_page = findViewById<NonSwipeableViewPager>(R.id.vpPage)
                vp_page.setCurrentItem(1)
                selectButton(1)
            }
        })

        findViewById<LinearLayout>(R.id.llMore).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val vp_page = findViewById<NonSwipeableViewPager>(R.id.vpPage)
                vp_page.setCurrentItem(2)
                selectButton(2)
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only touch-down and touch-up are copied; moves and cancels are not, and a null event
        // skips this block and goes straight to the normal dispatch.
        if(ev!=null && ev.getAction() == MotionEvent.ACTION_DOWN || ev!=null && ev.getAction() == MotionEvent.ACTION_UP){
            val vp_page = findViewById<NonSwipeableViewPager>(R.id.vpPage)
            if(vp_page.currentItem == 1){
                Log.d("AlarmFragment", "用户点击页面")
                // The copy is sent only while the alarm page is the current item and does not
                // consume the event; the return value always comes from the normal dispatch below.
                alarmFragment.dispatchGenericMotionEvent(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        //百度统计
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
