package com.weltarix.operation.bean

/**
 * 筛选Item
 * @param title item标题
 * @param value 默认文本
 * @param showIcon 是否显示右箭头
 */
class FilterItem(val title:String,
                 var value:String,
                 val showIcon:Boolean)
