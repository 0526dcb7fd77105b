/*
 * Carries a new password and the original password together as one value.
 */
package com.weltarix.operation.bean

data class ChangeParam(val newPassword:String,  //新密码
val originalPassword:String  //原密码
)
