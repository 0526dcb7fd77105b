/*
 * Declares the feedback contract: the presenter sends the text content and answers the view with
 * adviseSuccess, or with adviseFailed and a message that may be null.
 */
package com.weltarix.operation.more.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface FeedbackConstract {

    interface FeedbackPresenter : BasePresenter {

        fun advise(content: String)
    }

    interface FeedbackView : BaseView<FeedbackPresenter> {

        fun adviseSuccess()

        fun adviseFailed(msg: String?)
    }
}
