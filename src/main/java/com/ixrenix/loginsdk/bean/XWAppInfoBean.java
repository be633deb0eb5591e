/*
 * Models the app info response: a status code, a message, a created value and a nested DataBean
 * with credentials. DataBean stores an appId, appKey and appSecret for each of cmcc, cucc and
 * ctcc, plus a single appId/appKey/appSecret set and a switchCarrier value. Every DataBean getter
 * maps null to an empty string, so callers can test values with isEmpty() rather than null checks.
 * The outer getters return their fields unchanged.
 */
package com.ixrenix.loginsdk.bean;

/**
 * Response bean for the app info request: a code, a message, a created value and a DataBean
 * holding per-carrier credentials, or the asked carrier's alone (appId, appKey, appSecret).
 */
public class XWAppInfoBean {
    private int code;
    private String msg;
    private String created;
    /**
     * Stays null until setData is called; getData returns it unchanged, so check it before calling
     * any DataBean getter.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Credential holder whose per-carrier fields use the cmcc, cucc and ctcc prefixes; an unset
     * cuccAppKey, for example, reads as "" and getCuccAppKey().length() is 0.
     */
    public static class DataBean {
        private String cmccAppKey;
        private String cuccAppKey;
        private String ctccAppKey;
        private String cmccAppId;
        private String cuccAppId;
        private String ctccAppId;
        private String ctccAppSecret;
        private String cmccAppSecret;
        private String cuccAppSecret;
        /**
         * Kept as a raw string with no parsing or range check; an absent value reads as "".
         */
        private String switchCarrier;
        /** The one carrier's credentials that the getApp answer gives for the carrier asked. */
        private String appId;
        private String appKey;
        private String appSecret;

        public String getAppId() {
            // The null check keeps the one-carrier result usable when only the per-carrier fields
            // were filled: all three of these getters then yield "".
            return appId == null ? "" : appId;
        }

        public String getAppKey() {
            return appKey == null ? "" : appKey;
        }

        public String getAppSecret() {
            return appSecret == null ? "" : appSecret;
        }

        /**
         * Setters store whatever is passed, null included; the getter does the null-to-empty
         * mapping on each read.
         */
        public String getCtccAppKey() {
            return ctccAppKey==null?"":ctccAppKey;
        }

        public void setCtccAppKey(String ctccAppKey) {
            this.ctccAppKey = ctccAppKey;
        }

        public String getCtccAppSecret() {
            return ctccAppSecret==null?"":ctccAppSecret;
        }

        public void setCtccAppSecret(String ctccAppSecret) {
            this.ctccAppSecret = ctccAppSecret;
        }

        public String getCmccAppSecret() {
            return cmccAppSecret==null?"":cmccAppSecret;
        }

        public void setCmccAppSecret(String cmccAppSecret) {
            this.cmccAppSecret = cmccAppSecret;
        }

        public String getCuccAppKey() {
            return cuccAppKey==null?"":cuccAppKey;
        }

        public void setCuccAppKey(String cuccAppKey) {
            this.cuccAppKey = cuccAppKey;
        }

        public String getCmccAppKey() {
            return cmccAppKey==null?"":cmccAppKey;
        }

        public void setCmccAppKey(String cmccAppKey) {
            this.cmccAppKey = cmccAppKey;
        }

        public String getCmccAppId() {
            return cmccAppId==null?"":cmccAppId;
        }

        public void setCmccAppId(String cmccAppId) {
            this.cmccAppId = cmccAppId;
        }

        public String getCuccAppId() {
            return cuccAppId==null?"":cuccAppId;
        }

        public void setCuccAppId(String cuccAppId) {
            this.cuccAppId = cuccAppId;
        }

        public String getCtccAppId() {
            return ctccAppId==null?"":ctccAppId;
        }

        public void setCtccAppId(String ctccAppId) {
            this.ctccAppId = ctccAppId;
        }

        public String getCuccAppSecret() {
            return cuccAppSecret==null?"":cuccAppSecret;
        }

        public void setCuccAppSecret(String cuccAppSecret) {
            this.cuccAppSecret = cuccAppSecret;
        }

        public String getSwitchCarrier() {
            return switchCarrier == null?"":switchCarrier;
        }
    }
}
