/*
 * Helper functions that create and show a new toast on each call. Two of them inflate the
 * toast_custom layout, put the message into its tv_toast text view and place the toast by a
 * Gravity value, either given or centred. Two wrap Toast.makeText. One builds a layout in code
 * with an image above the text.
 */
package com.weltarix.operation.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.weltarix.operation.R

fun showCustomToast(context: Context, msg: String, type:Int){
    val toast = Toast(context)
    // Here type is used as the gravity, not as a duration, and both offsets are zero.
    toast.setGravity(type,0,0)
    val layout = View.inflate(context, R.layout.toast_custom, null)
    val textView = layout.findViewById<TextView>(R.id.tv_toast)
    textView.setText(msg)
    toast.view = layout
    toast.show()
}


fun showCustomToast(context: Context?, msg: String){
    val toast = Toast(context)
    toast.setGravity(Gravity.CENTER,0,0)
    val layout = View.inflate(context, R.layout.toast_custom, null)
    val textView = layout.findViewById<TextView>(R.id.tv_toast)
    textView.setText(msg)
    toast.view = layout
    toast.show()
}

/**
 * Here type is passed as the duration, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
fun showToast(context: Context?, msg: String, type:Int){
    Toast.makeText(context,msg,type).show()
}

fun showToast(context: Context?, msg: String){
    Toast.makeText(context,msg,Toast.LENGTH_LONG).show()
}

/**
 * 自定义toast定义图片+文字
 */
fun myToast(context: Context?, imageId: Int, content: String?, time: Int) {
    val toast = Toast(context)
    toast.duration = time
    // The toast is anchored to the bottom and lifted by a y offset of 200.
    toast.setGravity(Gravity.BOTTOM, 0, 200)
    //创建一个LinearLayout对象
    val ll = LinearLayout(context)
    //设置LinearLayout显示为垂直
    ll.orientation = LinearLayout.VERTICAL
    ll.gravity = Gravity.CENTER_VERTICAL

//创建一个ImageView对象
    val image = ImageView(context)
//设置ImageView显示的图片
    image.setImageResource(imageId)
//向LinearLayout中添加ImageView对象
    ll.addView(image)
//创建TextView对象
    val textView = TextView(context)
//设置TextView显示的文本
    textView.text = content
//向LinearLayout当中添加TextView对象
    ll.addView(textView)
//设置Toast显示自定义的View
    toast.view = ll
//显示自定义的Toast
    toast.show()
}
