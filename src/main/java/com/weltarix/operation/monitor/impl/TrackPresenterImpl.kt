/*
 * Track presenter whose class declares no members and relies on its base class and contract.
 */
package com.weltarix.operation.monitor.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.monitor.constract.TrackContract

class TrackPresenterImpl : DefaultPresenterImpl<TrackContract.TrackView>(), TrackContract.TrackPresenter
