/*
 * Adapts MultiItemTypeAdapter to lists where every row uses the same layout. The constructor
 * registers one delegate that claims every item and forwards binding to the subclass's convert. A
 * subclass supplies the layout id to the constructor and implements convert.
 */
package com.renrilia.autocharge.Adapter;

import android.content.Context;

import com.renrilia.autocharge.Adapter.delegate.ItemViewDelegate;
import com.renrilia.autocharge.Adapter.delegate.MultiItemTypeAdapter;
import com.renrilia.autocharge.Adapter.delegate.ViewHolder;

import java.util.List;

/**
 * 单一布局的列表适配器：每一项都用同一个布局，由子类的convert绑定数据。
 */
public abstract class BaseListAdapter<T> extends MultiItemTypeAdapter<T> {

    public BaseListAdapter(Context context, final int layoutId, List<T> data) {
        super(context, data);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // True for every item and position, so the single layoutId is used for all rows.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                BaseListAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
