/* Stand-in for China Mobile's one-key login SDK callback (a sign-in service, not served): the answer's result code and JSON. */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int resultCode, JSONObject result);
}
