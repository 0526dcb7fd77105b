/*
 * Declares the view and presenter pair for filtering history video: the presenter searches a
 * vehicle's videos with a FilterParam and loads its track between two time strings, and the view
 * receives video lists, track points or a failure message.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.FilterParam
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.TrackInfo

interface FilterContract {

    interface FilterView : BaseView<FilterPresenter> {

        fun searchVideoComplete(videos: List<HistoryVideoInfo>)
        fun trackLoadSuccess(trackList: List<TrackInfo>)
        fun searchFailed(msg: String)
    }

    interface FilterPresenter : BasePresenter {

        fun searchHistoryVideo(vehicleId:Long, param : FilterParam)
        fun loadCarTrack(startTime:String,endTime:String,vehicleId:Long)
    }
}
