/*
 * Shows an organization tree as a flat list in a RecyclerView that reads from orgList. Rows come
 * from a JSON node passed in the "OrgList" intent extra, or from the presenter, which answers
 * through getOrganizationDataSuccess or getOrganizationDataFailed. A successful load sets each
 * node's depth, replaces the list contents and notifies the adapter. Pull-to-refresh and the
 * network-error retry both request the data again, and StatService is told when the page resumes
 * and pauses.
 */
package com.weltarix.operation.organization

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.adapter.OrganizationAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.OrgListRes
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.organization.contract.OrganizationContract
import com.weltarix.operation.organization.impl.OrganizationPresenterImpl
import com.weltarix.operation.util.showToast

import kotlinx.android.synthetic.main.activity_organization.*

class OrganizationActivity : BaseViewActivity<OrganizationContract.OrganizationPresenter>(), OrganizationContract.OrganizationView {
    // Built around orgList in onCreate, so the adapter reads the same list instance that later
    // loads refill.
    private var organizationAdapter: OrganizationAdapter? = null
    private val orgList = ArrayList<OrgListRes>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization)
        // The offline panel is only shown here; a later successful load hides it again.
        if (!Constants.NET_CONNECTIVITY) {
            llNetworkError.visibility = View.VISIBLE
            tvRefresh.setOnClickListener {
                swipeRefresh.isRefreshing = true
                presenter?.getOrganizationData()
            }
        }
        tvTitle.text = getString(R.string.org_list)
        rlBack.setOnClickListener { this@OrganizationActivity.finish() }
        organizationAdapter = OrganizationAdapter(orgList)
        val layoutManager = LinearLayoutManager(rlvOr.context)
        rlvOr.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(rlvOr.context, DividerItemDecoration.VERTICAL)
        rlvOr.addItemDecoration(dividerItemDecoration)
        rlvOr.adapter = organizationAdapter

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            presenter?.getOrganizationData()
        }

        val orgJson = intent.getStringExtra("OrgList")
        // With no extra, or an empty one, the whole tree is fetched with the spinner showing.
        if (orgJson.isNullOrEmpty()) {
            swipeRefresh.isRefreshing = true
            presenter?.getOrganizationData()
        } else {
            // The extra holds one node and only its children become rows; visitTree is not run on
            // this path, so levelType keeps whatever value the JSON gave.
            val orgListRes = Gson().fromJson(orgJson, OrgListRes::class.java)
            orgList.addAll(orgListRes.children)

        }
    }

    override fun getOrganizationDataSuccess(list: ArrayList<OrgListRes>) {
        llNetworkError.visibility = View.GONE
        swipeRefresh.isRefreshing = false
        // Depths are set before the rows reach the adapter: roots get 0, their children 1, and
        // grandchildren 2.
        visitTree(list, 0)
        // Clearing and refilling keeps the instance the adapter holds, so notifyDataSetChanged is
        // enough.
        orgList.clear()
        orgList.addAll(list)
        organizationAdapter?.notifyDataSetChanged()
    }

    // Assigns each node its depth in the organization tree
    private fun visitTree(nodes: ArrayList<OrgListRes>, level: Int) {
        nodes.forEach {
            it.levelType = level
            // Recursion stops at nodes whose children list is empty; the cast needs each children
            // value to be a non-null ArrayList.
            visitTree(it.children as ArrayList<OrgListRes>, level + 1)
        }
    }

    override fun getOrganizationDataFailed(msg: String) {
        swipeRefresh.isRefreshing = false
        // With connectivity the toast shows the request_error text followed by the presenter's
        // message; otherwise it only asks the user to check the network.
        if (Constants.NET_CONNECTIVITY)
            showToast(this,getString(R.string.request_error)+msg)
        else
            showToast(this,getString(R.string.please_check_network))
    }

    override fun createPresenter(): OrganizationContract.OrganizationPresenter = OrganizationPresenterImpl()

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
