/*
 * Runs the "more" screen: it inflates the layout, wires the logout row and the change-password,
 * feedback and alarm settings rows, and shows the app version. Logout goes through a confirmation
 * dialog that asks the presenter to log out. The presenter answers through logoutSuccess or
 * logoutFailed, and both clear the local account, finish all activities and open the login screen.
 * Page statistics start and stop as the fragment is shown or hidden.
 */
package com.weltarix.operation.more

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewFragment
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.manager.ActivityManager
import com.weltarix.operation.more.constract.MoreConstract
import com.weltarix.operation.more.impl.MorePresenterImpl
import com.weltarix.operation.user.LoginActivity
import com.weltarix.operation.widget.ToastDialog

class MoreFragment : BaseViewFragment<MoreConstract.MorePresenter>(), MoreConstract.MoreView {

    /**
     * Built on the first logout tap and then reused. Its button lambdas read this field, so it
     * must stay set while the dialog is showing.
     */
    private var dialog: ToastDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        Log.d(tag, "onCreateView")
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            if (dialog == null) {
                dialog = ToastDialog(context!!)
                dialog!!.setTitle(getString(R.string.sure_logout))
                dialog!!.setContent(getString(R.string.current_account) + AccountManager.username)
                dialog!!.setNegativeButton(getString(R.string.cancel)) {
                    dialog!!.dismiss()
                }
                dialog!!.setPositiveButton(getString(R.string.sure)) {
                    dialog!!.dismiss()
                    presenter?.logout()
                }
            }
            // Title and content are set again on every tap because the dialog is reused, so the
            // text shows the current username rather than the one from when the dialog was built.
            dialog?.setTitle(getString(R.string.sure_logout))
            dialog?.setContent(getString(R.string.current_account) + AccountManager.username)
            dialog?.show()
        }

        requireView().findViewById<LinearLayout>(R.id.rlchange).setOnClickListener {
            startActivity(Intent(context, ChangePasswordActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.rlfeedback).setOnClickListener {
            startActivity(Intent(context, FeedbackActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.rlSeting).setOnClickListener {
            startActivity(Intent(context, AlarmConfigActivity::class.java))
        }

        // Reads the versionName of this app's own package and shows it with a "V" prefix, so
        // "1.2.0" is shown as "V1.2.0".
        val packageInfo = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)
        val versionName = packageInfo?.versionName

        val tvVersion = requireView().findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "V" + versionName
    }

    override fun logoutSuccess() {
        logout()
    }

    private fun logout() {
        // The username is read before AccountManager.logout() so it can be passed to the login
        // screen in the "Account" extra.
        val account = AccountManager.username
        AccountManager.logout()
        ActivityManager.getInstance().finishAllActivity()
        context?.startActivity(Intent(context, LoginActivity::class.java).apply {
            putExtra("Account", account)
        })
    }

    /**
     * A failed server logout still logs out locally, and msg is ignored.
     */
    override fun logoutFailed(msg: String?) {
        logout()
    }

    override fun createPresenter(): MoreConstract.MorePresenter {
        return MorePresenterImpl()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Page timing only brackets show and hide changes, such as tab switches, not the first
        // display of the fragment.
        if (hidden) {
            StatService.onPageEnd(context, "MoreFragment")
        } else {
            StatService.onPageStart(context, "MoreFragment")
        }
    }

}
