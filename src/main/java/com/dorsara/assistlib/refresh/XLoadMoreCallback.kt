package com.dorsara.assistlib.refresh

/**
 * Callback fired once a load-more list has attached every view.
 */
interface XLoadMoreCallback {
    /**
     * when loaded all view
     */
    fun onAfterLoadedAllView()
}
