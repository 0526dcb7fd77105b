/*
 * One label and value pair, shown as a row of vehicle details.
 */
package com.weltarix.operation.bean

data class CarDetailData(
    val name: String,   //车辆信息名称
    val value: String   //车辆信息对应的值
)
