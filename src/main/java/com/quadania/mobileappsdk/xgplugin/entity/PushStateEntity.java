package com.quadania.mobileappsdk.xgplugin.entity;

/** The push server's configuration for a game: the phone makers' push keys. */
public class PushStateEntity {
    private int code;
    private PushKey push_key;

    public int getCode() {
        return code;
    }

    public PushKey getPushKey() {
        return push_key;
    }

    public static class PushKey {
        private String xm_app_id;
        private String xm_app_key;
        private String mz_app_id;
        private String mz_app_key;
        private String oppo_app_id;
        private String oppo_app_key;

        public String getXm_app_id() {
            return xm_app_id;
        }

        public String getXm_app_key() {
            return xm_app_key;
        }

        public String getMz_app_id() {
            return mz_app_id;
        }

        public String getMz_app_key() {
            return mz_app_key;
        }

        public String getOppo_app_id() {
            return oppo_app_id;
        }

        public String getOppo_app_key() {
            return oppo_app_key;
        }
    }
}
