package com.weltarix.operation.bean

import java.io.Serializable

/**
 * Serializable, so whole channel instances can be written to streams.
 */
data class Channel(val channelId:Long,
val codeStreamType:Int, //码流类型 0:主码流 1：子码流 2: 三码流
val videoType:Int //0: 音视频 1:视频 2:双向对讲 3：监听 4：中心广播 5：透传
): Serializable {
}
