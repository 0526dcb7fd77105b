/*
 * Holds one alarm's detail record: its start and end location, times and speeds, vehicle and
 * company fields, and who processed it. alarmInfoArray turns a fixed subset of these fields into
 * labelled rows for display. The labels come from the application-wide instance, so that instance
 * must be set before the call or the !! throws. Text fields that are null show as empty strings.
 */
package com.weltarix.operation.bean

import com.weltarix.operation.R
import com.weltarix.operation.application.OperationApplication

/**
 * accessoryOutVOList has no default, so every construction must supply it. latitude and longitude
 * fall back to 0.0, and imageList and videoList start null.
 */
data class AlarmDetailsRes(

        val address: String? = null,
        val addressEnd: String? = null,
        val alarmDatetime: String? = null,
        val alarmDatetimeEnd: String? = null,
        val alarmSource: Int,
        val alarmSourceValue: String? = null,
        val alarmType: Int,
        val alarmTypeValue: String? = null,
        val companyName: String? = null,
        val driverName: String? = null,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val orgName: String? = null,
        val processBy: Int,
        val processByName: String? = null,
        val processDatetime: String? = null,
        val speed: Int,
        val speedEnd: Int,
        val vehicleId: Long,
        val vehicleNo: String? = null,
        val vehiclePlateColor: Int,
        val vehiclePlateColorValue: String? = null,
        val vehicleStatus: Int,
        var id : Long = 0,
        var imageList : ArrayList<AccessoryOutVO>? = null,
        var videoList : ArrayList<AccessoryOutVO>? = null,
        val accessoryOutVOList: List<AccessoryOutVO>

) {
    /**
     * Builds a new list of nine rows on each call, in fixed order: plate, organisation, alarm
     * type, start speed, end speed, start time, end time, start address and end address. Speeds
     * are Ints, so a speed of 0 shows as "0" and never as an empty value.
     */
    fun alarmInfoArray(): List<AlarmDetailsData> = listOf(
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.vehicleNo), vehicleNo ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.belong_org), orgName ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.alarm_type), alarmTypeValue ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.car_speed2), speed.toString()),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.speedEnd), speedEnd.toString()),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.alarmTime), alarmDatetime ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.overAlarmTime), alarmDatetimeEnd ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.alarmAddress), address ?: ""),
                AlarmDetailsData(OperationApplication.instance!!.getString(R.string.overAddress), addressEnd ?: "")
        )
}
