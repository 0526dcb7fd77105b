/*
 * Callbacks a player uses to report start, completion, errors and buffering.
 */
package com.weltarix.operation.manager.video

interface PlayListener {
    fun onPlayStart()
    fun onPlayComplete()
    fun onError(msg: String)
    fun onBufferStart()
    fun onBufferEnd()
}
