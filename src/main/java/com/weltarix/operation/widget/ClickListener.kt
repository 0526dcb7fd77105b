/*
 * A callback with no arguments, used to report a click.
 */
package com.weltarix.operation.widget

interface ClickListener {
    fun onClick()
}
