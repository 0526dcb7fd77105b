/*
 * Stateless checks and formatting for user text: password character rules, phone matching and
 * masking, digit grouping, Chinese-character tests and a toast that names the input type. Most
 * checks scan with Unicode-aware Char tests, then let a regex limited to ASCII letters and digits
 * decide.
 */
package com.weltarix.operation.util

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import java.lang.Character.UnicodeBlock
import java.text.DecimalFormat
import java.util.regex.Pattern

object InputCheckUtil {


    /**
     * The Unicode scan only guards against inputs with no letter or digit; the ASCII regex
     * decides. "abc1" gives true, "中文" passes the scan but fails the regex, and "" gives false.
     */
    fun isLetterOrDigit(str: String): Boolean {
        var flag = ""
        str.forEach {
            if (it.isLetterOrDigit()) {
                flag += it.toString()
            }
        }
        return if (flag.isNotEmpty()) {
            Regex("^[a-zA-Z0-9]+$").matches(str)
        } else false
    }

    /**
     * 密码校验有数字和字母，限制字符的长度，特殊符号(空格不能输入)
     */
    fun withoutSpecial(str: String): Boolean {
        var flag = ""
        str.forEach {
            if (it.isLetterOrDigit()) {
                flag += it.toString()
            }
        }
        // Same guard as isLetterOrDigit, but the regex also bounds length to 6 to 18 characters,
        // so "abc12" (5) is false and "abc123" is true.
        return if (flag.isNotEmpty()) {
            Regex("^[a-zA-Z0-9]{6,18}$").matches(str)
        } else false
    }

    /**
     * 检查一个字符串是否至少包含数字、字母、特殊符号中的两种
     */
    fun containsTwoTypes(str: String): Boolean {
        var hasDigit = false
        var hasLetter = false
        for (char in str) {
            when {
                char.isDigit() -> hasDigit = true
                char.isLetter() -> hasLetter = true
            }
        }
        // Any character outside ASCII letters and digits sets hasSpecial, including a non-ASCII
        // letter; "abc!" counts letter and special, giving 2 and true. An empty string fails the
        // regex, so it counts only as special and yields false.
        var hasSpecial = !Regex("^[a-zA-Z0-9]+$").matches(str)
        return listOf(hasDigit, hasLetter, hasSpecial).count { it } >= 2
    }

    /**
     * 字符串是否包含空格
     */
    fun containsSpace(str: String): Boolean {
        return str.contains(" ")
    }


    /**
     *  隐藏Phone
     */
    fun hidePhone(str: String?): String {
        // Only an exactly 11-digit number is masked, at indices 3 to 6: "13812345678" becomes
        // "138****5678". Other text comes back unchanged, and null becomes "".
        return if (isMobileNo(str))
            StringBuilder(str!!)
                .replace(3, 7, "****")
                .toString()
        else str ?: ""

    }

    fun toseparaNumber(data: Int): String {
        // Groups digits in threes using the default locale's separator: 1234567 becomes
        // "1,234,567" where that separator is a comma.
        val formater = DecimalFormat("#,###")
        return formater.format(data)
    }

    /**
     *  是否是合法电话
     */
    fun isMobileNo(mobileNums: String?): Boolean {
        return if (mobileNums.isNullOrEmpty()) false else Regex("^\\d{11}$").matches(mobileNums)
    }

    fun isPhoneZone(phone: String?): Boolean {
        // Needs 1 to 4 digits, a hyphen, then 2 to 20 digits, so "010-12345678" matches.
        return if (phone.isNullOrEmpty()) false else Regex("^\\d{1,4}-\\d{2,20}$").matches(phone)
    }

    /**
     * 输入字符是否为数字和字母的组计
     */
    fun isLetterDigit(str: String): Boolean {
        // Both a letter and a digit must appear before the ASCII regex is tried: "a1" gives true,
        // "abc" gives false.
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetter = false//定义一个boolean值，用来表示是否包含字母
        str.forEach {
            when {
                it.isDigit() -> isDigit = true
                it.isLetter() -> isLetter = true
            }
        }
        if (isDigit && isLetter) {//全部包含
            return Regex("^[a-zA-Z0-9]+$").matches(str)
        }
        return false
    }

    /**
     * 数字 大小写字母组成的字符串
     */
    fun isContainAll(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLowerCase = false//定义一个boolean值，用来表示是否包含小写字母
        var isUpperCase = false//定义一个boolean值，用来表示是否包含大写字母
        // The when takes the first matching branch, so each character sets at most one flag; "aB3"
        // sets all three and passes the regex.
        for (index in str.indices) {
            when {
                str[index].isDigit() -> isDigit = true
                str[index].isLowerCase() -> isLowerCase = true
                str[index].isUpperCase() -> isUpperCase = true
            }
        }
        if (isDigit && isLowerCase && isUpperCase) {//数字 大小写字母
            return Regex("^[a-zA-Z0-9]+$").matches(str)
        }
        return false
    }


    /**
     * 什么类型输入
     */
    fun whatIsInput(context: Context, edInput: EditText) {
        val str = edInput.text.toString()
        // These checks are independent, not else-if. "[0-9]*" also matches an empty field, which
        // therefore shows the digit toast.
        if (Pattern.compile("[0-9]*").matcher(str).matches()) {
            Toast.makeText(context, "输入的是数字", Toast.LENGTH_SHORT).show()
        }
        if (Pattern.compile("[a-zA-Z]+").matcher(str).matches()) {
            Toast.makeText(context, "输入的是字母", Toast.LENGTH_SHORT).show()
        }
        if (Pattern.compile("[\u4e00-\u9fa5]+").matcher(str).matches()) {
            Toast.makeText(context, "输入的是汉字", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 判断字符串是否全部由中文字符组成
     */
    fun isChinese(strName: String): Boolean {
        val ch = strName.toCharArray()

        // Returns false at the first character outside the listed blocks; an empty string gives
        // true.
        ch.forEach {
            if (isChinese(it) == false) {
                return false//当有字符不是中文时才返回false
            }
        }
        return true
    }

    private fun isChinese(c: Char): Boolean {
        val ub = UnicodeBlock.of(c)
        // Membership by Unicode block, which includes punctuation and full-width blocks, so such
        // punctuation also counts as Chinese here.
        return if (ub === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === UnicodeBlock.GENERAL_PUNCTUATION || ub === UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            true
        } else false
    }


}
