// Stand-in for the HTRefreshRecyclerView library's load-more listener: called when the list is
// scrolled to its last row while more rows may come.
package com.netease.hearttouch.htrefreshrecyclerview;

public interface HTLoadMoreListener {
    void onLoadMore();
}
