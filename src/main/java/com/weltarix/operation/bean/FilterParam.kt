/*
 * Holds nullable start and end times; channel and stream may be added.
 */
package com.weltarix.operation.bean

/**
 * 筛选参数
 * @param startTime 开始时间
 */
class FilterParam (var startTime:String?, var endTime:String?) {

    var channel:Long? = null
    var stream:Int? = null
    /**
     * Channel and stream stay null unless this constructor is used.
     */
    constructor(startTime:String?, endTime:String?, channel:Long,stream:Int) :this(startTime,endTime) {
        this.channel = channel
        this.stream = stream

    }

}
