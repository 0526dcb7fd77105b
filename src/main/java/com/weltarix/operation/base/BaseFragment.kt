/*
 * Open subclass of Fragment that declares no members of its own.
 */
package com.weltarix.operation.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
