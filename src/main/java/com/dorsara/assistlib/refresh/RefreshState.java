package com.dorsara.assistlib.refresh;

/**
 * States of the pull-to-refresh header (REFRESH_*) and the load-more footer (LOAD_*).
 */
public enum RefreshState {
    REFRESH_READY, REFRESH_NORMAL, REFRESH_PULLING, REFRESH_REFREING, REFRESH_FISINSHED,
    LOAD_READY, LOAD_NORMAL, LOAD_PULLING, LOAD_REFREING, LOAD_FISINSHED, LOAD_ALL_DATA
}
