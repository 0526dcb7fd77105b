/*
 * Declares a view and presenter pair that add no members to BaseView or BasePresenter.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface TrackContract {

    interface TrackView : BaseView<TrackPresenter> {


    }

    interface TrackPresenter : BasePresenter {


    }
}
