/*
 * Input dialog built on dialog_text_toast with title, optional custom view and positive and
 * negative buttons, configured the same way as ToastDialog. Setters store fields that initView
 * applies once in onCreate, so they have to be called before the dialog is first created. The
 * public value field mirrors the EditText: a watcher attached in initView stores its trimmed text,
 * which callers can read from their button listeners.
 */
package com.weltarix.operation.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.weltarix.operation.R
import com.weltarix.operation.util.FPTextWatcher

class ToastTextDialog(context: Context) : Dialog(context) {

    private var title: String? = null
    /**
     * Null until the watcher's callback first runs; after that it holds the trimmed EditText text.
     */
    var value: String? = null
    private var submit: String? = null
    private var cancel: String? = null
    /**
     * When false, initView hides both buttons and both dividers, whatever cancel and submit hold.
     */
    private var showBottomButton = true

    private var submitListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var mainView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_text_toast)
        initView()
    }

    private fun initView() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)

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
        // Without negative-button text the cancel button and both dividers are hidden.
        if (cancel == null) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvCancel).text = cancel
        }
        // A null listener keeps the default that only dismisses; a supplied one must dismiss the
        // dialog itself.
        if (cancelListener == null) {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener(cancelListener)
        }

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

        // Each callback from the watcher re-reads the EditText and trims it, so value does not
        // keep leading or trailing spaces.
        findViewById<EditText>(R.id.etValue).addTextChangedListener(FPTextWatcher(object :
            FPTextWatcher.OnMessageListener{
            override fun OnHandleMessage() {
                value = findViewById<EditText>(R.id.etValue).text.toString().trim()
            }
        }))
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Writes straight into the EditText instead of storing a field, so it takes effect only after
     * onCreate has set the layout.
     */
    fun setVlue(value: String) {
        findViewById<EditText>(R.id.etValue)?.setText(value)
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
