package com.ixrenix.loginsdk.link.listener;

import java.util.Map;

/** A LinkCallTaskUtils chain was cancelled. */
public interface CancelInterface {
    void onCancel(Map<String, Object> map);
}
