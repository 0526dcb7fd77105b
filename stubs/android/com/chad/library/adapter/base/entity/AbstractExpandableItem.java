// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem (com.chad.library): an item
// with sub-items that BaseQuickAdapter.expand/collapse show and hide below it.
package com.chad.library.adapter.base.entity;

import java.util.List;

public abstract class AbstractExpandableItem<T> {

    // Left to the JVM default (false): Gson builds the beans without running a constructor.
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract List<T> getSubItems();

    public abstract T getSubItem(int position);

    public abstract int getLevel();
}
