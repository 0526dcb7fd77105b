/*
 * Confirmation dialog whose setters only store values in fields; onCreate inflates dialog_toast
 * and initView copies those values onto the views. Because initView runs only in onCreate, the
 * setters must be called before the dialog is first created for their values to appear. Each
 * button dismisses by default, and a supplied listener replaces that default, so it has to dismiss
 * the dialog itself if needed.
 */
package com.weltarix.operation.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.weltarix.operation.R

class ToastDialog(context: Context) : Dialog(context) {

    /**
     * When false, initView hides both buttons and both dividers, whatever cancel and submit hold.
     */
    private var showBottomButton: Boolean = true

    private var title: String? = null
    private var content: String? = null
    private var submit: String? = null
    private var cancel: String? = null

    private var submitListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var mainView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_toast)
        initView()
    }

    private fun initView() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A null content leaves the message text from the layout unchanged.
        if (content != null) {
            val tvMessage = findViewById<TextView>(R.id.tvMessage)
            tvMessage?.text = content
        }
        // A supplied view replaces everything in flContainer.
        if (mainView != null) {
            findViewById<FrameLayout>(R.id.flContainer)?.removeAllViews()
            findViewById<FrameLayout>(R.id.flContainer)?.addView(mainView)
        }
        // A null or empty title hides the title view entirely.
        if (title == null || title?.isEmpty() == true) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle)?.text = title
        }
        // Without negative-button text the cancel button and both dividers are hidden, leaving
        // only the submit button.
        if (cancel == null) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvCancel).text = cancel
        }
        if (cancelListener == null) {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener(cancelListener)
        }

        // A null submit keeps the text given in the layout.
        if (submit != null) {
            findViewById<TextView>(R.id.tvSubmit).text = submit
        }
        if (submitListener == null) {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener(submitListener)
        }

        if (!showBottomButton) {
            findViewById<TextView>(R.id.tvSubmit).visibility = View.GONE
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        }
    }

    fun setMainView(mainView: View) {
        this.mainView = mainView
    }


    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    /**
     * Passing null keeps the default click behaviour, which only dismisses.
     */
    fun setPositiveButton(title: String, submitListener: View.OnClickListener?) {
        this.submit = title
        this.submitListener = submitListener
    }

    fun setNegativeButton(title: String, cancelListener: View.OnClickListener?) {
        this.cancel = title
        this.cancelListener = cancelListener
    }

    fun showBottomButton(show: Boolean) {
        this.showBottomButton = show
    }
}
