package com.ixrenix.loginsdk.link;

import com.ixrenix.loginsdk.link.listener.CancelInterface;
import com.ixrenix.loginsdk.link.listener.CompleteInterface;
import com.ixrenix.loginsdk.link.listener.LinkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs steps one after another, each when the one before calls toNext: start runs the steps set
 * since the last start, with a fresh shared map. toCancel and toComplete tell their listeners;
 * passing the last step completes the chain.
 */
public class LinkCallTaskUtils {
    private final List<LinkInterface> links = new ArrayList<>();
    private List<LinkInterface> running = new ArrayList<>();
    private int position;
    private CancelInterface cancel;
    private CompleteInterface complete;
    private final Map<String, Object> map = new HashMap<>();

    public LinkCallTaskUtils setLink(LinkInterface link) {
        links.add(link);
        return this;
    }

    public LinkCallTaskUtils setCancel(CancelInterface cancel) {
        this.cancel = cancel;
        return this;
    }

    public LinkCallTaskUtils setComplete(CompleteInterface complete) {
        this.complete = complete;
        return this;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void start() {
        running = new ArrayList<>(links);
        links.clear();
        map.clear();
        position = -1;
        toNext();
    }

    public void toNext() {
        position++;
        if (position < running.size()) {
            running.get(position).onNext(map);
        } else {
            toComplete();
        }
    }

    public void toCancel() {
        if (cancel != null) cancel.onCancel(map);
    }

    public void toComplete() {
        if (complete != null) complete.onComplete(map);
    }

    public void cleanAll() {
        links.clear();
        running = new ArrayList<>();
        position = 0;
    }
}
