/* Stand-in for Tencent XG push's local notification (a push service, not served): its fields. */
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    int type;
    long builderId;
    int actionType;
    long msgId;
    String title;
    String content;
    String date;
    String hour;
    String min;
    String ringRaw;
    HashMap<?, ?> customContent;

    public void setType(int type) {
        this.type = type;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setRing_raw(String ringRaw) {
        this.ringRaw = ringRaw;
    }

    public void setCustomContent(HashMap<?, ?> customContent) {
        this.customContent = customContent;
    }
}
