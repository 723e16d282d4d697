// Stand-in for the HTRefreshRecyclerView library's default vertical refresh view: the support
// library's SwipeRefreshLayout spinner is the refresh view, so nothing is added here.
package com.netease.hearttouch.htrefreshrecyclerview.viewimpl;

import android.content.Context;

import com.netease.hearttouch.htrefreshrecyclerview.base.HTBaseViewHolder;

public class HTDefaultVerticalRefreshViewHolder extends HTBaseViewHolder {

    public HTDefaultVerticalRefreshViewHolder(Context context) {
        super(context);
    }
}
