// Stand-in for the HTRefreshRecyclerView library's base refresh-view holder: keeps the refresh
// view's background, which HTRefreshRecyclerView gives to the pull spinner.
package com.netease.hearttouch.htrefreshrecyclerview.base;

import android.content.Context;

public abstract class HTBaseViewHolder {
    protected Context mContext;
    private int mRefreshViewBackgroundResId;

    public HTBaseViewHolder(Context context) {
        mContext = context;
    }

    public void setRefreshViewBackgroundResId(int resId) {
        mRefreshViewBackgroundResId = resId;
    }

    public int getRefreshViewBackgroundResId() {
        return mRefreshViewBackgroundResId;
    }
}
