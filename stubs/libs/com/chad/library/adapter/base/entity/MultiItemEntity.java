// Stand-in for BaseRecyclerViewAdapterHelper: an item that tells which row layout it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
