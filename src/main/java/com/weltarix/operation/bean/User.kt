/*
 * Login credentials: username and password plus a company number.
 */
package com.weltarix.operation.bean

data class User(
    var username: String,
    var password: String,
    var companyNo: String,
)
