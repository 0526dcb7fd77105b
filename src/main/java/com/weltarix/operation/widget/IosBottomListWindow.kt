/*
 * Builds a bottom-anchored action sheet inside a Dialog. A vertical contentGroup is the dialog's
 * content: its first child is a white menuList holding optional titles and items separated by 1px
 * lines, and cancel buttons are appended to contentGroup after that. The constructor builds both
 * layouts and the dialog, so each builder call adds views to content the dialog already owns, and
 * the calls can be chained because they return this. isShow gates show() and dismiss(), and
 * clicking an item runs its callback and then dismisses the sheet.
 */
package com.weltarix.operation.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.weltarix.operation.R

class IosBottomListWindow(private val context: Context) {

    /**
     * Set by show() and cleared by dismiss() or when the user cancels the dialog (back key or a
     * touch outside it), so that neither call runs twice in a row.
     */
    var isShow: Boolean = false

    /**
     * Both title references are kept so that each title setter can see whether the other exists
     * and choose its margins and insert position.
     */
    private var title: TextView? = null
    private var majorTitle: TextView? = null
    /**
     * Root view of the dialog: menuList sits first, and every cancel button is appended below it.
     */
    private val contentGroup: LinearLayout
    private val menuList: LinearLayout
    private var mDialog: Dialog? = null
    /**
     * Pixel sizes are computed once from dp in init, e.g. at density 2, commonMargin = 10*2+0.5 =
     * 20.5 → 20 and itemMargin = 14*2+0.5 = 28.5 → 28.
     */
    private val commonMargin: Int
    private val itemMargin: Int
    /**
     * Computed from 0dp, so 0*density+0.5 truncates to 0 at any density.
     */
    private val leftRightMargin: Int

    /**
     * Order matters: the margins must exist before initMenuList reads them, and menuList must be
     * inside contentGroup before initDialog sets contentGroup as the dialog content.
     */
    init {
        this.commonMargin = this.dpToPx(10f, this.context).toInt()
        this.itemMargin = this.dpToPx(14f, this.context).toInt()
        this.leftRightMargin = this.dpToPx(0f, this.context).toInt()
        this.contentGroup = this.initContentGroup()
        this.menuList = this.initMenuList()
        this.contentGroup.addView(this.menuList)
        this.initDialog()
    }

