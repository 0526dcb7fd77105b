/*
 * Pairs a presenter that resolves a playable address for one HistoryVideoInfo with a view that
 * receives the resulting VideoLiveBean or a failure message.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.VideoLiveBean

interface HistoryVideoContract {

    interface HistoryVideoView : BaseView<HistoryVideoPresenter> {

        fun searchUrlComplete(videoInfo: VideoLiveBean)
        fun searchFailed(msg: String)
    }

    interface HistoryVideoPresenter : BasePresenter {

        fun searchVideoUrl(info: HistoryVideoInfo)
    }
}
