/*
 * Models one organization tree node for an expandable multi-type list; levelType serves as both
 * its nesting depth and its item view type.
 */
package com.weltarix.operation.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 组织列表
 */
data class OrgListRes(
    val children: List<OrgListRes>,
    val id: String? = null,
    val onlineCount: Int = 0,
    val parentOrgId: String? = null,
    val parentOrgName: String? = null,
    val text: String? = null,
    val totalCount: Int = 0,
    // 同时作为展开层级和列表条目类型
    var levelType: Int = 0,
    val vehicleList: List<VehicleInfo>
) : AbstractExpandableItem<OrgListRes>(), MultiItemEntity {
    override fun getLevel(): Int {
        return levelType
    }

    override fun getItemType(): Int {
        return levelType
    }

    /**
     * A position outside children's bounds throws IndexOutOfBoundsException.
     */
    override fun getSubItem(position: Int): OrgListRes {
        return children[position]
    }

    /**
     * Only children expand under this node; vehicleList is not exposed as sub-items.
     */
    override fun getSubItems(): List<OrgListRes> {
        return children
    }
}
