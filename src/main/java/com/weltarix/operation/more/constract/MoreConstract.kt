/*
 * Declares the logout contract: MoreFragment, as the view, calls logout on the presenter and gets
 * logoutSuccess or logoutFailed back.
 */
package com.weltarix.operation.more.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface MoreConstract {

    interface MorePresenter : BasePresenter {

        fun logout()
    }

    interface MoreView : BaseView<MorePresenter> {

        fun logoutSuccess()

        fun logoutFailed(msg: String?)
    }
}
