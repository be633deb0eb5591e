/*
 * Callbacks that XRefreshView fires when a refresh or a load-more starts.
 */
package com.dorsara.assistlib.refresh;

public interface XRefreshListener {

    void onRefresh();

    void onLoadMore();
}
