/*
 * A callback that receives the item that was clicked.
 */
package com.ixvitra.library.common;

public interface OnItemClickListener<T> {

    void onItemClick(T item);
}
