/*
 * Holds a channel identifier with a vehicle number and a stream url that can be reassigned.
 */
package com.weltarix.operation.bean

data class VideoLiveBean(val channelId: Long,  var url: String?, val vehicleNo: String?)
