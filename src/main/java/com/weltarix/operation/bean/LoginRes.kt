/*
 * Holds the signed-in user's identity, company, role and session token; every field can be
 * reassigned.
 */
package com.weltarix.operation.bean

data class LoginRes(
    var companyName: String?,
    var companyNo: String,
    var id: Long,
    var orgName: String?,
    var realName: String,
    var roleId: Long,
    var roleName: String,
    var roleType: String,
    var token: String?
)
