/*
 * Keeps the registered item delegates keyed by view type and answers the adapter's type, layout
 * and binding questions by asking each delegate whether it matches an item. View types are handed
 * out in registration order starting at 0, so a delegate's type equals the number of delegates
 * registered before it.
 */
package com.renrilia.autocharge.Adapter.delegate;

import android.support.v4.util.SparseArrayCompat;

/**
 * 管理ViewType相關邏輯，該類主要和適配器中的方法一一對應 ，這裡包含一個 ItemViewDelegate 集合
 */
public class ItemViewDelegateManager<T> {
    SparseArrayCompat<ItemViewDelegate<T>> delegates=new SparseArrayCompat<>();


    /**
     * 返回ItemViewDelegate 的種類個數
     */
    public int getItemViewDelegateCount(){
        return delegates.size();
    }

    /**
     * 添加ItemViewDelegate 到管理者中
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate){

        // The key is the current size, so with keys 0 to n-1 in use the new delegate gets n; a
        // null delegate is skipped and takes no key.
        int viewType=delegates.size();
        if(delegate!=null){
            delegates.put(viewType,delegate);
            viewType++;
        }
        return this;
    }



    public int getItemViewType(T item,int position){
        int delegatesCount = delegates.size();
        // Scans from the most recently added delegate down, so when several delegates match an
        // item the latest registration decides its view type.
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }

        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * 調用第一個匹配的ItemViewDelegate 綁定視圖數據
     */
    public void convert(ViewHolder holder,T item,int position){
        int delegatesCount = delegates.size();
        // Scans from the first registered delegate and binds with the first one that matches, then
        // stops.
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate     = delegates.valueAt(i);
            if (delegate.isForViewType(item,position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }


    public int getItemViewLayoutId(int viewType){
        // viewType must be a key handed out by addDelegate; an unknown key makes get return null,
        // and the call then throws NullPointerException.
        return delegates.get(viewType).getItemViewLayoutId();
    }
}
