// Stand-in for the HTRefreshRecyclerView library's refresh listener: called when the list is pulled
// or startAutoRefresh() runs.
package com.netease.hearttouch.htrefreshrecyclerview;

public interface HTRefreshListener {
    void onRefresh();
}
