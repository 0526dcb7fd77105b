/*
 * Declares the password-change contract: the presenter receives a ChangeParam and sends the
 * outcome to the view as changePwSuccess or as changePwFailed, which carries a message that may be
 * null.
 */
package com.weltarix.operation.more.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.ChangeParam

interface ChangePasswordConstract {

    interface ChangePasswordPresenter : BasePresenter {
        fun changePassword(changeParam: ChangeParam)

    }

    interface ChangePasswordView : BaseView<ChangePasswordPresenter> {
        fun changePwSuccess()
        fun changePwFailed(msg: String?)
    }
}
