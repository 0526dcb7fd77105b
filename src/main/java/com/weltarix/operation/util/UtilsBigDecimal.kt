package com.weltarix.operation.util

import android.util.Log

import java.math.BigDecimal

object UtilsBigDecimal {
    const val DECIMAL_POINT_NUMBER = 6

    @JvmStatic
    fun add(d1: Double, d2: Double): Double {
        // BigDecimal(double) keeps the exact binary value, so this is not the decimal sum of the
        // written literals.
        val addValue = BigDecimal(d1).add(BigDecimal(d2))
        return addValue.toDouble()
    }

    @JvmStatic
    fun sub(d1: Double, d2: Double): Double {
        val subtractValue = BigDecimal(d1).subtract(BigDecimal(d2))
        return subtractValue.toDouble()
    }

    @JvmStatic
    fun mul(d1: Double, d2: Double, decimalPoint: Int): Double {
        val multiplyValue = BigDecimal(d1).multiply(BigDecimal(d2))
        return multiplyValue.toDouble()
    }

    @JvmStatic
    fun div(d1: Double, d2: Double): Double {
        // With no MathContext, divide throws ArithmeticException for a zero divisor or a
        // non-terminating quotient such as 1/3.
        val divide = BigDecimal(d1).divide(BigDecimal(d2))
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
