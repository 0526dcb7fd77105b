/*
 * Collects the old password and the new one twice, validates them locally and sends a ChangeParam
 * through the presenter. Only when the presenter reports success does it log out, close all
 * activities and open LoginActivity with the username passed as the "Account" extra. A failure
 * just shows a toast and leaves the form as it is.
 */
package com.weltarix.operation.more

import android.content.Intent
import android.os.Bundle
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.ChangeParam
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.manager.ActivityManager
import com.weltarix.operation.more.constract.ChangePasswordConstract.ChangePasswordPresenter
import com.weltarix.operation.more.constract.ChangePasswordConstract.ChangePasswordView
import com.weltarix.operation.more.impl.ChangePasswordPresenterImpl
import com.weltarix.operation.user.LoginActivity
import com.weltarix.operation.util.InputCheckUtil
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseViewActivity<ChangePasswordPresenter>(), ChangePasswordView {

    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        tvTitle.text = getString(R.string.change_pw)
        rlBack?.setOnClickListener {
            finish()
        }

        // Checks run in order and stop at the first failure, each with its own toast: old empty,
        // new empty, new rejected by InputCheckUtil.withoutSpecial, confirmation empty, then
        // mismatch. For example, old "abc", new "x1" and confirmation "x2" pass the first four
        // checks and stop at the mismatch, so no request is sent.
        tvSubmit?.setOnClickListener {
            val oldPw = etOldPwd.text.toString()
            if (oldPw.isEmpty()) {
                showToast(this, getString(R.string.put_old_pw))
                return@setOnClickListener
            }
            val newPw1 = etNewPwd.text.toString()
            if (newPw1.isEmpty()) {
                showToast(this, getString(R.string.put_new_pw2))
                return@setOnClickListener
            }

            if (!InputCheckUtil.withoutSpecial(newPw1)) {
                showToast(this, getString(R.string.put_new_pw))
                return@setOnClickListener
            }

            val newPw = etNewPwd2.text.toString()
            if (newPw.isEmpty()) {
                showToast(this, getString(R.string.put_new_pw_again))
                return@setOnClickListener
            }
            if (newPw1 != newPw) {
                showToast(this, getString(R.string.pw_inconformity))
                return@setOnClickListener
            }
            // The first new-password field is sent; after the equality check both fields hold the
            // same text.
            val param = ChangeParam(newPassword = newPw1, originalPassword = oldPw)
            presenter?.changePassword(param)
        }
    }

    override fun changePwSuccess() {
        // Read before logout() so the value captured is the one from the session being ended.
        val username = AccountManager.username
        AccountManager.logout()
        ActivityManager.getInstance().finishAllActivity()
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("Account", username)
        startActivity(intent)
        showToast(this, getString(R.string.logout))
    }

    override fun changePwFailed(msg: String?) {
        showToast(this, getString(R.string.request_error) + msg)
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
