/*
 * RecyclerView adapter that shows a list of mixed item types by routing type, layout and binding
 * decisions to an ItemViewDelegateManager. Callers register delegates first. The framework then
 * asks getItemViewType, creates holders through buildViewHolder, which also attaches the click
 * listeners, and binds through bindItem and convert. The adapter works on its own copy of the
 * caller's list, and the add, remove and clear methods change that copy and redraw every row.
 */
package com.renrilia.autocharge.Adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter {

    protected Context context;

    protected OnItemClickListener<T> listener;

    protected List<T> data;//數據源

    protected ItemViewDelegateManager delegateManager;


    public MultiItemTypeAdapter(Context context, List<T> data) {

        this.context = context;

        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null list becomes an empty one.
        this.data = data==null?new ArrayList<>():new ArrayList(data);
        delegateManager = new ItemViewDelegateManager<T>();

    }


    @Override
    public int getItemViewType(int position) {
    //如果這個 delegateManager 管理委托大於0，執行getItemViewType,反之父類
        if (!useItemViewDelegateManager())
            return super.getItemViewType(position);
        return delegateManager.getItemViewType(data.get(position), position);
    }

    // 創建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // With no delegates registered, getItemViewType falls back to the superclass value, and
        // this lookup then finds no delegate and throws NullPointerException.
        int layoutId = delegateManager.getItemViewLayoutId(viewType);
        ViewHolder holder = ViewHolder.create(context, parent, layoutId);
        // Listeners are attached once for each created holder, not on every bind, and they read
        // the position when the event happens.
        setListeners(parent, holder, viewType);
        return holder;
    }


    // 綁定數據
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    public void convert(ViewHolder holder, T t) {
        // The delegate receives the holder's current adapter position, not a position passed down
        // from onBindViewHolder.
        delegateManager.convert(holder, t, holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 是否設置Item點擊監聽 默認true
     */
    protected boolean isClickEnabled(int viewType) {
        // Subclasses can return false for a view type to leave its rows without click and
        // long-click listeners.
        return true;
    }

    /**
     * 添加ItemViewDelegate
     */
    public MultiItemTypeAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        delegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    /**
     * With zero delegates the adapter falls back to the framework's single default view type.
     */
    protected boolean useItemViewDelegateManager() {
        return delegateManager.getItemViewDelegateCount() > 0;
    }


    /**
     * 設置Item監聽器及Item長按監聽器
     */
    protected void setListeners(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
        if (!isClickEnabled(viewType))
            return;

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (listener != null) {
                    // The position is read at click time, so it follows items inserted or removed
                    // after binding.
                    // NO_POSITION while a change waits for the next layout: the tap is dropped.
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listener.onItemClick(v, viewHolder, data.get(position), position);
                }
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long press is not consumed, when no listener is set or the
                // holder has no valid position.
                boolean consumed = false;
                int position = viewHolder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    consumed = listener.onItemLongClick(v, viewHolder, data.get(position), position);
                }
                return consumed;
            }
        });

    }

    /**
     * 設置item的數據
     */
    public void bindItem(ViewHolder holder, int position) {
        convert(holder, data.get(position));
    }


    public List<T> getData() {
        // Returns the adapter's own list, not a copy; changing it directly needs a notify call
        // before the view reflects it.
        return data;
    }


    /**
     * One listener receives both taps and long presses; the long-press result tells the view
     * whether the event was consumed.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, ViewHolder holder, T t, int position);

        boolean onItemLongClick(View view, ViewHolder holder, T t, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every mutator refreshes with notifyDataSetChanged rather than item-level notifications, so
     * all visible rows rebind.
     */
    public void addItem(int position, T item) {
        // position must lie between 0 and the list size, inclusive, or ArrayList throws
        // IndexOutOfBoundsException.
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void addData(List<T> listData) {
        data.addAll(listData);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes only the first element equal to item by equals; the refresh still runs when
        // nothing matched.
        data.remove(item);
        notifyDataSetChanged();
    }
}
