/*
 * Turns a vehicle detail response, in which every field may be null, into a fixed, ordered list of
 * label and value rows for display. The labels are read from string resources through the
 * application instance, so that instance must already be set when parseArray is called, or the !!
 * calls throw.
 */
package com.weltarix.operation.bean

import com.weltarix.operation.R
import com.weltarix.operation.application.OperationApplication

/**
 * Each field is nullable, so parseArray gives each one a default before it is shown.
 */
data class CarDetailsRes(
    val alarmTypeLevel: String?,      //报警信息
    val engineNo: String?,            //发动机号
    val facilityNo: String?,          //终端设备号
    val height: String?,              //高程
    val latitude: String?,            //纬度
    val longitude: String?,           //经度
    val orgName: String?,             //所属组织
    val sim : String?,                //sim号
    val speed: String?,               //速度
    val totalMileage: String?,        //总里程
    val vehicleNo: String?,           //车牌号
    val vehiclePlateColor: String?,   //车牌颜色
){
    //转换为车辆详情展示列表（名称-值），空值显示为空字符串
    fun parseArray(): List<CarDetailData> {
        // Rows follow this list's order, not the field order. The twelve fields make eleven rows,
        // because longitude and latitude share one row under the latitude label, with longitude
        // first: 113.2 and 23.1 give "(113.2, 23.1)", and both null give "(, )".
        return listOf(
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_vehicle_no), vehicleNo ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_engine_no), engineNo ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_vehicle_plate_color), vehiclePlateColor ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_terminal_number), facilityNo ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_sim), sim ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.org_belong), orgName ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_alarm), alarmTypeLevel ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_elevation), height ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_speed), speed ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_total_mileage), totalMileage ?: ""),
            CarDetailData(OperationApplication.instance!!.getString(R.string.car_latitude), "(${longitude ?: ""}, ${latitude ?: ""})"),
        )
    }
}
