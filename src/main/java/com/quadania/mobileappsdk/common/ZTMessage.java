package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/** A message from the SDK to the game: its error code and its JSON body. */
public class ZTMessage {
    public int errcode;
    private JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setJson_obj(JSONObject json) {
        json_obj = json;
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }
}
