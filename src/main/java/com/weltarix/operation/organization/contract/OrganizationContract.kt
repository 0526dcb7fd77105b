/*
 * Pairs the organization view and presenter: getOrganizationData takes no arguments and answers
 * with the node list on success or a message on failure.
 */
package com.weltarix.operation.organization.contract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.OrgListRes

import java.util.ArrayList

interface OrganizationContract {

    interface OrganizationView:BaseView<OrganizationPresenter>{
        fun getOrganizationDataSuccess(list:ArrayList<OrgListRes>)

        fun getOrganizationDataFailed(msg:String)
    }

    interface OrganizationPresenter:BasePresenter{
        fun getOrganizationData()
    }
}
