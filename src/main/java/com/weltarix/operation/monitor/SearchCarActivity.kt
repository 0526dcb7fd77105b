/*
 * Lets the user type a search term, fetches matching cars from the presenter in pages of 20, and
 * returns the tapped car to the caller as an activity result. Each text change restarts the search
 * at page 1, and the adapter's load-more listener asks for the next page. searchCarSuccess and
 * searchCarFailed are the presenter callbacks: they fill carList, switch between the list and the
 * no-result view, and stop paging. The listeners and callbacks share page and isNoData.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.SearchCarAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.bean.SearchCarRes
import com.weltarix.operation.monitor.constract.SearchCarConstract.SearchCarPresenter
import com.weltarix.operation.monitor.constract.SearchCarConstract.SearchCarView
import com.weltarix.operation.monitor.impl.SearchCarPresenterImpl
import com.weltarix.operation.util.FPTextWatcher

//车辆搜索
class SearchCarActivity : BaseViewActivity<SearchCarPresenter>(), SearchCarView {

    /**
     * Holds every page of the current query so far; it is cleared only when a page-1 response
     * brings data.
     */
    private var carList: ArrayList<CarInfo> = arrayListOf()
    private var searchCarAdapter: SearchCarAdapter? = null
    /**
     * 1-based number of the last page requested; load more raises it before asking, and a failed
     * later page lowers it again.
     */
    private var page = 1
    /**
     * Set when a response is empty or shorter than 20 items, which blocks load-more requests until
     * the next response resets it.
     */
    private var isNoData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_car)

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener{
            override fun OnHandleMessage() {
                val searchContent = findViewById<EditText>(R.id.etSearch).text.toString().trim()
                if (searchContent.isNotEmpty()){
                    // A new query starts at page 1, so its response replaces carList instead of
                    // being appended.
                    page = 1
                    presenter?.searchCar(page,20,searchContent)
                }else{
                    // Blank or whitespace-only text only empties the shown list; no request is
                    // made and carList is left as it is.
                    searchCarAdapter?.setNewData(emptyList())
                }
            }
        }))
        findViewById<EditText>(R.id.etSearch).isFocusable=true
        findViewById<EditText>(R.id.etSearch).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.etSearch).requestFocus()

        searchCarAdapter = SearchCarAdapter(emptyList()).apply {
            callback = {
                setResult(Activity.RESULT_OK, intent.apply {
                    putExtra("CarID",it.vehicleId)
                    putExtra("CarNo",it.vehicleNo)
                })
                finish()
            }
            setEnableLoadMore(true)
            setOnLoadMoreListener {
                // For example, after page 1 returns a full 20 items, page becomes 2 and the same
                // trimmed text is searched again.
                if (!isNoData){
                    val searchContent = findViewById<EditText>(R.id.etSearch).text.toString().trim()
                    page ++
                    presenter?.searchCar(page,20,searchContent)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvCar).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchCarAdapter
        }
        // The no-result view starts hidden; only a response can show it.
        findViewById<RelativeLayout>(R.id.rlNoResult).visibility = View.INVISIBLE

    }



    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun searchCarSuccess(cars: SearchCarRes) {
        isNoData = false
        // An empty response ends load more; only on page 1 does it hide the list and show the
        // no-result view, so a later empty page keeps earlier results.
        if (cars.data.isNullOrEmpty()){
            isNoData = true
            searchCarAdapter?.loadMoreEnd()
            if (page == 1){
                findViewById<RelativeLayout>(R.id.rlNoResult).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvCar).visibility = View.INVISIBLE
            }
        }else{
            if (page == 1) {
                carList.clear()
            }
            carList.addAll(cars.data!!)
            // The adapter is handed carList itself, which holds all pages loaded so far.
            searchCarAdapter?.setNewData(carList)
            searchCarAdapter?.notifyDataSetChanged()
            findViewById<RelativeLayout>(R.id.rlNoResult).visibility = View.INVISIBLE
            findViewById<RecyclerView>(R.id.rvCar).visibility = View.VISIBLE
            // A short page counts as the last one: 13 results on page 2 sets isNoData and ends
            // load more.
            if (cars.data!!.size < 20){
                isNoData = true
                searchCarAdapter?.loadMoreEnd()
            }
        }
    }

    override fun searchCarFailed(msg: String) {
        // A failed later page keeps the results shown; the page steps back, so load more asks
        // for it again.
        if (page > 1) {
            page--
            searchCarAdapter?.loadMoreFail()
            return
        }
        // A failed first page shows the same no-result view as an empty result.
        findViewById<RelativeLayout>(R.id.rlNoResult).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvCar).visibility = View.INVISIBLE
    }

    override fun createPresenter(): SearchCarPresenter {
        return SearchCarPresenterImpl()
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
