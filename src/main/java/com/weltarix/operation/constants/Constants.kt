/*
 * Keeps a process-wide mutable flag for network availability, which starts as true.
 */
package com.weltarix.operation.constants

object Constants {
    /**
     * 网络是否可用
     */
    var NET_CONNECTIVITY = true
}
