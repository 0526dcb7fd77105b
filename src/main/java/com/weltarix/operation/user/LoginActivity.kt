/*
 * Drives the login screen: it prefills the user name when started with a non-empty "Account"
 * extra, checks the three input fields on each tap, and passes them to the presenter from
 * createPresenter. The presenter calls back startLogin to show the loading dialog, then
 * loginSuccess or loginFailed, and both of those hide it. Success opens MonitorActivity and closes
 * this screen. An empty user name plus a fixed test password opens a dialog that edits the server
 * address held in AccountManager instead of logging in.
 */
package com.weltarix.operation.user

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.manager.LoadingViewManager
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.user.contract.LoginContract
import com.weltarix.operation.user.impl.LoginPresenterImpl
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseViewActivity<LoginContract.LoginPresenter>(), LoginContract.LoginView {

    private val tag = "LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The extra only decides whether to prefill; the text placed in the field is read from
        // AccountManager.username.
        val username = intent.getStringExtra("Account")
        if (!username.isNullOrEmpty()) {
            etUserName.setText(AccountManager.username)
        }

        tvLogin.setOnClickListener {
            // 用户名为空且输入测试密码时，弹出服务器地址配置框
            if (etUserName.text?.isNullOrEmpty() != false && etPassword.text.toString() == "TESTER_PASSWORD_PLACEHOLDER") {
                // Saving writes the typed address to AccountManager.ip and clears the password, so
                // the next tap no longer matches the test-password check.
                val etIP = EditText(this@LoginActivity)
                etIP.setBackgroundColor(Color.WHITE)
                etIP.setText(AccountManager.ip)
                etIP.setTextColor(Color.BLACK)
                etIP.setPadding(100, 50, 100, 0)
                AlertDialog.Builder(this@LoginActivity)
                    .setTitle("配置网址")
                    .setView(etIP)
                    .setPositiveButton(getString(R.string.sure)) { d, w ->
                        AccountManager.ip = etIP.text.toString()
                        etPassword.setText("")
                    }
                    .setNegativeButton(getString(R.string.cancel),null)
                    .show()

                // Returning here keeps the test password from reaching the presenter.
                return@setOnClickListener
            }

            // Fields are checked in the order user name, password, firm ID; the first empty one
            // shows its toast and stops the tap. Nothing is trimmed, so a value of only spaces
            // passes.
            val username = etUserName.text.toString()
            if (username.isEmpty()) {
                showToast(this, getString(R.string.put_phone_number))
                return@setOnClickListener
            }
            val pwd = etPassword.text.toString()
            if (pwd.isEmpty()) {
                showToast(this, getString(R.string.put_pw))
                return@setOnClickListener
            }
            val firmID = etFirm.text.toString()
            if (firmID.isEmpty()) {
                showToast(this, getString(R.string.put_firm_id))
                return@setOnClickListener
            }
            // The safe call skips the request when no presenter is set.
            presenter?.login(username, pwd, firmID)
        }

        tvAgreement.setOnClickListener {

            showToast(this@LoginActivity, getString(R.string.user_agreeement))
        }

        tvPrivacy.setOnClickListener {
            showToast(this@LoginActivity, getString(R.string.privacy))
        }
    }

    override fun startLogin() {
        LoadingViewManager.loadingDialog(this)
    }

    override fun loginSuccess() {
        LoadingViewManager.hidden()

        // Calling finish removes this screen, so pressing Back on the monitor screen does not
        // return to login.
        startActivity(Intent(this, MonitorActivity::class.java))
        finish()
    }

    override fun loginFailed(msg: String?) {
        LoadingViewManager.hidden()
        // msg may be null; the toast then shows the error text alone.
        showToast(this@LoginActivity, getString(R.string.login_error) + (msg ?: ""))
    }

    override fun createPresenter(): LoginContract.LoginPresenter {
        return LoginPresenterImpl()
    }

    override fun onResume() {
        super.onResume()
        // Paired with StatService.onPause below, so the statistics service sees each visit to this
        // page begin and end.
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
