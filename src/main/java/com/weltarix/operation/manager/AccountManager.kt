/*
 * Keeps the current account's credentials, token, alarm-notice flag and server IP in memory and
 * mirrors them to SettingsHelper storage. login sets the fields and persists them, with the
 * password stored AES-encrypted through PasswordHelper. loadCacheLogin reads them back and
 * decrypts the password. logout blanks the stored values.
 */
package com.weltarix.operation.manager

import android.content.Context
import com.weltarix.operation.application.OperationApplication
import com.weltarix.operation.util.PasswordHelper
import com.weltarix.operation.util.SettingsHelper

object AccountManager {
    /**
     * 用户名
     */
    var username: String? = null

    /**
     * 密码
     */
    var password: String? = null

    /**
     * 厂商ID
     */
    var firmID: String? = null

    /**
     * 当前登录保存的token
     */
    private var token: String? = null

    /**
     * 是否已经登录
     */
    var isLogin: Boolean = false

    /**
     * 报警通知
     */
    var isAlarmNotice: Boolean = true
    set(value) {
        // The initial value true is assigned straight to the field, so storage is written only on
        // later assignments.
        field = value
        sh.setIsAlarmNotice(value)
    }

    /**
     * 服务器IP
     */
    var ip: String? = null
    get
    set(value) {
        sh.setIP(value)
        field = value
    }

    private val sh = SettingsHelper(OperationApplication.instance as Context)

    fun setToken(value: String?) {
        sh.setToken(value)
        token = value
    }

    /**
     * Reads from storage rather than the in-memory token field, so it returns whatever value was
     * last persisted.
     */
    fun getToken(): String? {
        return sh.getToken()
    }

    fun login(username: String, password: String, firmID: String, token: String) {
        this.username = username
        this.password = password
        this.firmID = firmID
        setToken(token)
        isLogin = true
        saveLoginData()
    }

    private fun saveLoginData() {
        sh.setAccount(username)
        sh.setPassword(PasswordHelper.getEncryptPasswordAes(password))
        sh.setFirmID(firmID)
    }

    /**
     * Restores the credentials, alarm flag and IP but leaves isLogin unchanged.
     */
    fun loadCacheLogin() {
        val username = sh.getAccount()
        val passwordEnc = sh.getPassword()
        // Storage holds only the encrypted form, so the password is decrypted before it is kept in
        // memory.
        val password = PasswordHelper.getDecryptPasswordAes(passwordEnc)
        val firmID = sh.getFirmID()
        this.username = username
        this.password = password
        this.firmID = firmID
        this.isAlarmNotice = sh.getIsAlarmNotice()
        this.ip = sh.getIP()
    }

    fun logout() {
        isLogin = false
        // The username stays in memory, while its stored copy is blanked below.
        password = ""
        firmID = ""
        setToken("")
        sh.setAccount("")
        sh.setPassword("")
        sh.setFirmID("")
        sh.setToken("")
    }
}
