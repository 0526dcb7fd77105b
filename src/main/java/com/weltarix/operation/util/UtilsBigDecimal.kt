package com.weltarix.operation.util

import android.util.Log

import java.math.BigDecimal
import java.math.RoundingMode

object UtilsBigDecimal {
    const val DECIMAL_POINT_NUMBER = 6

    @JvmStatic
    fun add(d1: Double, d2: Double): Double {
        // BigDecimal.valueOf takes the double's shortest decimal form, so 0.1 + 0.2 gives 0.3.
        val addValue = BigDecimal.valueOf(d1).add(BigDecimal.valueOf(d2))
        return addValue.toDouble()
    }

    @JvmStatic
    fun sub(d1: Double, d2: Double): Double {
        val subtractValue = BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2))
        return subtractValue.toDouble()
    }

    @JvmStatic
    fun mul(d1: Double, d2: Double, decimalPoint: Int): Double {
        val multiplyValue = BigDecimal.valueOf(d1).multiply(BigDecimal.valueOf(d2)).setScale(decimalPoint, RoundingMode.HALF_UP)
        return multiplyValue.toDouble()
    }

    @JvmStatic
    fun div(d1: Double, d2: Double): Double {
        // The quotient is rounded to DECIMAL_POINT_NUMBER places, so 1/3 gives 0.333333. A zero
        // divisor follows Double division (Infinity or NaN), as BigDecimal cannot divide by zero.
        if (d2 == 0.0) return d1 / d2
        val divide = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), DECIMAL_POINT_NUMBER, RoundingMode.HALF_UP)
        return divide.toDouble()
    }

    @JvmStatic
    fun format(d: Double): String {
        // Uses the default locale and six places, so 3.14159265 gives "3.141593".
        val format = String.format("%.${DECIMAL_POINT_NUMBER}f", d)
        Log.d("BigDecimal","format $format")
        return format
    }

}
