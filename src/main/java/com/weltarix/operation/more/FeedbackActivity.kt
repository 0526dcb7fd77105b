/*
 * Lets the user type feedback of at most 400 characters with emoji blocked, and submits it through
 * the presenter. Two input filters on the text field screen every edit, while the submit button
 * only checks that the field is not empty. Success shows a toast and closes the screen; failure
 * shows the error and keeps the text for another try.
 */
package com.weltarix.operation.more

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.more.constract.FeedbackConstract
import com.weltarix.operation.more.impl.FeedbackPresenterImpl
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.regex.Pattern

class FeedbackActivity : BaseViewActivity<FeedbackConstract.FeedbackPresenter>(), FeedbackConstract.FeedbackView {

    override fun createPresenter(): FeedbackConstract.FeedbackPresenter {
        return FeedbackPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        tvTitle.text = getString(R.string.feedback2)
        rlBack?.setOnClickListener {
            finish()
        }
        //不允许输入表情
        val emojiFilter = object: InputFilter {
            var emoji: Pattern
            /**
             * 屏蔽掉的表情符的范围
             * U+1F000 ~ U+1F7FF
             * U+2600 ~ U+27FF
             */
            init {
                val patternString = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]"
                emoji = Pattern.compile(patternString, Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
            }
            // Runs on each insertion. Returning an empty string discards the whole inserted chunk,
            // so pasting ordinary text that contains one blocked character drops all of it, while
            // null keeps the input unchanged. Because this filter comes first in the field's
            // filter array, rejected input never reaches the 400-character length filter.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                val matcher = emoji.matcher(source)
                return if (matcher.find()) {
                    showToast(this@FeedbackActivity, "不支持输入表情")
                    ""
                } else {
                    null
                }
            }
        }
        //限制输入框字数不得超过400字
        etValue.filters = (arrayOf<InputFilter>(emojiFilter, InputFilter.LengthFilter(400)))

        tvSubmit.setOnClickListener {
            // Whitespace alone counts as content here, since only emptiness is checked.
            if (etValue.text.isNotEmpty()) {
                presenter?.advise(etValue.text.toString())
            } else {
                showToast(this, getString(R.string.PleaseEnterValue))
            }
        }
    }

    override fun adviseSuccess() {
        showToast(this,getString(R.string.adviseSuccess))
        finish()
    }

    override fun adviseFailed(msg: String?) {
        showToast(this,getString(R.string.request_error) + msg)
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }


}
