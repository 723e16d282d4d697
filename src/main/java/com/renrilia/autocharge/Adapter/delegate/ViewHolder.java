/*
 * RecyclerView holder that inflates one item layout and caches its child views by id, so repeated
 * lookups during binding skip findViewById. The setters return the holder, so calls can be
 * chained.
 */
package com.renrilia.autocharge.Adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private SparseArray<View> views;
    private Context mContext;

    //构造函数
    public ViewHolder(Context context, final View itemView) {
        super(itemView);
        this.mContext = context;
        this.itemView = itemView;
        this.views = new SparseArray<View>();
    }

    //创建ViewHolder
    public static ViewHolder create(Context context, ViewGroup parent, int layoutId)
    {
        // Inflates with attachToRoot false, so the parent's layout params apply while the
        // RecyclerView itself decides when to add the view.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    /**
     * 根据ID获取View
     */
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the item view and stores the result; later lookups of
        // that id read the cache.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is assigned, such as in setText and setImageResource.
        return (T) view;
    }


    public View getConvertView() {
        return itemView;
    }




    /**
     * 通过ID设置
     */

    public ViewHolder setText(int viewId, String text)
    {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }


    public ViewHolder setImageResource(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

}
