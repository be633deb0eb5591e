package com.ixrenix.loginsdk.link.listener;

import java.util.Map;

/** One step of a LinkCallTaskUtils chain; the map is shared by the chain's steps. */
public interface LinkInterface {
    void onNext(Map<String, Object> map);
}
