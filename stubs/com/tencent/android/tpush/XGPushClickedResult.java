/*
 * Stand-in for Tencent XG push's click result (a push service, not served): the custom content
 * of the tapped notification, which XGPushManager.onActivityStarted reads from the activity's
 * intent.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    /** The intent extra that carries a tapped notification's custom content. */
    public static final String CUSTOM_CONTENT = "xg_push_custom_content";

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
