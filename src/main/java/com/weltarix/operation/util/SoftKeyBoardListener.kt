/*
 * Detects the soft keyboard opening and closing by watching how the height of the window's visible
 * display frame changes on every global layout of a given root view. The constructor registers a
 * layout listener on the view's tree observer. Each callback compares the new visible height with
 * the stored one. When the height shrinks or grows by more than 200 pixels, the callback passes
 * the difference to the callback object set through the companion's setListener, then stores the
 * new height. The first layout only records a baseline height.
 */
package com.weltarix.operation.util

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class SoftKeyBoardListener(rootView: View) {
    //activity的根视图
    private var rootView: View? = null

    //记录根视图的显示高度
    private var rootViewVisibleHeight = 0
    /**
     * Read afresh on every layout callback, so it may be set after the listener is registered.
     * While it is null, changes are still tracked and the stored height still updates, but nothing
     * is reported.
     */
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    /**
     * Both methods receive the pixel difference between the old and new visible heights, which is
     * always above 200.
     */
    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
    }

    init {
        val viewTreeObserver = rootView.viewTreeObserver
        //监听视图树中全局布局发生改变或者视图树中某个视图的可视状态发生改变
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                val r = Rect()
                rootView?.getWindowVisibleDisplayFrame(r)

                // The flattened descendant list is used only for its size in the log.
                val list = getAllChildViews(rootView)
                Log.d("tagfocus","list: ${list.size}")

                val visibleHeight = r.height()
                Log.d("tagfocus","visibleHeight $visibleHeight , rootViewVisibleHeight $rootViewVisibleHeight")
                //首次布局时只记录高度
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight
                    return
                }

                //根视图显示高度没有变化，可以看作软键盘显示／隐藏状态没有改变
                if (rootViewVisibleHeight == visibleHeight) {
                    return
                }

                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        // For example, with a stored height of 1920 and a new height of 1100, the
                        // difference 820 is reported as the keyboard height, and 1100 becomes the
                        // new baseline.
                        val keyBoardHeight = rootViewVisibleHeight - visibleHeight
                        onSoftKeyBoardChangeListener!!.keyBoardShow(keyBoardHeight)
                    }
                    rootViewVisibleHeight = visibleHeight
                    return
                }

                //根视图显示高度变大超过200，可以看作软键盘隐藏了

                if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        val keyBoardHeight = visibleHeight - rootViewVisibleHeight
                        onSoftKeyBoardChangeListener!!.keyBoardHide(keyBoardHeight)
                    }
                    rootViewVisibleHeight = visibleHeight
                }
            }
        })
    }

    /**
     * Walks the tree depth first, adding each child before its own descendants. A null view or a
     * view that is not a ViewGroup yields an empty list.
     */
    private fun getAllChildViews(view: View?): MutableList<View> {
        val allchildren: MutableList<View> = ArrayList<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val viewchild = view.getChildAt(i)

                allchildren.add(viewchild)
                //再次 调用本身（递归）
                allchildren.addAll(getAllChildViews(viewchild))
            }
        }
        return allchildren
    }

    companion object {
        /**
         * 设置软键盘监听
         * @param rootView
         * @param onSoftKeyBoardChangeListener
         */
        fun setListener(rootView: View, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?) {
            // The instance is not kept here. It stays reachable through the layout listener held
            // by the view tree observer.
            val softKeyBoardListener = SoftKeyBoardListener(rootView)
            softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
        }
    }
}