    /**
     * Stretches the window to the display width, anchors it to the bottom and makes its background
     * transparent, so only the white menu and buttons show.
     */
    private fun initDialog() {
        this.mDialog = Dialog(this.context)
        this.mDialog?.setContentView(this.contentGroup)
        this.mDialog?.setCancelable(true)
        this.mDialog?.setCanceledOnTouchOutside(true)
        // Back key or outside touch closes the dialog without dismiss(), so isShow is reset here
        // or the next show() would be skipped.
        this.mDialog?.setOnCancelListener { this.isShow = false }
        val window = this.mDialog?.window
        val windowManager = window!!.windowManager
        val display = windowManager.defaultDisplay
        val wl = window.attributes
        wl.width = display.width
        window.attributes = wl
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.menu_animation)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        if (!this.isShow) {
            this.mDialog?.show()
            this.isShow = true
        }
    }

    fun dismiss() {
        if (this.isShow) {
            this.mDialog?.dismiss()
            this.isShow = false
        }
    }

    /**
     * Adds a new bold grey TextView at index 0, above any title and items; a second call adds
     * another view and keeps only the newest reference.
     */
    fun setMajorTitle(text: String): IosBottomListWindow {
        this.majorTitle = TextView(this.context)
        val textLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val topMargin = dpToPx(20f, majorTitle!!.context).toInt()
        // Without a title the header gets 20dp below it too; with a title the gap below comes from
        // the title's own bottom margin. Margins of a title added earlier are not recalculated.
        if (this.title == null) {
            textLayoutParams.setMargins(0, topMargin, 0, topMargin)
        } else {
            textLayoutParams.setMargins(0, topMargin, 0, 0)
        }
        majorTitle!!.layoutParams = textLayoutParams
        majorTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        majorTitle!!.setTextColor(Color.parseColor("#8f8f8f"))
        majorTitle!!.typeface = Typeface.DEFAULT_BOLD
        majorTitle!!.text = text
        menuList.addView(majorTitle, 0)
        return this
    }

    /**
     * Adds a grey 14sp header directly under the major title (index 1) or at the top (index 0)
     * when no major title exists yet.
     */
    fun setTitle(text: String): IosBottomListWindow {
        this.title = TextView(this.context)
        val textLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val topMargin = dpToPx(15f, title!!.context).toInt()
        // A lone title gets 15dp above and below; under a major title it gets only the bottom
        // margin, since the major title already supplies the top gap.
        if (this.majorTitle == null) {
            textLayoutParams.setMargins(0, topMargin, 0, topMargin)
        } else {
            textLayoutParams.setMargins(0, 0, 0, topMargin)
        }
        title!!.layoutParams = textLayoutParams
        title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title!!.setTextColor(Color.parseColor("#8f8f8f"))
        title!!.text = text
        if (this.majorTitle == null) {
            menuList.addView(title, 0)
        } else {
            menuList.addView(title, 1)
        }
        return this
    }

    /**
     * Appends a full-width centred item to menuList; passing 0 as textColor selects the default
     * #FF3B30.
     */
    fun setItem(text: String, textColor: Int = 0, itemClickListener: () -> Unit): IosBottomListWindow {
        val itemView = TextView(context)
        val itemTextViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemView.setPadding(0, this.itemMargin, 0, this.itemMargin)
        itemView.layoutParams = itemTextViewLayoutParams
        itemView.gravity = Gravity.CENTER
        itemView.setBackgroundColor(Color.WHITE)
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        if (textColor == 0) {
            itemView.setTextColor(Color.parseColor("#FF3B30"))
        } else {
            try {
                itemView.setTextColor(textColor)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        itemView.text = text
        // The caller's callback runs before the sheet is dismissed.
        itemView.setOnClickListener {
            itemClickListener.invoke()
            dismiss()
        }
        val separator = View(context)
        // Separator height is 1 pixel, not 1dp.
        val splitLineLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
        separator.layoutParams = splitLineLayoutParams
        separator.setBackgroundColor(Color.parseColor("#dcdbdf"))

        // A separator goes in only when menuList already has a child, so there is none above the
        // first row but one between a title and the first item.
        if (menuList.childCount != 0) {
            menuList.addView(separator)
        }

        menuList.addView(itemView)
        return this
    }

    /**
     * Cancel buttons go into contentGroup rather than menuList, so they always sit below every
     * item regardless of call order, separated by menuList's commonMargin bottom margin; each call
     * appends another button, and 0 as textColor selects #3498DB.
     */
    fun setCancelButton(text: String, textColor: Int = 0): IosBottomListWindow {
        val cancelButton = TextView(context)
        val cancelLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        cancelLayoutParams.setMargins(this.leftRightMargin, 0, this.leftRightMargin, 0)
        cancelButton.layoutParams = cancelLayoutParams
        cancelButton.setPadding(0, this.itemMargin, 0, this.itemMargin)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancelButton.setBackgroundColor(Color.WHITE)
        }
        if (textColor == 0) {
            cancelButton.setTextColor(Color.parseColor("#3498DB"))
        } else {
            try {
                cancelButton.setTextColor(textColor)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        cancelButton.gravity = Gravity.CENTER
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        cancelButton.text = text
        // Only dismisses; no caller callback is run.
        cancelButton.setOnClickListener { dismiss() }
        this.contentGroup.addView(cancelButton)
        return this
    }

    /**
     * Colours contentGroup, which shows through the gap between menuList and the cancel buttons.
     */
    fun setBackgroundColor(color: Int): IosBottomListWindow {
        this.contentGroup.setBackgroundColor(color)
        return this
    }

    private fun initContentGroup(): LinearLayout {
        val contentGroup = LinearLayout(this.context)
        val contentParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        contentGroup.layoutParams = contentParams
        contentGroup.orientation = LinearLayout.VERTICAL
        contentGroup.setBackgroundColor(Color.TRANSPARENT)
        return contentGroup
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimen, and the height then stays 0.
     */
    private fun getBottomStatusHeight(context: Context): Int {
        var totalHeight = 0
        val rid = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        if (rid > 0) {
            totalHeight = context.resources.getDimensionPixelSize(rid)
        }
        return totalHeight
    }

    /**
     * menuList fills the width and keeps commonMargin below it, which is the gap before any cancel
     * button.
     */
    private fun initMenuList(): LinearLayout {
        val menuList = LinearLayout(this.context)
        val menuListParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        menuListParams.setMargins(this.leftRightMargin, 0, this.leftRightMargin, this.commonMargin)
        menuList.layoutParams = menuListParams
        menuList.gravity = Gravity.CENTER_HORIZONTAL
        menuList.orientation = LinearLayout.VERTICAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            menuList.setBackgroundColor(Color.WHITE)
        }
        return menuList
    }

    /**
     * Example: at density 3, 14dp gives 14*3+0.5 = 42.5, which callers truncate to 42.
     */
    private fun dpToPx(dpValue: Float, context: Context): Float {
        // +0.5f so that truncating to Int rounds to the nearest pixel
        return dpValue * context.resources.displayMetrics.density + 0.5f
    }
}
