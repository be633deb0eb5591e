package com.ixrenix.loginsdk.link.listener;

import java.util.Map;

/** A LinkCallTaskUtils chain ended. */
public interface CompleteInterface {
    void onComplete(Map<String, Object> map);
}
