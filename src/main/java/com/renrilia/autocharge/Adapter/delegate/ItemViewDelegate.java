/*
 * Describes one kind of list item: its layout id, which items it matches, and how it binds them to
 * a holder.
 */
package com.renrilia.autocharge.Adapter.delegate;

/**
 * @Desc：Item类型（布局）
 */

public interface ItemViewDelegate<T>{

    /**
     * item布局ID
     */
    public int getItemViewLayoutId();


    public boolean isForViewType(T item, int position);

    public void convert(ViewHolder holder, T t, int position);

}
