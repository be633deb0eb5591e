/*
 * Base for the data collectors, holding the context and the map that each subclass's build fills.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

public abstract class GADCIData {
    protected Context context;
    protected GADCHashMap dataMap = new GADCHashMap();

    public abstract GADCHashMap build();

    /**
     * Private, so subclasses must pass a Context through the other constructor.
     */
    private GADCIData() {
    }

    public GADCIData(Context context) {
        this.context = context;
    }

    /**
     * Returns the same map instance that build fills, without copying it.
     */
    public GADCHashMap getDataMap() {
        return this.dataMap;
    }
}
